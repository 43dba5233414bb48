/*
 * Plain mutable holder for one app in the app filter: its label, icon and package name. Each field
 * is set and read through its own accessor with no checks, so any of them may be null until set.
 */
package fast.secure.free.proxy.yolo.vpn.model;

import android.graphics.drawable.Drawable;

/**
 * One launcher app of the app filter: its label, icon and package.
 */
public class AppInfo {

    private String appName;
    private Drawable icon;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

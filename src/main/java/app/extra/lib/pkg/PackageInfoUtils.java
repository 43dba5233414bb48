/*
 * Reads a package's first-install time from PackageManager as a decimal string, giving "" when the
 * lookup throws, for example for an unknown package.
 */
package app.extra.lib.pkg;

import android.content.Context;

/**
 * The install event of a package: the time of its first install, in milliseconds.
 */
public final class PackageInfoUtils {

    public static String getEvent(Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime);
        } catch (Exception e) {
            return "";
        }
    }
}

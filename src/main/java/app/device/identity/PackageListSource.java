/*
 * Lists installed non-system packages as (package name, version name) pairs in a PackageListInfo,
 * using the package manager taken from the context at construction.
 */
package app.device.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import app.device.info.DeviceInfo;
import app.device.info.PackageListInfo;

public class PackageListSource implements DeviceInfoSource {

    public final PackageManager packageManager;

    public PackageListSource(Context ctx) {
        this.packageManager = ctx.getPackageManager();
    }

    @Override
    public DeviceInfo collect() {
        PackageListInfo info = new PackageListInfo();
        for(PackageInfo packageInfo: packageManager.getInstalledPackages(0)) {
            // Packages carrying the system-app flag are skipped.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // Packages without a name or a version are dropped, so every pair holds two non-null
            // strings.
            if(packageInfo.packageName == null || packageInfo.versionName == null) {
                continue;
            }
            info.packages.add(new Pair<>(packageInfo.packageName, packageInfo.versionName));
        }
        return info;
    }
}

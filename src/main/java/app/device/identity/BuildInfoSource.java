/*
 * Copies the OS release and build display strings from Build into a new BuildInfo on every call,
 * so it never returns null.
 */
package app.device.identity;

import android.os.Build;

import app.device.info.BuildInfo;
import app.device.info.DeviceInfo;

public class BuildInfoSource implements DeviceInfoSource {

    @Override
    public DeviceInfo collect() {
        BuildInfo info = new BuildInfo();
        info.release = Build.VERSION.RELEASE;
        info.display = Build.DISPLAY;
        return info;
    }
}

/*
 * Returns a new EmptyInfo on every call, so it never yields null.
 */
package app.device.identity;

import app.device.info.DeviceInfo;
import app.device.info.EmptyInfo;

public class EmptySource implements DeviceInfoSource {


    @Override
    public DeviceInfo collect() {
        return new EmptyInfo();
    }
}

package app.device.identity;

import app.device.info.DeviceInfo;

/** 设备信息来源 */
public interface DeviceInfoSource {

    /**
     * 收集设备信息
     * @return 设备信息，无可用信息时可能为 null
     */
    DeviceInfo collect();
}

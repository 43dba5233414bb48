package fast.secure.free.proxy.yolo.vpn.service;

import app.vpn.service.BaseVpnService;

/**
 * The app's VPN service as the manifest declares it; everything it does is in BaseVpnService.
 */
public class YoloVpnService extends BaseVpnService {
}

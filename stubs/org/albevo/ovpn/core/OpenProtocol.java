/* Stand-in for the native VPN engine that OpenProtocolWrap names, which can't be had here (see
 * StandInEngine). */
package org.albevo.ovpn.core;

import android.net.VpnService;

import app.server.service.VpnController;
import engine.StandInEngine;

public class OpenProtocol extends StandInEngine {

    public OpenProtocol(VpnService vpnService, VpnController controller, String name) {
        super(vpnService, controller, name, "server", "lastServer", "user", "useSparePort", "mtu",
                "disallowedApps", "openProtocol", "disallowSelf");
    }
}

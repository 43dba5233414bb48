/* Stand-in for the native VPN engine that CharonProtocolWrap names, which can't be had here (see
 * StandInEngine). */
package com.flashsocket.vpn.wine.logic;

import android.net.VpnService;

import app.server.service.VpnController;
import engine.StandInEngine;

public class CharonVpnService extends StandInEngine {

    public CharonVpnService(VpnService vpnService, VpnController controller, String name) {
        super(vpnService, controller, name, "server", "user", "mtu", "disallowedApps", "disallowSelf");
    }
}

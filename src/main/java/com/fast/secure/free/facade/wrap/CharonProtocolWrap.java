/*
 * Packs the server, the credentials and the shared tunnel settings (MTU, excluded apps, whether to
 * exclude this app) into a Bundle for the handler identified by getName(). The intent argument is
 * not read.
 */
package com.fast.secure.free.facade.wrap;

import android.content.Intent;
import android.os.Bundle;

import app.locale.LocaleUtils;
import app.server.model.Credentials;
import app.server.model.ServerInfo;
import app.plugin.IntentHandler;

public class CharonProtocolWrap implements IntentHandler {
    @Override
    public String getName() {
        // Fully qualified class name string returned as this handler's name.
        return "com.flashsocket.vpn.wine.logic.CharonVpnService";
    }

    @Override
    public Bundle handle(Intent intent, ServerInfo server, Credentials user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("server", server);
        bundle.putSerializable("user", user);
        bundle.putInt("mtu", LocaleUtils.getMtu());
        bundle.putStringArrayList("disallowedApps", LocaleUtils.getDisallowedApps());
        bundle.putBoolean("disallowSelf", LocaleUtils.isDisallowSelf());
        return bundle;
    }
}

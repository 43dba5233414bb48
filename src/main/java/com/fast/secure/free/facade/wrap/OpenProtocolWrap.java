/*
 * Builds the Bundle for the handler named by getName(). It adds two intent extras (a spare-port
 * flag and a protocol number), the last server read back from stored JSON, and the same server,
 * credentials and tunnel settings the other wrappers send.
 */
package com.fast.secure.free.facade.wrap;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.locale.LocaleUtils;
import app.prefs.KVHelper;
import app.server.model.Credentials;
import app.server.model.ServerInfo;
import app.plugin.IntentHandler;

public class OpenProtocolWrap implements IntentHandler {
    @Override
    public String getName() {
        return "org.albevo.ovpn.core.OpenProtocol";
    }

    @Override
    public Bundle handle(Intent intent, ServerInfo server, Credentials user) {
        Bundle bundle = new Bundle();
        // Defaults to false and -1 when the intent lacks these extras.
        boolean useSparePort = intent.getBooleanExtra("org.albevo.ovpn.C61EC9A5", false);
        int openProtocol = intent.getIntExtra("org.albevo.ovpn.323DF7CD", -1);
        String lastServerJson = ((KVHelper) KVHelper.get()).preferences.getString("EA1E8705", "");
        // lastServer is never null: when nothing is stored under EA1E8705 it stays an empty
        // ServerInfo.
        ServerInfo lastServer = new ServerInfo();
        if (!TextUtils.isEmpty(lastServerJson)) {
            lastServer.fromJSON(lastServerJson);
        }

        bundle.putSerializable("server", server);
        bundle.putSerializable("lastServer", lastServer);
        bundle.putSerializable("user", user);

        bundle.putBoolean("useSparePort", useSparePort);
        bundle.putInt("mtu", LocaleUtils.getMtu());
        bundle.putStringArrayList("disallowedApps", LocaleUtils.getDisallowedApps());
        bundle.putInt("openProtocol", openProtocol);
        bundle.putBoolean("disallowSelf", LocaleUtils.isDisallowSelf());
        return bundle;
    }
}

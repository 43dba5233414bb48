/*
 * Builds the handler Bundle from the server, the credentials and the shared tunnel settings. It
 * also adds the account token under configStr, taken from AccountConfig rather than from the
 * intent, which is not read.
 */
package com.fast.secure.free.facade.wrap;

import android.content.Intent;
import android.os.Bundle;

import app.locale.LocaleUtils;
import app.prefs.settings.AccountConfig;
import app.server.model.Credentials;
import app.server.model.ServerInfo;
import app.plugin.IntentHandler;

public class TrojanProtocolWrap implements IntentHandler {
    @Override
    public String getName() {
        return "com.fast.secure.free.trojan.TrojanProtocol";
    }

    @Override
    public Bundle handle(Intent intent, ServerInfo server, Credentials user) {
        Bundle bundle = new Bundle();
        // Stored as configStr exactly as AccountConfig returns it, with no check for null or
        // empty.
        String trojanToken = AccountConfig.getAccountToken();
        bundle.putSerializable("server", server);
        bundle.putSerializable("user", user);
        bundle.putString("configStr", trojanToken);

        bundle.putInt("mtu", LocaleUtils.getMtu());
        bundle.putStringArrayList("disallowedApps", LocaleUtils.getDisallowedApps());
        bundle.putBoolean("disallowSelf", LocaleUtils.isDisallowSelf());
        return bundle;
    }
}

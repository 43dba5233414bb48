/*
 * Gives the app an id that stays the same across launches until the app's data is cleared. It is
 * made once from a random UUID and stored under install_id.
 */
package com.flashsocket.vpn.wine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.KVHelper;

import java.util.UUID;

public final class Utils {

    /**
     * A random id made on the first call and kept in the app's key-value store.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences preferences = ((KVHelper) KVHelper.get()).preferences;
        String id = preferences.getString("install_id", null);
        // The method is synchronized on the class, so two threads making the first call don't each
        // create and store a different id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).apply();
        }
        return id;
    }
}

/*
 * Hands out the shared preferences that KVHelper keeps, through the single Holder instance, so the
 * settings screen and the code that reads the switches see the same store.
 */
package app.util;

import android.content.SharedPreferences;

import app.prefs.KVHelper;

/**
 * The user's switches of the settings screen ("connect_when_start_app", "open_notification"),
 * kept in the app's key-value store.
 */
public final class AppPreferences {

    public static final class Holder {
        public static final Holder INSTANCE = new Holder();

        public SharedPreferences getPreferences() {
            return ((KVHelper) KVHelper.get()).preferences;
        }
    }
}

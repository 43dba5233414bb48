package app.prefs.settings;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.KVHelper;

/**
 * Accessors over the shared KVHelper preferences for app configuration values, plus a timestamp
 * writer and a server writer that sends a local broadcast. Each getter supplies a default when its
 * key is absent, and every call needs KVHelper.init to have run first.
 */
public final class AppConfig {
    public static String getStringOne() {
        return ((KVHelper) KVHelper.get()).preferences.getString("DD70884C", "");
    }

    /** The app name that the config sends (reply data.c). */
    public static String getName() {
        return ((KVHelper) KVHelper.get()).preferences.getString("84820A0F", "");
    }

    public static String getStringTwo() {
        return ((KVHelper) KVHelper.get()).preferences.getString("D7B73CCE", "");
    }

    public static String getUpdateMessage() {
        return ((KVHelper) KVHelper.get()).preferences.getString("1B3408AB", "");
    }

    public static String getStringFour() {
        return ((KVHelper) KVHelper.get()).preferences.getString("B92187F3", "");
    }

    public static String getClickCapsJson() {
        return ((KVHelper) KVHelper.get()).preferences.getString("0AB95E6F", "");
    }

    public static String getStringSix() {
        return ((KVHelper) KVHelper.get()).preferences.getString("4706CEF6", "");
    }

    /**
     * Returns 0 when nothing is stored; KVHelper.init relies on a non-positive result to record
     * the first initialization time.
     */
    public static long getTimestamp() {
        return ((KVHelper) KVHelper.get()).preferences.getLong("F04AA0D4", 0L);
    }

    public static void saveTimestamp(long timestamp) {
        // Zero or negative values are dropped, so a stored timestamp is always positive.
        if (timestamp <= 0) {
            return;
        }
        ((KVHelper) KVHelper.get()).preferences.edit().putLong("F04AA0D4", timestamp).apply();
    }

    /**
     * The caller's default is returned when the key is missing, unlike getLatestVersionCode, which
     * falls back to 1.
     */
    public static int getIntValue(int defaultValue) {
        return ((KVHelper) KVHelper.get()).preferences.getInt("3F932A2A", defaultValue);
    }

    public static int getIntOption(int defaultValue) {
        return ((KVHelper) KVHelper.get()).preferences.getInt("868CFD37", defaultValue);
    }

    public static int getLatestVersionCode() {
        return ((KVHelper) KVHelper.get()).preferences.getInt("C9D5318D", 1);
    }

    public static int getAutoDisconnectMinutes(int defaultValue) {
        return ((KVHelper) KVHelper.get()).preferences.getInt("3B49FF5C", defaultValue);
    }

    @NonNull
    public static List<String> getServerList() {
        // Reads the same JSON array text that saveServer stores under this key.
        String config = ((KVHelper) KVHelper.get()).preferences.getString("A3D77ADF", "");
        List<String> list = new ArrayList<>();
        // Malformed text or non-object elements give an empty or shorter list instead of an
        // exception.
        if (TextUtils.isEmpty(config)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(config);
            JSONObject object;
            for (int i = 0; i < array.length(); i++) {
                try {
                    object = array.getJSONObject(i);
                    list.add(object.toString());
                } catch (JSONException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public static void saveServer(@NonNull Context context, @NonNull String server) {
        ((KVHelper) KVHelper.get()).preferences.edit().putString("A3D77ADF", server).apply();
        // Listeners are notified after apply has queued the write; the in-memory preferences
        // already hold the new value when they read it.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.fast.secure.free.base.79690DE1"));
    }
}

/*
 * Builds a StringBuilder that takes a null start as empty, and writes one SharedPreferences string
 * asynchronously through apply().
 */
package app.shared.lang.text;

import android.content.SharedPreferences;

public final class StringBuilders {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start == null ? "" : start);
    }

    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

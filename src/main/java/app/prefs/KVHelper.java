package app.prefs;

import android.content.SharedPreferences;

import app.prefs.settings.AppConfig;

public class KVHelper implements KeyValueStore {
    /**
     * Volatile lets the double-checked init below publish a fully built instance to other threads.
     */
    public static volatile KeyValueStore instance;

    public final SharedPreferences preferences;

    public KVHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Throws until init has run, so callers never receive null.
     */
    public static KeyValueStore get() {
        if (instance == null) {
            throw new NullPointerException("You must initialize KVHelp first.");
        }
        return instance;
    }

    /**
     * Creates the shared instance once and stores the first initialization
     * time if no timestamp has been saved yet.
     *
     * @param sharedPreferences SP
     */
    public static void init(final SharedPreferences sharedPreferences) {
        // Only the first call creates the instance; later calls keep the first preferences.
        if (instance == null) {
            synchronized (KVHelper.class) {
                if (instance == null) {
                    instance = new KVHelper(sharedPreferences);
                }
            }
        }
        // Writes the first-run time once, under the key getTimestamp reads, so later calls keep
        // the stored value.
        if (AppConfig.getTimestamp() <= 0) {
            long now = System.currentTimeMillis();
            if (now > 0) {
                ((KVHelper) get()).preferences.edit()
                        .putLong("F04AA0D4", now)
                        .apply();
            }
        }
    }

    /**
     * Just wrapper with String...
     *
     * @param keys Key wait to delete
     */
    public void remove(String... keys) {
        // All removals share one editor and are applied together.
        SharedPreferences.Editor editor = preferences.edit();
        for (String k : keys) {
            editor.remove(k);
        }
        editor.apply();
    }
}

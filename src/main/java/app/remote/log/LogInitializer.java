/*
 * Keeps the prefix in a static field for later tags and writes one info line tagged prefix +
 * "Log".
 */
package app.remote.log;

import android.content.Context;
import android.util.Log;

/**
 * Sets the tag prefix of the app's log lines.
 */
public final class LogInitializer {
    public static String prefix = "";

    public static void init(Context context, String tagPrefix) {
        prefix = tagPrefix;
        Log.i(tagPrefix + "Log", "Logging started for " + context.getPackageName());
    }
}

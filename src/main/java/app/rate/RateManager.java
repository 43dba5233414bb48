/*
 * A lazily made process singleton. getInstance is synchronized, so concurrent first calls build a
 * single instance. It keeps the application context rather than the one passed in, so an activity
 * handed to it is not retained. debug, connectTimes and excludedSdkVersions start as false, 0 and
 * empty until callers set them.
 */
package app.rate;

import android.content.Context;

import com.albevo.rate.RatingDialog;

/**
 * The rating prompt's settings. MainActivity keeps the counts in the preference file
 * "android_rate_pref_file" and shows the dialog when the day's connects reach connectTimes
 * (or after every connect in debug), unless the SDK is in excludedSdkVersions (sorted).
 */
public class RateManager {

    public static RateManager instance;

    public final Context context;

    public boolean debug;

    public int[] excludedSdkVersions = new int[0];

    public int connectTimes;

    public final RatingDialog.Builder dialogOptions;

    private RateManager(Context context) {
        this.context = context;
        dialogOptions = new RatingDialog.Builder(context);
    }

    public static synchronized RateManager getInstance(Context context) {
        if (instance == null) {
            // Later calls return this first instance whatever context they pass.
            instance = new RateManager(context.getApplicationContext());
        }
        return instance;
    }
}

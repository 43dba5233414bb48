/*
 * Reads the confirmed subscriptions that i_2.a stored as a JSON array under KEY and parses them
 * with Gson into d_2 objects.
 */
package d.a.a.v0;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.config.model.d_2;
import app.prefs.KVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The subscriptions the purchase check last confirmed, as d.h.a.e.i_2 stored them.
 */
public class g_2 {
    public static final String KEY = "verified_subscriptions";

    /** Empty when nothing was confirmed yet. */
    public static List<d_2> d() {
        String json = ((KVHelper) KVHelper.get()).preferences.getString(KEY, "");
        // A missing key and the empty string that i_2 writes for a null data field both end here
        // with an empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The array is copied into an ArrayList so that callers get a list they can resize, which
        // Arrays.asList alone would not give.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, d_2[].class)));
    }
}

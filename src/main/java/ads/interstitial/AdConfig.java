/*
 * Holds ad settings in one static map shared by every instance. The first constructor call reads
 * an encrypted JSON string from shared preferences, then decrypts and parses it. It falls back to
 * a bundled asset file when nothing is stored, when decryption yields null, or when parsing fails.
 * parseConfig flattens the JSON into string keys that getValue serves to callers such as
 * InterstitialManager. After one successful load, later constructions skip loading, but getValue
 * re-reads the asset whenever a requested key has no value.
 */
package ads.interstitial;

import android.content.Context;
import android.content.SharedPreferences;

import ads.interstitial.secure.AesCrypto;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements AdConfigSource {

    public static String freshPrefix = "fresh_";

    /**
     * Static, so all instances and subclasses read and replace the same entries.
     */
    public static final Map<String, Object> cache = new HashMap<>();

    /**
     * Set only after a load finishes without throwing, so if the asset load fails this stays false
     * and the next constructor tries again.
     */
    public static boolean loaded = false;

    public Context context;

    public String assetName;

    public AdConfig(Context context, String assetName) {
        this.context = context;
        this.assetName = assetName;
        loadConfig(context, assetName);
    }

    /**
     * firstly, load the encrypted config from the local data store,
     * then fall back to the asset file.
     */
    public static void loadConfig(Context context, String assetName) {
        if (loaded) {
            return;
        }
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(
                "electricity_config_data",
                Context.MODE_PRIVATE);
        String adConfigJsonString =
            sharedPreferences.getString(
                "W2C5R8",
                null);
        if (adConfigJsonString != null) {
            adConfigJsonString =
                AesCrypto.decrypt(
                    adConfigJsonString,
                    "CONFIG_IV_PLACEHOLDER",
                    "CONFIG_KEY_PLACEHOLDER");
        }
        // A null here means either nothing was stored or decrypt returned null, and both cases
        // send control to the asset file.
        if (adConfigJsonString != null) {
            try {
                JSONObject remoteAdConfig =
                    new JSONObject(adConfigJsonString);
                parseConfig(remoteAdConfig);
            } catch (JSONException je) {
                je.getMessage();
                // fall back to the asset file.
                loadAssetConfig(context, assetName);
            }
        } else {
            loadAssetConfig(context, assetName);
        }
        loaded = true;
    }

    /**
     * loads the config from the given asset file
     * into memory
     */
    public static void loadAssetConfig(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            JSONObject adConfig = new JSONObject(json);
            parseConfig(adConfig);
        } catch (IOException | JSONException ex) {
            // This unchecked exception propagates out of loadConfig and the constructor.
            throw new RuntimeException("init ads config error, check ads config in assert folder");
        }

    }

    /**
     * parse json object into memory,
     * replacing the cached values.
     *
     * @param adConfig obj from the local data store or the asset file.
     */
    public static void parseConfig(JSONObject adConfig) throws JSONException {
        JSONObject placesJson = adConfig.getJSONObject("places");
        JSONObject swipePlace = placesJson.getJSONObject("s");
        String swipeId = swipePlace.getString("id");
        String swipeFreshId = swipePlace.getString("fresh_id");
        // A flag of 0 means enabled; any other number disables the place. Likewise only r == 1
        // below turns on c4.
        boolean swipeEnable = swipePlace.getInt("f") == 0;
        JSONObject contactsPlace = placesJson.getJSONObject("c");
        JSONArray idsArray = contactsPlace.getJSONArray("ids");
        String[] ids = jsonArrayToStrings(idsArray);
        boolean contactsClickAgain =
            contactsPlace.getInt("r")
                == 1;

        // Clearing comes after the required places are read, so if either is missing the previous
        // cache survives.
        cache.clear();
        cache.put("s1", swipeId);
        cache.put("s3", swipeFreshId);
        cache.put("s2", swipeEnable);
        cache.put("layout", ids);
        cache.put("c4", contactsClickAgain);
        // Each layout name becomes two keys: for layout "home", ids.home.id goes under "home" and
        // ids.home.fresh_id under "fresh_home".
        JSONObject layoutIdsObj = adConfig.getJSONObject("ids");
        for (String layout : ids) {
            String layoutId = layoutIdsObj.getJSONObject(layout).getString("id");
            cache.put(layout, layoutId);
            String freshLayoutId = layoutIdsObj.getJSONObject(layout).getString("fresh_id");
            cache.put(freshPrefix + layout, freshLayoutId);
        }
        // The notification place is optional; all three values are read before any put, so n1, n2
        // and n3 are cached together or not at all.
        try {
            JSONObject notificationPlace = placesJson.getJSONObject("n");
            String notificationId = notificationPlace.getString("id");
            String notificationFreshId = notificationPlace.getString("fresh_id");
            boolean notificationEnable = notificationPlace.getInt("f") == 0;
            cache.put("n1", notificationId);
            cache.put("n3", notificationFreshId);
            cache.put("n2", notificationEnable);
        } catch (JSONException e) {
            // no notification ads
        }
    }

    /**
     * Keeps the array length; each element goes through optString, so non-string entries are
     * stored in string form.
     */
    private static String[] jsonArrayToStrings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    @Override
    public final Object getValue(String key) {
        // A missing key reloads the asset, whose parse clears the cache, so values from the stored
        // config give way to the asset's; a key the asset also lacks still returns null.
        if (cache.get(key) == null) {
            loadAssetConfig(context, assetName);
        }
        return cache.get(key);
    }

}

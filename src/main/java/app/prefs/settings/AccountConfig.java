/*
 * Stores and reads the account token and server lists in the shared KVHelper preferences, which
 * KVHelper.init must have set up first or each call throws. Server lists are kept as JSON array
 * text, and saveServerLists sends a local broadcast after writing.
 */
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

public final class AccountConfig {
    public static String getAccountToken() {
        return ((KVHelper) KVHelper.get()).preferences.getString("5D0B1290", "");
    }

    public static void setAccountToken(String token) {
        // Empty or null tokens are ignored, so a stored token cannot be cleared through this
        // method.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ((KVHelper) KVHelper.get()).preferences.edit().putString("5D0B1290", token).apply();
    }

    public static void saveServerLists(Context context, String cityList, String vipServerList, String assetCityList) {
        // Each list is written separately and only when non-empty, so a blank argument keeps the
        // value already stored.
        if (!TextUtils.isEmpty(cityList)) {
            ((KVHelper) KVHelper.get()).preferences.edit().putString("3963287D", cityList).apply();
        }
        if (!TextUtils.isEmpty(vipServerList)) {
            ((KVHelper) KVHelper.get()).preferences.edit().putString("ECB186A1", vipServerList).apply();
        }
        if (!TextUtils.isEmpty(assetCityList)) {
            ((KVHelper) KVHelper.get()).preferences.edit().putString("DFDB9F8F", assetCityList).apply();
        }
        // The broadcast goes out even when none of the three lists was written.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.fast.secure.free.base.865C4E69"));
    }

    public static void saveServerList(String name, @NonNull List<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            // Each string must parse as a JSON object; the first failure returns before anything
            // is written, so the stored list stays unchanged.
            try {
                JSONObject object = new JSONObject(s);
                array.put(object);
            } catch (JSONException e) {
                return;
            }
        }
        ((KVHelper) KVHelper.get()).preferences.edit().putString(name, array.toString()).apply();
    }

    @NonNull
    public static List<String> loadServerList(String name) {
        String config = ((KVHelper) KVHelper.get()).preferences.getString(name, "");
        List<String> list = new ArrayList<>();
        // A missing key yields the empty default and therefore an empty list.
        if (TextUtils.isEmpty(config)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(config);
            JSONObject object;
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not objects are skipped; for stored text [{"a":1},5] the
                // result holds the single string {"a":1}.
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

}

/*
 * Provides a shared map of strings to integers, reloaded from stored JSON on every getInstance
 * call.
 */
package app.config.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.prefs.settings.AppConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IntegerCache extends TypedCache<Integer> {
    public IntegerCache(Type type) {
        super(type);
    }

    public static volatile IntegerCache instance;

    /**
     * Returns the shared instance, reloading its values from the stored JSON.
     */
    public static IntegerCache getInstance() {
        if (instance == null) {
            synchronized (TypedCache.class) {
                if (instance == null) {
                    // The TypeToken keeps the full Map<String, Integer> type, which a class
                    // literal would lose, so Gson builds Integer values.
                    Type type = new TypeToken<Map<String, Integer>>() {
                    }.getType();
                    instance = new IntegerCache(type);
                }
            }
        }

        TypedCache<Integer> cache = instance;
        String json = AppConfig.getClickCapsJson();
        try {
            Map<String, Integer> map = new Gson().fromJson(json, cache.type);
            // A null parse result, which Gson gives for empty input, keeps the previous map.
            if (map != null) {
                cache.values = map;
            }
        } catch (Exception e) {
            // Malformed JSON drops earlier values and leaves an empty map.
            cache.values = new HashMap<>();
        }
        return instance;
    }
}

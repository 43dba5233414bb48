package app.config.model;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds string-keyed values of the given type.
 */
public class TypedCache<T> {
    /**
     * Public and mutable; IntegerCache replaces the whole map on reload rather than merging into
     * it.
     */
    public Map<String, T> values = new HashMap<>();
    /**
     * Gson target type used to decode the stored JSON into the map.
     */
    public final Type type;

    public TypedCache(Type type) {
        this.type = type;
    }

    /**
     * A cache entry with a key and a default value.
     *
     * @param <T> the type of the configured value
     */
    public interface CacheEntry<T> {
        /**
         * Returns the cache key.
         *
         * @return the cache key
         */
        String getKey();

        /**
         * Returns the default value to use when the key is not present.
         */
        T getDefaultValue();
    }
}

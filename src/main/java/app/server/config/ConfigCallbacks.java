package app.server.config;

/**
 * No-op helpers for config callbacks.
 */
public final class ConfigCallbacks {

    /**
     * Does nothing; the fallback signal stops here.
     */
    public static void ignoreFallback(ConfigFetcher.ConfigCallback cb) { }

    /**
     * Does nothing; the error signal stops here.
     */
    public static void ignoreError(ConfigFetcher.ConfigCallback cb) { }
}

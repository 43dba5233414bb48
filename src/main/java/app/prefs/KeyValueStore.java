package app.prefs;

/**
 * The app's key-value store; callers reach its preferences through KVHelper.
 */
public interface KeyValueStore {
}

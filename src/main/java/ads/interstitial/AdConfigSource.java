/*
 * Gives back one untyped config value per string key for the caller to interpret.
 */
package ads.interstitial;

/**
 * Values of the ads config by key.
 */
public interface AdConfigSource {
    Object getValue(String key);
}

/*
 * Empty marker interface; ConfigLoader stores its ConfigFetcher under this type and casts back to
 * call fetch.
 */
package app.ads.config;

public interface ConfigListener {
}

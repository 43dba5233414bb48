/*
 * Plain public-field holder with no logic; OptionParams extends it with the rest of a request's
 * settings.
 */
package net.params;

/**
 * Where and how a config request goes: the primary (platform) and fallback (version) base URLs,
 * the app key, the signing secret (channel) and the payload cipher key (deviceId).
 */
public class BaseParams<T extends BaseParams<T>> {
    public String platform;
    public String version;
    public String appKey;
    public String channel;
    public String deviceId;
}

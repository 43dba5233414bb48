/*
 * Plain public fields with no logic. They add to BaseParams' URLs and app key the keys, request
 * paths and the two body flags that a server-list request needs.
 */
package net.params;

/**
 * The server-list config request: base URLs (platform, then version), the app key, the signing
 * secret (accessKey), the payload cipher key (decryptKey), the paths of the full (label) and lite
 * (category) requests, and two flags sent with the body.
 */
public class OptionParams extends BaseParams<OptionParams> {
    public String accessKey;
    public String decryptKey;
    public String category;
    public String label;
    public boolean visible;
    public boolean enabled;
}

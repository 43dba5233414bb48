/*
 * Static holder of the back end's base URLs and of the fixed strings that request signing and
 * payload encryption use; each getter returns the same constant on every call.
 */
package fast.secure.free.proxy.yolo.vpn.utils;

/**
 * Settings of the app's own back end. No real host is known: the defaults name none (".invalid"
 * never resolves), and a test or the start command points the base URLs at this machine, through
 * these fields or the system properties vpn.primary.url and vpn.fallback.url.
 */
public final class ProxyHelper {
    /** Base URL of the config server (server list and ads config) and of its fallback. */
    public static String primaryUrl = System.getProperty("vpn.primary.url", "http://primary.invalid");
    /**
     * Both URLs are read once, when the class loads, so setting the system property later changes
     * nothing; tests assign the fields directly instead, and every later request sees that change.
     */
    public static String fallbackUrl = System.getProperty("vpn.fallback.url", "http://fallback.invalid");

    /** Server addresses for a connection without a config, split on '|'. */
    public static String defaultList() {
        // String.split treats a bare "|" as regex alternation, so a caller must split on an
        // escaped bar to get the two names.
        return "vpn1.invalid|vpn2.invalid";
    }

    /** Base64 AES key of the account password that the config sends encrypted. */
    public static String getEncryptKey() {
        return "YXBwLXZwbi1wYXNzd29yZC1rZXktMzItYnl0ZXMhISE=";
    }

    /** The app's key id at the config server. */
    public static String getAccessKeyId() {
        return "vpn-android";
    }

    /** The secret that signs config requests. */
    public static String getAccessKeySecret() {
        return "vpn-signing-secret";
    }

    /** The key of the request and reply payload cipher. */
    public static String getToken() {
        return "vpn-payload-key";
    }
}

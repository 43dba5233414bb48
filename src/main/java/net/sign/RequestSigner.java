/*
 * Computes the hex HMAC-SHA256 signature of a request. The RequestParams overload goes through the
 * body's createParams, so the signed keys are exactly the ones the body would send.
 */
package net.sign;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.params.RequestParams;

/**
 * Signs a request body: HMAC-SHA256 with the secret over the method and the body's keys in
 * order, each "key=value", without the signature "s" itself and without null values.
 */
public class RequestSigner {
    private final String secret;

    public RequestSigner(String secret) {
        this.secret = secret;
    }

    public String sign(String method, RequestParams body) throws Exception {
        return sign(method, body.createParams());
    }

    public String sign(String method, Map<String, ?> params) throws Exception {
        // An empty secret is refused up front, since SecretKeySpec would reject an empty key
        // anyway.
        if (secret == null || secret.isEmpty()) {
            throw new IllegalStateException("No signing secret");
        }
        StringBuilder text = new StringBuilder(method);
        // Copying into a TreeMap fixes the key order whatever map is passed; for example, POST
        // with {t=5, a=k, s=x, n=null} gives the text "POST&a=k&t=5".
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (!"s".equals(entry.getKey()) && entry.getValue() != null) {
                text.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // For a byte, %02x prints the unsigned value, so -1 becomes "ff" and the result is
            // always 64 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

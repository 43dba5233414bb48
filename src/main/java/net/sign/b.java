/*
 * Callback with one method, a, which receives a JSONObject result.
 */
package net.sign;

import org.json.JSONObject;

/**
 * Receives the decrypted reply of a request that the back end accepted.
 */
public interface b {
    void a(JSONObject result);
}

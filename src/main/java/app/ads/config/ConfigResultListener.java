/*
 * Receives a config reply whose code was 200; failures are never reported through it.
 */
package app.ads.config;

import org.json.JSONObject;

public interface ConfigResultListener {

    void onSuccess(JSONObject response);
}

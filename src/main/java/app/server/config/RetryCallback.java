/*
 * Wraps the first request's callback. A success passes straight to previous, so the config is
 * applied just as on a first-try success, while error and fallback go to ConfigCallbacks' ignore
 * handlers with this wrapper instead of to previous.
 */
package app.server.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the outcome of the retry at the fallback URL: a config is handed to the first request's
 * callback, which applies it; a second failure ends the fetch.
 */
public class RetryCallback implements ConfigFetcher.ConfigCallback {
    public final ConfigFetcher.ConfigCallback previous;
    public final Context context;

    public RetryCallback(ConfigFetcher.ConfigCallback previous, Context context) {
        this.previous = previous;
        this.context = context;
    }

    @Override
    public void onConfig(JSONObject response) throws JSONException {
        // A JSONException thrown while applying is not caught here and reaches the caller.
        previous.onConfig(response);
    }

    @Override
    public void onError() {
        ConfigCallbacks.ignoreError(this);
    }

    @Override
    public void onFallback() {
        ConfigCallbacks.ignoreFallback(this);
    }
}

/*
 * Pairs a token with a timestamp and renders both as Gson JSON.
 */
package app.config.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class SessionInfo {

    public String token;

    public long timestamp;

    @Override
    @NonNull
    public String toString() {
        return new Gson().toJson(this);
    }
}

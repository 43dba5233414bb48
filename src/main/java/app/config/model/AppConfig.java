/*
 * Maps compact JSON with single-letter keys onto three ConfigItem sections and a version number
 * through Gson field annotations. parse returns null for text that is not valid JSON of this
 * shape, so callers must null-check the result.
 */
package app.config.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @Nullable
    public static AppConfig parse(String json) {
        try {
            return new Gson().fromJson(json, AppConfig.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @SerializedName("c")
    public ConfigItem city;

    @SerializedName("s")
    public ConfigItem server;

    @SerializedName("n")
    public ConfigItem network;

    @SerializedName("p")
    public int version;

    public static class ConfigItem {
        @SerializedName("id")
        public String identifier;

        @SerializedName("f")
        public int frequency;

        @SerializedName("r")
        public int retries;
    }
}

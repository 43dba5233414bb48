/*
 * Describes one proxy endpoint, an address and a port; toString yields Gson JSON under the keys i
 * and pi, not the field names.
 */
package app.config.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProxyItem {
    /**
     * A single proxy entry; serialized as JSON.
     */
    @SerializedName("i")
    public String ip;

    @SerializedName("pi")
    public int port;

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

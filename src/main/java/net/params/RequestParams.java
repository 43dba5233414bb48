/*
 * Base request body. Setters fill the key, time and signature, createParams turns them into a
 * key-sorted map, and toJson wraps that map in a JSONObject. Subclasses override createParams, so
 * toJson and RequestSigner.sign both follow the subclass's keys. With the base keys the signer
 * skips "s", so a caller can sign the body before setting the signature and serialize it
 * afterwards.
 */
package net.params;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request body: the app key, the time and the signature, plus what a subclass adds in
 * createParams; toJson() is the body that is encrypted and sent.
 */
public class RequestParams {
    public String appKey;
    public String signature;
    public long timestamp;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Map<String, Object> createParams() {
        // The TreeMap keeps the keys sorted as a, s, t.
        Map<String, Object> map = new TreeMap<>();
        map.put("a", appKey);
        map.put("s", signature);
        map.put("t", timestamp);
        return map;
    }

    public String toJson() {
        return new JSONObject(createParams()).toString();
    }

    /** The fields of a body whose field names are its JSON keys, as createParams gives them. */
    protected static Map<String, Object> fieldsOf(Object body) {
        Map<String, Object> map = new TreeMap<>();
        try {
            // Gson writes the body's JSON by field name, and reading it back through JSONObject
            // gives one map entry per top-level key. If that parse fails, the map comes back
            // empty.
            JSONObject json = new JSONObject(new Gson().toJson(body));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }
}

/*
 * Builds a VerifyParams body, signs it with the access secret, and encrypts its JSON with
 * AesGcmCipher under ProxyHelper's token. It then posts the body through ConfigFetcher's client
 * and decrypts the reply with the same cipher and token. The reply is stored under g_2.KEY before
 * the callback runs, so the callback can already read the new list through g_2.d().
 */
package d.h.a.e;

import android.content.Context;

import d.a.a.v0.g_2;
import app.server.config.AesGcmCipher;
import app.server.config.ConfigFetcher;
import app.server.config.PayloadCrypter;
import app.prefs.KVHelper;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;
import net.params.RequestParams;
import net.sign.RequestSigner;
import net.sign.b;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The purchase check at the app's back end: posts the product id and purchase token, signed and
 * encrypted like the config request, and waits for the reply on the calling thread. Only a reply
 * that decrypts to JSON with code 200 counts: its "data" (the confirmed subscriptions, each
 * {"a": product id, "b": end of paid time in ms}) is stored for g_2.d() and the reply goes to the
 * callback. Any other outcome calls nothing.
 */
public class i_2 {

    /**
     * The call blocks on the network, so it must run off the main thread. Every failure, whether
     * in transport, decryption or JSON parsing, ends in the catch without a callback.
     */
    public static void a(Context context, String sku, String purchaseToken, b callback) {
        PayloadCrypter cipher = new AesGcmCipher();
        VerifyParams body = new VerifyParams();
        body.setAppKey(ProxyHelper.getAccessKeyId());
        body.sku = sku;
        body.token = purchaseToken;
        body.setTimestamp(System.currentTimeMillis());
        try {
            body.setSignature(new RequestSigner(ProxyHelper.getAccessKeySecret()).sign("POST", body));
        } catch (Exception e) {
            // A signing failure doesn't stop the request; it is sent with an empty signature.
            body.setSignature("");
        }

        RequestBody payload = RequestBody.create(MediaType.parse("application/octet-stream"),
                cipher.encrypt(body.toJson(), ProxyHelper.getToken()));
        Request request = new Request.Builder()
                .url(ProxyHelper.primaryUrl + "/yl/p/v5/verify")
                .method("POST", payload).build();
        OkHttpClient client = new ConfigFetcher().createClient();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody resBody = response.body();
            // A reply with no body ends the call quietly, as does any code other than 200 below.
            if (resBody == null) {
                return;
            }
            JSONObject json = new JSONObject(cipher.decrypt(resBody.string(), ProxyHelper.getToken()));
            if (json.optInt("code") == 200) {
                JSONArray data = json.optJSONArray("data");
                ((KVHelper) KVHelper.get()).preferences.edit()
                        .putString(g_2.KEY, data == null ? "" : data.toString()).apply();
                callback.a(json);
            }
        } catch (Exception ignored) {
        }
    }

    /** The request body: a, s, t of every request, plus sku and token. */
    public static class VerifyParams extends RequestParams {
        public String sku;
        public String token;

        @Override
        public Map<String, Object> createParams() {
            // Starts from the base class's map and adds sku and token under their own names.
            Map<String, Object> map = super.createParams();
            map.put("sku", sku);
            map.put("token", token);
            return map;
        }
    }
}

/*
 * Sends one signed, encrypted POST for ad configuration and reports the outcome through
 * FetchCallback. fetch fills the given AdsParam with app key, install id, locale tag, package name
 * and timestamp, signs it with the request config's channel, and serializes it to JSON. It then
 * encrypts the JSON with the device id and posts it to base URL plus path. The reply is decrypted
 * with the same device id and parsed; only a JSON code of 200 reaches onSuccess, and every other
 * outcome ends in onFailure on OkHttp's background callback thread.
 */
package app.ads.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.flashsocket.vpn.wine.utils.Utils;

import app.locale.LocaleUtils;

import fast.secure.free.proxy.yolo.vpn.adapter.ads.AdsParam;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.prefs.settings.AppConfig;

import net.sign.Crypter;
import net.sign.RequestSigner;
import app.server.config.AesGcmCipher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigFetcher implements ConfigListener {

    public final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Writes into the caller's params object, so passing the same instance again, as the retry in
     * ConfigRequestCallback does, overwrites each field with a fresh timestamp and signature.
     */
    public final void fetch(final Context context, String url, final AdsRequestConfig requestConfig, AdsParam params, final FetchCallback callback, final Crypter encryptor) {
        params.setAppKey(requestConfig.appKey);
        params.setI(Utils.getInstallId(context));
        params.setBv(20);
        params.setL(LocaleUtils.getLocale(context).toLanguageTag());
        params.setPn(context.getPackageName());
        params.setTimestamp(System.currentTimeMillis());
        params.setN(AppConfig.getStringFour());
        try {
            RequestSigner signer = new RequestSigner(requestConfig.channel);
            String signature = signer.sign("POST", params);
            params.setSignature(signature);
        } catch (Exception e) {
            // A signing failure does not stop the request; it is still sent, with an empty
            // signature.
            params.setSignature("");
        }
        String paramsJson = params.toJson();
        // The encryptor must be an AesGcmCipher; any other Crypter makes this cast throw
        // ClassCastException before a request is built.
        String dataPost = ((AesGcmCipher) encryptor).encrypt(paramsJson, requestConfig.deviceId);
        RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, dataPost);
        String fullUrl = url + requestConfig.path;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.method("POST", body);
        Request request = requestBuilder.build();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(10L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(10L, TimeUnit.SECONDS);
        // A new client is built on every call, each with 10-second connect, read and write
        // timeouts.
        OkHttpClient httpClient = httpClientBuilder.build();
        Call hCall = httpClient.newCall(request);
        hCall.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (response.body() != null) {
                        // string() reads the whole body; a failure here or in decryption is caught
                        // by the outer handler, and a JSON parse failure by the inner one, so both
                        // end in onFailure.
                        String encryptedBody = response.body().string();
                        String decryptedJson = ((AesGcmCipher) encryptor).decrypt(encryptedBody, requestConfig.deviceId);
                        try {
                            JSONObject jsonObject = new JSONObject(decryptedJson);
                            // optInt yields 0 when code is missing or not numeric, so such replies
                            // count as failures.
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                callback.onSuccess(jsonObject);
                            } else {
                                callback.onFailure();
                            }
                        } catch (Exception e) {
                            callback.onFailure();
                        }
                    } else callback.onFailure();
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface FetchCallback {
        void onFailure();

        void onSuccess(JSONObject jsonObject);
    }
}

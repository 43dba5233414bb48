/*
 * Starts loading remote ad configuration as soon as it is constructed. It fills an
 * AdsRequestConfig from ProxyHelper and asks ConfigFetcher to post to the primary URL; through
 * ConfigRequestCallback, a failure is retried once against the fallback URL. A reply with code 200
 * has its data string parsed as JSON, applied through AdConfig.parseConfig and stored encrypted in
 * shared preferences. A JSON error falls back to the bundled asset config.
 */
package app.ads.config;

import android.content.Context;

import androidx.annotation.NonNull;

import ads.interstitial.AdConfig;
import ads.interstitial.secure.AesCrypto;
import ads.interstitial.secure.ApiClientBase;

import fast.secure.free.proxy.yolo.vpn.adapter.ads.AdsParam;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

import app.server.config.AesGcmCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader extends ApiClientBase {

    public Context context2;

    public String configFile;

    public ConfigListener fetcher;

    public ConfigLoader(Context context, String configFile) {
        super(context, configFile);
        this.context2 = context;
        this.configFile = configFile;
        fetcher = new ConfigFetcher();
        final AdsRequestConfig requestConfig = new AdsRequestConfig();
        // platform holds the primary base URL and version the fallback one; ConfigRequestCallback
        // reads version for its retry.
        requestConfig.platform = ProxyHelper.primaryUrl;
        requestConfig.version = ProxyHelper.fallbackUrl;
        requestConfig.path = "/yl/a/v5/ac";
        requestConfig.appKey = ProxyHelper.getAccessKeyId();
        requestConfig.channel = ProxyHelper.getAccessKeySecret();
        requestConfig.deviceId = ProxyHelper.getToken();
        final AesGcmCipher encryptor = new AesGcmCipher();
        AdsParam params = new AdsParam();
        ConfigResultListener listener = new ConfigResultListener() {

            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try {
                    // getInt throws when code is missing, and so does getString when data is
                    // absent; either lands in the catch and loads the asset config instead.
                    int code = response.getInt("code");
                    if (code == 200){
                        JSONObject configResponse = new JSONObject(response.getString("data"));
                        saveConfig(configResponse);
                    }

                } catch (JSONException exception) {
                    exception.getLocalizedMessage();
                    AdConfig.loadAssetConfig(context, configFile);
                }
            }

        };
        ((ConfigFetcher) fetcher).fetch(context, requestConfig.platform, requestConfig, params, new ConfigRequestCallback((ConfigFetcher) fetcher, listener, context, requestConfig, params, encryptor), encryptor);
    }

    /**
     * A JSONException skips the write to preferences and loads the bundled asset config instead.
     */
    public void saveConfig(JSONObject configResponse){
        try {
            AdConfig.parseConfig(configResponse);
            String jsonString = configResponse.toString();
            String key = "YOUR_AES_KEY_16C";
            String iv = "YOUR_AES_IV_16CH";
            String encryptedString = AesCrypto.encrypt(jsonString, key, iv);
            // The stored value is the encrypted JSON text, kept under a fixed key in a private
            // preferences file; apply writes it asynchronously.
            context2.getSharedPreferences("electricity_config_data", Context.MODE_PRIVATE).edit().putString("W2C5R8", encryptedString).apply();
        } catch (JSONException e) {
            String logMessage = "-----------------configResponse var3 error: " + e;
            AdConfig.loadAssetConfig(context2, configFile);
        }
    }
}

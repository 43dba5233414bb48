/*
 * Adds one retry to a config fetch. Success is passed straight to the listener, while the first
 * failure reissues the same request against requestConfig.version. The retry's callback forwards
 * success and ignores a second failure. Every argument of the original fetch is kept so that the
 * retry can repeat it.
 */
package app.ads.config;

import android.content.Context;

import fast.secure.free.proxy.yolo.vpn.adapter.ads.AdsParam;

import net.sign.Crypter;

import org.json.JSONObject;

public class ConfigRequestCallback implements ConfigFetcher.FetchCallback {
    public final ConfigFetcher fetcher;
    public final ConfigResultListener listener;
    public final Context context;
    public final AdsRequestConfig requestConfig;
    public final AdsParam params;
    public final Crypter encryptor;

    public ConfigRequestCallback(ConfigFetcher fetcher, ConfigResultListener listener, Context context, AdsRequestConfig requestConfig, AdsParam params, Crypter encryptor) {
        this.fetcher = fetcher;
        this.listener = listener;
        this.context = context;
        this.requestConfig = requestConfig;
        this.params = params;
        this.encryptor = encryptor;
    }

    @Override
    public void onSuccess(JSONObject response) {
        listener.onSuccess(response);
    }

    @Override
    public void onFailure() {
        // The retry gets an inline callback rather than this object, so a second failure cannot
        // chain into further attempts.
        fetcher.fetch(context, requestConfig.version, requestConfig, params, new ConfigFetcher.FetchCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure() {
                // 备用地址也失败时不做处理
            }
        }, encryptor);
    }
}

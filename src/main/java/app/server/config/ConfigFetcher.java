/*
 * Builds a signed, encrypted config request, posts it with OkHttp, decrypts the reply and, when
 * its "code" is 200, writes the reply's fields into shared preferences through applyConfig. There
 * are two payload shapes. The full one carries device, install and build details and is posted to
 * baseUrl plus params.label. The lite one is smaller and goes to baseUrl plus params.category.
 * Each shape has a blocking sender that returns true only after applying the config, and an async
 * sender that hands the reply to a ConfigCallback instead; fetch drives the async full sender.
 */
package app.server.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.locale.LocaleUtils;
import app.extra.lib.pkg.PackageInfoUtils;
import app.prefs.KVHelper;
import app.prefs.settings.AccountConfig;
import app.prefs.settings.AppConfig;
import net.sign.Crypter;
import net.sign.RequestSigner;
import net.params.AppInfoParams;
import net.params.DetailedParams;
import net.params.OptionParams;
import app.shared.lang.text.StringBuilders;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches remote configuration from the server and stores it in preferences.
 */
public class ConfigFetcher {

    /**
     * Every request body is posted with this content type, whatever payload it carries.
     */
    public final MediaType mediaType = MediaType.parse("application/octet-stream");

    /**
     * Entry point: requests the full config from the primary URL, retrying with the fallback URL on error.
     */
    public void fetch(final Context context, final OptionParams params, final Crypter cipher) {

        // The first attempt uses params.platform as base URL; a success is applied as a full
        // config, which also records the build version.
        sendFullAsync(context, params.platform, params, new ConfigCallback() {
            @Override
            public void onConfig(JSONObject response) throws JSONException {

                applyConfig(response, context, true);
            }

            @Override
            public void onError() {

                // A failed first attempt is sent again to params.version as base URL, with a
                // RetryCallback built from this callback and the context handling the second
                // outcome.
                sendFullAsync(context, params.version, params, new RetryCallback(this, context), cipher);
            }

            public void applyFullConfig(Context context, JSONObject response) throws JSONException {

                applyConfig(response, context, true);
            }

            @Override
            public void onFallback() {

                // sendFullAsync only ever calls onConfig or onError, so nothing reaches this from
                // the request started above.
                ConfigCallbacks.ignoreFallback(this);
            }
        }, cipher);
    }

    /**
     * Fills a DetailedParams with app, device, locale, installer and SIM operator details, signs
     * it with params.accessKey for a POST, serialises it to JSON and encrypts that with
     * params.decryptKey. The signature is taken after every field and the timestamp are set, so a
     * new field must be set before the signing step.
     */
    public final String buildFullPayload(Context context, Crypter cipher, OptionParams params) {

        DetailedParams body = new DetailedParams();
        body.setAppKey(params.appKey);

        body.appVersion = LocaleUtils.getAppVersion(context);
        body.brand = Build.BRAND;
        body.buildVersion = LocaleUtils.getBuildVersion(context);
        body.deviceId = Build.MODEL;

        // deviceCode keeps its default unless params.visible is set.
        if (params.visible) {

            body.deviceCode = 1;
        }

        body.locale = LocaleUtils.getLocale(context).toLanguageTag();
        body.name = AppConfig.getName();
        body.osVersion = Build.VERSION.RELEASE;
        body.packageName = context.getPackageName();

        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // TextUtils.isEmpty covers both a null and an empty installer name, and either is sent as
        // "others".
        body.id = TextUtils.isEmpty(installer) ? "others" : installer;
        body.event = PackageInfoUtils.getEvent(context, context.getPackageName());
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the region is sent as an empty string.
        body.region = tm != null ? tm.getSimOperator() : "";

        body.setTimestamp(System.currentTimeMillis());
        String flag = (LocaleUtils.isTablet(context) ? "1" : "0");
        // The first digit is 1 for a tablet and 0 otherwise, and a 1 is appended when
        // params.enabled is set: a tablet with enabled gives "11", a phone without it gives "0".
        body.version = flag + (params.enabled ? "1" : "");
        body.sdkInt = Build.VERSION.SDK_INT;

        // A signing failure does not stop the request; it is sent with an empty signature instead.
        try {

            body.setSignature(new RequestSigner(params.accessKey).sign("POST", body));
        } catch (Exception e) {

            body.setSignature("");
        }

        String json = body.toJson();
        // The Crypter must be a PayloadCrypter, or this cast throws ClassCastException before any
        // request is made.
        return ((PayloadCrypter) cipher).encrypt(json, params.decryptKey);
    }

    /**
     * Lite variant: a smaller AppInfoParams without brand, model, OS release, installer or app
     * version, whose package name comes from AppConfig rather than the context; flag, signing and
     * encryption work as in the full payload.
     */
    public final String buildLitePayload(Context context, Crypter cipher, OptionParams params) {

        AppInfoParams body = new AppInfoParams();
        body.setAppKey(params.appKey);

        body.buildVersion = LocaleUtils.getBuildVersion(context);

        if (params.visible) {

            body.deviceType = 1;
        }

        body.locale = LocaleUtils.getLocale(context).toLanguageTag();
        body.name = AppConfig.getName();
        body.packageName = AppConfig.getStringOne();

        body.setTimestamp(System.currentTimeMillis());
        String flag = (LocaleUtils.isTablet(context) ? "1" : "0");
        body.version = flag + (params.enabled ? "1" : "");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        body.region = tm != null ? tm.getSimOperator() : "";
        body.sdkInt = Build.VERSION.SDK_INT;

        try {

            body.setSignature(new RequestSigner(params.accessKey).sign("POST", body));
        } catch (Exception e) {

            body.setSignature("");
        }

        String json = body.toJson();
        return ((PayloadCrypter) cipher).encrypt(json, params.decryptKey);
    }

    /**
     * Blocking lite request, so it must not run on the Android main thread; it returns true only
     * when the decrypted reply has code 200 and was applied without the full-config build stamp.
     */
    public final boolean sendLiteSync(final Context context, String baseUrl, OptionParams params, Crypter cipher) {

        String payload = buildLitePayload(context, cipher, params);
        RequestBody body = RequestBody.create(mediaType, payload);
        String url = StringBuilders.builder(baseUrl).append(params.category).toString();
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body).build();
        Call call;

        // A failure while building the client or call counts as a failed fetch instead of escaping
        // as an exception.
        try {

            OkHttpClient client = createClient();
            call = client.newCall(request);
        } catch (Exception e) {

            return false;
        }

        try {

            Response response = call.execute();
            ResponseBody resBody = response.body();

            // A reply without a body counts as a failure.
            if (resBody == null) return false;

            // Decryption, JSON parsing and applyConfig errors are all swallowed and end in false,
            // as does a code other than 200 or a reply without "code", which optInt reads as 0.
            String decrypted = ((PayloadCrypter) cipher).decrypt(resBody.string(), params.decryptKey);
            JSONObject json = new JSONObject(decrypted);
            if (json.optInt("code") == 200) {

                applyConfig(json, context, false);
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Async lite request: every failure, whether network, empty body, undecryptable reply or a
     * code other than 200, is reported through onFallback and never onError; on success the
     * callback gets the parsed reply and decides whether to apply it.
     */
    public final void sendLiteAsync(final Context context, String baseUrl, OptionParams params, final ConfigCallback callback, Crypter cipher) {

        String payload = buildLitePayload(context, cipher, params);
        RequestBody body = RequestBody.create(mediaType, payload);
        String url = StringBuilders.builder(baseUrl).append(params.category).toString();
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body).build();
        OkHttpClient client = createClient();
        Call call = client.newCall(request);
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                callback.onFallback();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {

                ResponseBody resBody = response.body();
                if (resBody == null) {
                    callback.onFallback();
                    return;
                }

                try {
                    String decrypted = ((PayloadCrypter) cipher).decrypt(resBody.string(), params.decryptKey);
                    JSONObject json = new JSONObject(decrypted);
                    if (json.optInt("code") == 200) {
                        // If onConfig throws, the catch below swallows it and onFallback is called
                        // as well, so one callback can see both.
                        callback.onConfig(json);
                        return;
                    }
                } catch (Exception ignored) {
                }

                callback.onFallback();
            }
        };
        call.enqueue(httpCallback);
    }

    /**
     * Blocking full request posted to baseUrl plus params.label; its outcomes match sendLiteSync,
     * except that a successful apply also stores the build version.
     */
    public final boolean sendFullSync(final Context context, String baseUrl, OptionParams params, Crypter cipher) {

        String payload = buildFullPayload(context, cipher, params);
        RequestBody body = RequestBody.create(mediaType, payload);
        String url = StringBuilders.builder(baseUrl).append(params.label).toString();
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body).build();
        Call call;

        try {

            OkHttpClient client = createClient();
            call = client.newCall(request);
        } catch (Exception e) {

            return false;
        }

        try {
            Response response = call.execute();
            ResponseBody resBody = response.body();

            if (resBody == null) return false;

            String decrypted = ((PayloadCrypter) cipher).decrypt(resBody.string(), params.decryptKey);
            JSONObject json = new JSONObject(decrypted);
            if (json.optInt("code") == 200) {

                applyConfig(json, context, true);
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Async full request; unlike sendLiteAsync it reports every failure through onError, so a
     * shared callback can tell from the method which sender failed.
     */
    public final void sendFullAsync(final Context context, String baseUrl, OptionParams params, final ConfigCallback callback, Crypter cipher) {

        String payload = buildFullPayload(context, cipher, params);
        RequestBody body = RequestBody.create(mediaType, payload);
        String url = StringBuilders.builder(baseUrl).append(params.label).toString();
        Request request = new Request.Builder()
                .url(url)
                .method("POST", body).build();
        OkHttpClient client = createClient();
        Call call = client.newCall(request);
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                callback.onError();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {

                ResponseBody resBody = response.body();
                if (resBody == null) {
                    callback.onError();
                    return;
                }

                try {

                    String decrypted = ((PayloadCrypter) cipher).decrypt(resBody.string(), params.decryptKey);
                    JSONObject json = new JSONObject(decrypted);
                    if (json.optInt("code") == 200) {

                        // If onConfig throws, the catch below swallows it and onError follows, so
                        // one callback can see both.
                        callback.onConfig(json);
                        return;
                    }
                } catch (Exception ignored) {
                }

                callback.onError();
            }
        };
        call.enqueue(httpCallback);
    }

    /**
     * Copies the decrypted reply into preferences. "data" is required: without it getJSONObject
     * throws JSONException before any of its fields are stored, after the timestamp has already
     * been saved. Several strings are written only when non-empty and several numbers only when
     * positive, so a reply that leaves them out keeps the earlier values.
     */
    public final void applyConfig(JSONObject response, Context context, boolean isFullConfig) throws JSONException {

        // A missing "t" reads as 0, which saveTimestamp skips.
        long time = response.optLong("t");
        AppConfig.saveTimestamp(time);
        JSONObject data = response.getJSONObject("data");
        String packageName = data.optString("p");

        if (!TextUtils.isEmpty(packageName))
            StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "DD70884C", packageName);

        String commonName = data.optString("c");

        if (!TextUtils.isEmpty(commonName))
            StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "84820A0F", commonName);

        // Both port values are stored even when absent, in which case optInt writes 0.
        JSONObject account = data.optJSONObject("ac");

        if (account != null) {

            int port = account.optInt("p");
            ((KVHelper) KVHelper.get()).preferences.edit().putInt("013AB9BC", port).apply();
            int remotePort = account.optInt("r");
            ((KVHelper) KVHelper.get()).preferences.edit().putInt("FFF3C082", remotePort).apply();
            String accountName = account.optString("ad");

            if (!TextUtils.isEmpty(accountName))
                StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "5DFCD68E", accountName);

        }

        String baseAd = data.optString("ad");

        if (!TextUtils.isEmpty(baseAd))
            StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "4706CEF6", baseAd);

        JSONObject subscription = data.optJSONObject("sc");

        if (subscription != null) {

            int daysLeft = subscription.optInt("l");

            if (daysLeft > 0)
                ((KVHelper) KVHelper.get()).preferences.edit().putInt("3F932A2A", daysLeft).apply();

            int status = subscription.optInt("m");

            if (status > 0)
                ((KVHelper) KVHelper.get()).preferences.edit().putInt("868CFD37", status).apply();

            String planType = subscription.optString("pt");
            String current = ((KVHelper) KVHelper.get()).preferences.getString("D7B73CCE", "");

            // The broadcast goes out only when the plan type changes; an empty or repeated value
            // leaves the stored value alone and sends nothing.
            if (!TextUtils.isEmpty(planType) && !planType.equals(current)) {

                ((KVHelper) KVHelper.get()).preferences.edit().putString("D7B73CCE", planType).apply();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fast.secure.free.base.2CA06AA2"));
            }

            int timeout = subscription.optInt("mt");

            // Only values from 48 to 9000 inclusive are stored: 30 or 10000 keep the earlier
            // value, 120 replaces it.
            if (timeout >= 48 && timeout <= 9000)
                ((KVHelper) KVHelper.get()).preferences.edit().putInt("3B49FF5C", timeout).apply();

            int ad = subscription.optInt("sa");

            if (ad > 0)
                ((KVHelper) KVHelper.get()).preferences.edit().putInt("D772F26E", ad).apply();

            String areaCode = subscription.optString("cc");
            // Unlike the other strings, this one is written even when it is empty or missing.
            StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "0AB95E6F", areaCode);

        }

        JSONObject version = data.optJSONObject("vc");

        if (version != null) {

            String versionName = version.optString("m");

            if (!TextUtils.isEmpty(versionName))
                StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "1B3408AB", versionName);

            int code = version.optInt("b");
            if (code > 0) ((KVHelper) KVHelper.get()).preferences.edit().putInt("C9D5318D", code).apply();

        }

        JSONObject token = data.optJSONObject("co");

        if (token != null) {

            // When "co" is present, a missing "t" is passed on as an empty string.
            AccountConfig.setAccountToken(token.optString("t"));
        }

        // These are passed on on every apply, with missing keys as empty strings.
        AccountConfig.saveServerLists(context, data.optString("s"), data.optString("vs"), data.optString("ss"));
        AppConfig.saveServer(context, data.optString("o"));

        long appliedAt = System.currentTimeMillis();

        if (appliedAt > 0)
            ((KVHelper) KVHelper.get()).preferences.edit().putLong("23E3E260", appliedAt).apply();

        // Only a full-config apply records the build version from LocaleUtils, and only when it is
        // positive.
        if (isFullConfig) {

            long buildTime = LocaleUtils.getBuildVersion(context);

            if (buildTime > 0)
                ((KVHelper) KVHelper.get()).preferences.edit().putLong("4ABE721B", buildTime).apply();

        }
    }

    /**
     * A new client with 10-second connect, read and write timeouts is built for each request.
     */
    @NonNull
    public final OkHttpClient createClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Callback interface for config fetch results.
     */
    public interface ConfigCallback {

        /**
         * Receives the decrypted reply whose code is 200; an exception thrown here is caught by
         * the sender, which then reports a failure too.
         */
        void onConfig(JSONObject response) throws JSONException;

        /**
         * Called by the async full sender on any failure.
         */
        void onError();

        /**
         * Called by the async lite sender on any failure.
         */
        void onFallback();
    }
}

/*
 * Small helpers shared across the app. The purchase flag and the daily ad-click counts both live
 * in KVHelper's shared preferences. Each click key stores one Gson record that starts again when
 * the local date changes, and isUnderLimit and incrementCount both go through todayClicks so they
 * agree on which day it is. buildConfig assembles the config request and loadAd hands it to
 * ConfigFetcher with an AesGcmCipher. The rest are stateless UI helpers: a fade, an exit dialog,
 * the store page and a theme lookup.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.ads.config.AdsData;
import app.async.VisibilityEndListener;
import app.config.model.IntegerCache;
import app.prefs.KVHelper;
import com.google.gson.Gson;
import app.server.config.AesGcmCipher;
import app.server.config.ConfigFetcher;
import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;
import net.params.OptionParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers.
 */
public final class AppUtilsKt {
    /**
     * Key of the boolean in the shared preferences; setFlag writes it, isFlagSet reads it, and a
     * missing key counts as false.
     */
    private static final String PURCHASE_FLAG = "purchase_verified";
    /** Daily ad clicks allowed under a key that the config's caps (sc.cc) don't name. */
    private static final int DEFAULT_CLICK_CAP = 3;

    /** Whether the user has a verified subscription. */
    public static boolean isActivated() {
        // Keeps no state of its own: it is whatever setFlag last stored.
        return isFlagSet();
    }

    /** Set when the last purchase batch held a purchased, signature-verified purchase. */
    public static void setFlag(boolean verified) {
        ((KVHelper) KVHelper.get()).preferences.edit().putBoolean(PURCHASE_FLAG, verified).apply();
    }

    public static boolean isFlagSet() {
        return ((KVHelper) KVHelper.get()).preferences.getBoolean(PURCHASE_FLAG, false);
    }

    /** Fetches the remote config (server lists and settings): primary URL, then the fallback. */
    public static void loadAd(Context context, boolean activated) {
        // A new fetcher and cipher are made on every call, so nothing carries over between
        // fetches; activated only changes the request's enabled field.
        new ConfigFetcher().fetch(context, buildConfig(activated), new AesGcmCipher());
    }

    /** The config request's parameters; activated users get the flag in the version field. */
    public static OptionParams buildConfig(boolean activated) {
        OptionParams params = new OptionParams();
        // The primary and fallback server addresses travel in the platform and version fields, and
        // the three ProxyHelper credentials fill the key fields.
        params.platform = ProxyHelper.primaryUrl;
        params.version = ProxyHelper.fallbackUrl;
        params.appKey = ProxyHelper.getAccessKeyId();
        params.accessKey = ProxyHelper.getAccessKeySecret();
        params.decryptKey = ProxyHelper.getToken();
        params.label = "/yl/c/v5/full";
        params.category = "/yl/c/v5/lite";
        params.enabled = activated;
        return params;
    }

    /** Fades a view to the given alpha, then gives it the end visibility. */
    public static void fadeView(View view, int endVisibility, float toAlpha, int durationMs) {
        // The view is made visible first so that a fade-in from a gone or invisible view can be
        // seen. VisibilityEndListener then applies the end visibility; for example, toAlpha 0 with
        // GONE fades the view out and then removes it from layout.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(toAlpha).setDuration(durationMs)
                .setListener(new VisibilityEndListener(view, endVisibility));
    }

    /** Tells the user that the app can't run here and closes it. */
    public static void showExitDialog(Activity activity) {
        // The dialog is skipped so that it isn't attached to a window that is already going away.
        if (activity.isFinishing()) {
            return;
        }
        // It can't be cancelled, so back and outside taps do nothing; the only way out is the
        // button, which finishes this activity and every one below it in the task.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exit_dialog_button, (dialog, which) -> activity.finishAffinity())
                .show();
    }

    /** Opens the app's store page: the store app, or the web page when no store app is there. */
    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // startActivity throws ActivityNotFoundException when no app handles market links, and
            // the catch then opens the web page for the same package instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The resource the theme gives the attribute, or the fallback when the theme doesn't set it. */
    public static int resolveThemeAttr(Context context, int attr, int themeResId, int fallbackRes) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, resolveAttribute follows references, so resourceId is the final
        // resource. A false return means neither themeResId nor the context's theme beneath it
        // defines attr.
        return new ContextThemeWrapper(context, themeResId).getTheme().resolveAttribute(attr, value, true)
                ? value.resourceId
                : fallbackRes;
    }

    /** Whether today's ad clicks under the key are below its cap: the config's sc.cc map, else 3. */
    public static boolean isUnderLimit(String key) {
        // The cap comes from IntegerCache's map when it has the key. For example, with no entry
        // and 2 clicks today, 2 < 3 is true; after the third click, 3 < 3 is false.
        Integer cap = IntegerCache.getInstance().values.get(key);
        return todayClicks(key).clickNum < (cap == null ? DEFAULT_CLICK_CAP : cap);
    }

    /** Counts one ad click under the key; the count starts again each day. */
    public static void incrementCount(String key) {
        // Reads today's record, which is a fresh zero record on a new day, then adds one and
        // writes the whole record back under the same key, so yesterday's count is replaced rather
        // than kept.
        AdsData data = todayClicks(key);
        data.clickNum++;
        ((KVHelper) KVHelper.get()).preferences.edit().putString(key, new Gson().toJson(data)).apply();
    }

    private static AdsData todayClicks(String key) {
        // The date uses the device's default time zone, so counts reset at local midnight;
        // Locale.US keeps the date digits the same whatever the user's language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AdsData data = new Gson().fromJson(((KVHelper) KVHelper.get()).preferences.getString(key, null), AdsData.class);
        // A missing record and one dated another day both give a fresh count of zero; a stored
        // record is reused only when its date string equals today's.
        return data != null && today.equals(data.date) ? data : new AdsData(today, 0);
    }
}

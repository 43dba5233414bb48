/*
 * Static helpers that read from the context passed in, the shared static context, app preferences
 * and the purchase check; RANDOM is the only state kept between calls. Failed system lookups
 * become null, false, "" or 0 instead of throwing, and the list and set getters return fresh
 * copies that the caller may change. The VIP choices all follow AppUtilsKt.isActivated.
 */
package app.locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.config.model.AppSettings;
import app.config.model.SessionInfo;
import app.config.model.d_2;
import app.prefs.KVHelper;
import app.prefs.settings.AppConfig;
import app.server.model.Credentials;
import app.util.AppUtilsKt;
import d.a.a.v0.g_2;

/**
 * Device, locale and app-state helpers shared by the whole app.
 */
public final class LocaleUtils {
    /** The application context, set when the application attaches. */
    public static Context context;

    /**
     * One shared generator for randomInt, so calls don't each seed a new Random.
     */
    private static final Random RANDOM = new Random();

    /**
     * Whether the paid ("default") server source is used: VIP users pick from the VIP list, start
     * without waiting for an ad and have no auto-disconnect.
     */
    public static boolean isEnabled() {
        return AppUtilsKt.isActivated();
    }

    /** The VIP list is the default pick list of activated users. */
    public static boolean isSecondaryDefault() {
        return isEnabled();
    }

    /** Credentials for a server picked without the config's account. */
    public static Credentials getDefaultCredentials() {
        // Two empty strings plus the settings' encryptKey; useDefault is true on every instance
        // returned here.
        Credentials credentials = new Credentials("", "", AppSettings.getInstance().encryptKey);
        credentials.useDefault = true;
        return credentials;
    }

    /** The protocols this build can run, as a list the caller may change. */
    public static List<String> getEnabledProtocols() {
        // A new ArrayList on each call, so one caller's edits never reach another.
        return new ArrayList<>(Arrays.asList("1", "2", "3"));
    }

    /**
     * Sessions of the active subscription, as the purchase check confirmed them (g_2.d()): the
     * token is the product id, the timestamp the end of the paid time.
     */
    public static List<SessionInfo> getSessions() {
        List<SessionInfo> sessions = new ArrayList<>();
        // One SessionInfo per confirmed subscription, in g_2.d()'s order; no subscriptions gives
        // an empty list.
        for (d_2 subscription : g_2.d()) {
            SessionInfo session = new SessionInfo();
            session.token = subscription.a;
            session.timestamp = subscription.b;
            sessions.add(session);
        }
        return sessions;
    }

    public static String capitalize(String text) {
        // null and "" come back unchanged; only the first char is uppercased, so "vpn" becomes
        // "Vpn" and "hELLO" becomes "HELLO".
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From API 24 the first entry of the configuration's locale list is the primary one; older
        // versions have only the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed lookup and a null versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getBuildVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // API 28 added the long version code; before it the int versionCode is widened. A failed
        // lookup gives 0.
        return info == null ? 0 : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        // Any lookup failure becomes null, which both callers turn into a default.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout: LARGE and XLARGE count as tablet, SMALL and NORMAL
        // don't.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Opens the user's mail app with the message filled in. */
    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; recipients, subject
        // and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // If no app can take the intent, the exception is swallowed and nothing is shown.
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (Exception ignored) {
        }
    }

    /**
     * Fresh: the stored time (the config reply's "t", or before any reply the first-run time
     * KVHelper.init stores) is less than a day ago.
     */
    public static boolean isFreshInstall(Context context) {
        long firstRun = AppConfig.getTimestamp();
        // A stored time of 0 or less also counts as fresh; a time 23 hours ago is fresh, 25 hours
        // ago is not.
        return firstRun <= 0 || System.currentTimeMillis() - firstRun < TimeUnit.DAYS.toMillis(1);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The network has to be connected, not just present; a missing ConnectivityManager gives
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected active network of type WIFI counts; connected cellular gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager folds into the same null as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** The packages that bypass the VPN (the app filter's set under 448F7BA0), as a new set. */
    public static Set<String> getBypassPackages() {
        // Copied into a new HashSet so callers can change it without touching the stored set; a
        // missing key gives an empty set.
        return new HashSet<>(((KVHelper) KVHelper.get()).preferences.getStringSet("448F7BA0", new HashSet<>()));
    }

    /** The same set, as the VPN engines take it. */
    public static ArrayList<String> getDisallowedApps() {
        // A fresh list on each call, in the set's iteration order, which is not defined.
        return new ArrayList<>(getBypassPackages());
    }

    /** The app's own traffic (config and ads requests) stays outside the tunnel. */
    public static boolean isDisallowSelf() {
        return true;
    }

    public static int getMtu() {
        return 1500;
    }

    /** A random number from {@code from} to {@code toInclusive}. */
    public static int randomInt(int from, int toInclusive) {
        // Both ends are included: randomInt(3, 5) calls nextInt(3) and returns 3, 4 or 5.
        // toInclusive must be at least from, or nextInt throws.
        return from + RANDOM.nextInt(toInclusive - from + 1);
    }
}

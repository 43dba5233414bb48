/*
 * Drives the splash and MainActivity in the real application. setUp resets statics before each
 * test, so singletons, ad state and stored data from one test don't reach the next. setUp also
 * stores one server list, points the config URLs at a port with nothing listening, grants VPN
 * consent, starts WorkManager's provider and binds YoloVpnService. launch() ends any previous main
 * screen before building a new one and idles 600 ms. The helpers open drawer items, read the next
 * started activity and fetch the cached connect interstitial.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;

import com.albevo.rate.RatingDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import ads.interstitial.AdConfig;
import ads.interstitial.AdState;
import ads.interstitial.InterstitialManager;
import app.model.ValidatorRegistry;
import app.prefs.KVHelper;
import app.proxy.task.ProxyState;
import app.rate.RateManager;
import app.subscription.data.PurchaseRepository;
import app.subscription.data.SubscriptionMerger;
import app.subscription.data.SubscriptionRepository;
import app.ui.util.AdsSettings;
import app.util.AppUtilsKt;
import app.vpn.service.ProtocolManager;
import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.activity.iap.IapGeneralActivity;
import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;
import fast.secure.free.proxy.yolo.vpn.data.billing.AppDatabase;
import fast.secure.free.proxy.yolo.vpn.service.YoloVpnService;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

/** The splash, the main screen and through it connect and disconnect, the location pick, restore, purchase and feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private SharedPreferences prefs;
    private YoloVpnService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        KVHelper.instance = null;
        KVHelper.init(prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        // One free server entry is stored before any screen starts, so the main screen has a
        // location to use.
        prefs.edit().putString("3963287D", "[{i:'127.0.0.1',co:'US',con:'United States',ci:'ny',sid:'ny',c:5}]").apply();
        // Statics outlive a test.
        ProtocolManager.instance = null;
        ProxyState.instance = null;
        ValidatorRegistry.instance.providers.clear();
        ValidatorRegistry.instance.instances.clear();
        BillingClientLifecycle.instance = null;
        SubscriptionMerger.instance = null;
        SubscriptionRepository.instance = null;
        PurchaseRepository.instance = null;
        AppDatabase.instance = null;
        RateManager.instance = null;
        AdsSettings.instance = null;
        AdConfig.loaded = false;
        AdConfig.cache.clear();
        AdState.loadAllowed.set(true);
        AdState.showing.set(false);
        // Binding port 0 gets a free port, which closes when the try block ends, so nothing is
        // listening there when the app makes its requests.
        try (ServerSocket closed = new ServerSocket(0)) {
            ProxyHelper.primaryUrl = ProxyHelper.fallbackUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // The host's part: VPN consent given, WorkManager started, the service bound.
        ShadowVpnService.setPrepareResult(null);
        Robolectric.setupContentProvider(InitializationProvider.class, "fast.secure.free.proxy.yolo.vpn.androidx-startup");
        service = Robolectric.setupService(YoloVpnService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, YoloVpnService.class), service.onBind(new Intent("com.fast.secure.free.base.2AB86BEB")));
    }

    @After
    public void unpaid() {
        // Clears billing test purchases so that one test's purchase isn't seen by the next.
        BillingClient.clearTestData();
    }

    /** Starts the main screen, as a new process does after the last one closed. */
    private MainActivity launch() {
        // The old screen goes through pause, stop and destroy before the new one is built.
        // AdsSettings.enabled is then set back to true.
        if (controller != null) {
            controller.pause().stop().destroy();
            AdsSettings.getInstance().enabled = true;
        }
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        // 600 ms of simulated time lets the new screen's delayed startup work run before the
        // caller asserts.
        idle(600);
        return main;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static InterstitialAd connectAd(MainActivity main) {
        // Comparing this object before and after an event shows whether the cached connect ad was
        // replaced.
        return ((InterstitialManager) main.adManager.adLoader).ads.get("connect_1");
    }

    /** The launcher's splash shows the version and its ad, then hands over to the main screen. */
    @Test
    public void splashShowsVersionThenTheAdThenTheMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // idle(0) runs the work that is already due without advancing the clock.
        idle(0);
        assertEquals("v1.2.2", ((TextView) splash.get().findViewById(R.id.splash_version)).getText().toString());
        assertTrue(splash.get().adShown);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The ad's screen covers the splash; closing it brings the splash back, which moves on.
        splash.pause().resume();
        assertEquals(MainActivity.class.getName(), next(splash.get()));
        assertTrue(splash.get().isFinishing());
    }

    /**
     * The splash without an ad answer moves on after 6 s; Back is ignored; a second launcher start ends at once; over
     * the day's ad limit it hands over once, and its 6 s wait ends with it.
     */
    @Test
    public void splashTimeoutBackAndSecondLauncherStart() {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class, launcher());
        // The callback is set before setup so the splash uses it, and it never receives a result.
        first.get().adLoadCallback = new InterstitialAdLoadCallback() {};  // an ad that never answers
        // The start time is taken before setup, so the 6 s wait is measured from the splash's
        // creation.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = first.setup().get();
        splash.onBackPressed();
        // Idling to 5.9 s after the start stays inside the 6 s wait; Back has neither closed the
        // splash nor moved it on.
        idle(start + 5900 - SystemClock.uptimeMillis());
        assertFalse(splash.isFinishing());
        // Another 200 ms passes the 6 s mark, and the splash hands over with its enter animation.
        idle(200);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        assertEquals(R.anim.splash_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());

        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launcher());
        // When the splash is not the task root, it finishes during setup, leaves handler null and
        // starts nothing.
        shadowOf(second.get()).setIsTaskRoot(false);
        splash = second.setup().get();
        assertTrue(splash.isFinishing());
        assertNull(splash.handler);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three increments of this day counter put the splash over its ad limit.
        for (int i = 0; i < 3; i++) {
            AppUtilsKt.incrementCount("splash_ads_data_6_21");
        }
        splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash));
        // Past 6 s nothing else starts, so the timeout ended together with the immediate
        // hand-over.
        idle(6100);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The main screen, and the location screen's return: its pick shows in the row. */
    @Test
    public void mainScreenShowsStatusAndTheLocationPickedOnTheLocationScreen() {
        MainActivity main = launch();
        assertNotNull(main.getSupportActionBar());
        assertEquals(main.getString(R.string.tap_to_connect), main.statusText.getText().toString());
        assertEquals("Auto Select", main.countryNameText.getText().toString());

        main.findViewById(R.id.autoSelectLayout).performClick();
        // The location screen is started for a result, and its request intent is replayed when the
        // result is delivered.
        Intent location = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        // The pick as LocationActivity stores it (LocationActivityTest), then its result.
        prefs.edit().putString("5BEB1DD2", "DE").putString("3EF45B45", "Germany").apply();
        shadowOf(main).receiveResult(location, Activity.RESULT_OK, null);
        assertEquals("Germany", main.countryNameText.getText().toString());
        // The flag shown follows the stored country code DE.
        assertEquals(R.drawable.flag_de, shadowOf(main.countryFlag.getDrawable()).getCreatedFromResId());
    }

    /** Connect and disconnect through the button; once connected, the interstitial for the unactivated. */
    @Test
    public void buttonConnectsThenDisconnectsAfterTheDialog() {
        MainActivity main = launch();
        InterstitialAd ad = connectAd(main);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        TextView status = main.statusText;

        main.findViewById(R.id.buttonConnect).performClick();
        // runOneTask runs only the click's first posted step, so the in-progress text and colour
        // are seen before the connection completes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(main.getString(R.string.in_progress), status.getText().toString());
        assertEquals(main.getColor(R.color.statusTextInProgress), status.getCurrentTextColor());
        idle(0);
        // After idling, the service reports state 1 and a notification with id 114514 is posted;
        // after the disconnect, the state is 3 and that notification is gone.
        assertEquals(1, service.getState());
        assertNotNull(shadowOf(notifications).getNotification(114514));
        // The progress bar's last fill ends in onComplete: the button is back and the ad was shown.
        assertEquals(main.getString(R.string.connect), status.getText().toString());
        assertNotSame(ad, connectAd(main));

        idle(1000);
        // Disconnecting asks for confirmation first; the dialog's positive button confirms it.
        main.findViewById(R.id.buttonConnect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(3, service.getState());
        assertEquals(main.getString(R.string.reconnect), status.getText().toString());
        assertEquals(main.getColor(R.color.statusTextPositive), status.getCurrentTextColor());
        assertNull(shadowOf(notifications).getNotification(114514));
    }

    /** The rating prompt's day count: the prompt comes with a day's second connection; the activated see no ad. */
    @Test
    public void ratingPromptOnTheDaysSecondConnectionAndNoAdForTheActivated() {
        MainActivity main = launch();
        // With the flag set, the connect ad must stay cached, as the final assertSame checks.
        AppUtilsKt.setFlag(true);
        InterstitialAd ad = connectAd(main);
        SharedPreferences rate = main.getSharedPreferences("android_rate_pref_file", 0);
        // Each entry counts every RatingDialog shown so far, so the array is cumulative. For
        // example, 0, 1, 1, 1, 2 means one prompt on the second completion and one more on the
        // second completion after the install date moves back a day.
        long[] prompts = new long[5];
        for (int i = 0; i < 5; i++) {
            if (i == 3) {  // the next day
                rate.edit().putLong("android_rate_install_date", rate.getLong("android_rate_install_date", 0) - DateUtils.DAY_IN_MILLIS).apply();
            }
            // onComplete is called directly, as the last fill of the connect progress calls it.
            main.onComplete();
            prompts[i] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RatingDialog).count();
        }
        assertEquals("[0, 1, 1, 1, 2]", java.util.Arrays.toString(prompts));
        idle(0);
        assertSame(ad, connectAd(main));
    }

    /** The update popup: a version code above 20, once a day; without it, the setting auto-connects. */
    @Test
    public void updatePopupOnceADayAboveVersion20ElseAutoConnect() {
        // A value of 21 under this key passes the above-20 check, and connect-on-start is also
        // enabled.
        prefs.edit().putInt("C9D5318D", 21).putBoolean("connect_when_start_app", true).apply();
        // DateUtils reads Robolectric's clock, the app the real one: make them agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        launch();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup stores today's time when it shows.
        assertTrue(DateUtils.isToday(prefs.getLong("6688815B", 0)));
        // While the popup is up the service stays at -1, so the auto-connect hasn't run.
        assertEquals(-1, service.getState());
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());

        // On the same day no new popup appears, so the latest dialog is still the first one, and
        // the auto-connect now runs.
        launch();
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(1, service.getState());

        long yesterday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        prefs.edit().putInt("C9D5318D", 20).putLong("6688815B", yesterday).apply();
        launch();
        // With 20 and yesterday's date, launch leaves the stored date alone, which shows that no
        // popup was recorded.
        assertEquals(yesterday, prefs.getLong("6688815B", 0));
    }

    /** Restoring purchases: the loading dialog, then a second after the answer its toast. */
    @Test
    public void restorePurchasesAnswersASecondAfterTheQuery() throws Exception {
        MainActivity main = launch();
        drawer(main, R.id.restorePurchase);
        assertTrue(main.loadingDialog.isShowing());
        // The answer arrives a second after the query: at 900 ms there is no toast yet, and at
        // 1000 ms the dialog is cleared and the no-purchase toast shows.
        idle(900);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(100);
        assertNull(main.loadingDialog);
        assertEquals(main.getString(R.string.inapp_purchase_code_no_success), ShadowToast.getTextOfLatestToast());

        // With one test purchase available, the same query reports success.
        BillingClient.setTestPurchases(Collections.singletonList(purchase()));
        drawer(main, R.id.restorePurchase);
        idle(1000);
        assertEquals(main.getString(R.string.inapp_purchase_code_success), ShadowToast.getTextOfLatestToast());
    }

    /** A purchase reaches the observer and fails the signature check; the menu title follows. */
    @Test
    public void purchaseFailsTheSignatureCheckAndTheMenuTitleFollowsVipState() throws Exception {
        MainActivity main = launch();
        MenuItem pro = ((NavigationView) main.findViewById(R.id.navView)).getMenu().findItem(R.id.iapGeneral);
        AppUtilsKt.setFlag(true);
        // With vipState true and the flag set, the title carries one colour span and one bold
        // span.
        main.billingLifecycle.vipState.setValue(true);
        Spanned title = (Spanned) pro.getTitle();
        assertEquals(main.getString(R.string.all_yolo_ad_free_pro), title.toString());
        assertEquals(0xFFF7B500, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length(), StyleSpan.class)[0].getStyle());

        // Response code 0 is BillingClient's OK. The purchase fails the signature check, so the
        // flag and vipState turn false and the title reverts.
        main.billingLifecycle.billingClient.sendTestPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase()));
        idle(0);
        assertFalse(AppUtilsKt.isFlagSet());
        assertFalse(main.billingLifecycle.vipState.getValue());
        assertEquals(main.getString(R.string.all_yolo_pro_version), pro.getTitle().toString());
    }

    private static Purchase purchase() throws Exception {
        // The purchase's signature doesn't match the app's key, so the verifier rejects it.
        return new Purchase("{productId:'fast.secure.free.proxy.yolo.vpn.monthly',purchaseToken:'t',purchaseState:0}", "c2ln");
    }

    /** The feedback mail, then the names it gives the network. */
    @Test
    public void feedbackMailHoldsTheDeviceLinesAndTheNetworkName() {
        // This user id must appear in the feedback text.
        prefs.edit().putString("B92187F3", "u1").apply();
        MainActivity main = launch();
        // Under Robolectric's default network the line reads Mobile, and the operator name is
        // empty.
        assertEquals(main.getString(R.string.common_feed_back_text) + "\n\n\n\nCountry: US\nSystem Language: en"
                + "\nApp Name: VPN\nApp Version: 1.2.2\nUser Id: u1\nModel: Robolectric\nNetwork: Mobile"
                + "\nOperator Name: \nAndroid SDK: 35 (" + Build.VERSION.RELEASE + ")", feedback(main));

        // TelephonyManager's types: GPRS, UMTS, LTE, NR.
        int[] types = {1, 3, 13, 20};
        for (int i = 0; i < 4; i++) {
            shadowOf(main.getSystemService(TelephonyManager.class)).setNetworkType(types[i]);
            // Index i maps to (i + 2)G, so for example type 13 at index 2 must give 4G.
            assertTrue(feedback(main).contains("\nNetwork: " + (i + 2) + "G\n"));
        }
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Once the active network reports Wi-Fi transport, the line reads WiFi, whatever the
        // telephony type.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(feedback(main).contains("\nNetwork: WiFi\n"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network info, the network line is left empty.
        assertTrue(feedback(main).contains("\nNetwork: \n"));
    }

    private static String feedback(MainActivity main) {
        drawer(main, R.id.sendFeedback);
        // Each call starts a new chooser, and getNextStartedActivity removes the intent it
        // returns, so a call never reads an earlier mail.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = launch();
        int[] items = {R.id.filterActivity, R.id.shareApp, R.id.settings, R.id.iapGeneral};
        Class<?>[] screens = {ProxyFilterActivity.class, YoloShareActivity.class, YoloSettingsActivity.class, IapGeneralActivity.class};
        // items and screens are parallel arrays, so each drawer item must start the screen at the
        // same index.
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i].getName(), next(main));
        }
    }
}

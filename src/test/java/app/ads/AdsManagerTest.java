/*
 * Robolectric tests of the ad setup. They drive AdsManager and its InterstitialManager against the
 * local ConfigServer or an unreachable URL, reset the static ad state that persists between tests,
 * capture each impression result through an event sink, and drain the main looper so posted load
 * and show work runs before the asserts.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import ads.interstitial.ADS;
import ads.interstitial.AdConfig;
import ads.interstitial.AdEventSink;
import ads.interstitial.AdLoadCallback;
import ads.interstitial.AdState;
import ads.interstitial.InterstitialManager;
import app.prefs.KVHelper;
import app.server.replacement.ConfigServer;
import app.util.AppUtilsKt;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ads config and the interstitials; the rules of showing, the click caps and the load latch. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private Application app;
    private final List<ADS.ImpressionResult> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton first lets init bind fresh preferences, so counts stored by one
        // test don't reach the next.
        KVHelper.instance = null;
        KVHelper.init(app.getSharedPreferences("test", 0));
        // AdConfig and AdState are static, so the cached config and the load and show flags must
        // be reset by hand before each test.
        AdConfig.loaded = false;
        AdConfig.cache.clear();
        AdState.loadAllowed.set(true);
        AdState.showing.set(false);
        // Binding port 0 picks a free port, and closing the socket at once leaves both URLs
        // pointing where nothing listens, so a config fetch fails and the bundled asset is used.
        try (ServerSocket closed = new ServerSocket(0)) {
            ProxyHelper.primaryUrl = ProxyHelper.fallbackUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    private InterstitialManager loadedManager() {
        AdsManager adsManager = new AdsManager(app);
        InterstitialManager manager = (InterstitialManager) adsManager.adLoader;
        // The sink is swapped in before loadAds, so every result from this manager lands in
        // events.
        manager.eventSink = new AdEventSink() {
            @Override
            public void onAdResult(ADS.ImpressionResult result) {
                events.add(result);
            }
        };
        adsManager.loadAds();
        // Runs everything that loadAds posted to the main thread before the manager is handed
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void fetchedConfigFillsTheCacheAndLoadsOneAdPerLayoutElseTheAssetIsUsed() throws Exception {
        AdsManager adsManager;
        ConfigServer.start();
        try {
            // The URL is set after start so the request reaches this run's server, while the
            // fallback still points at the closed port.
            ProxyHelper.primaryUrl = ConfigServer.getUrl();
            // As the app builds it: its layouts are read at once, the fetched config comes later.
            adsManager = new AdsManager(app);
            // n2 is the last value parseConfig puts: true in the server's config, false in the asset.
            for (int i = 0; i < 200 && !Boolean.TRUE.equals(AdConfig.cache.get("n2")); i++) {
                // At most 200 passes of 50 ms, about 10 seconds; on timeout the loop falls through
                // and the asserts below report the failure.
                Thread.sleep(50);
            }
        } finally {
            ConfigServer.stop();
        }
        // Both layout names come from the fetched config, and below each one gets its own loaded
        // ad, keyed by that name.
        assertArrayEquals(new String[] {"connect_1", "connect_2"}, (String[]) AdConfig.cache.get("layout"));
        adsManager.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialManager manager = (InterstitialManager) adsManager.adLoader;
        assertEquals("server/connect_1_fresh", manager.ads.get("connect_1").getAdUnitId());
        assertEquals("server/connect_2_fresh", manager.ads.get("connect_2").getAdUnitId());

        // The next start, with the server stopped, runs on the bundled asset's config.
        AdConfig.loaded = false;
        // Clearing the cache and the loaded flag makes the next manager read its config again, now
        // from the asset, because the server is stopped and nothing listens at its old port.
        AdConfig.cache.clear();
        AdState.loadAllowed.set(true);
        manager = loadedManager();
        assertEquals("placeholder/connect_1_fresh", manager.ads.get("connect_1").getAdUnitId());
        assertEquals("placeholder/connect_2_fresh", manager.ads.get("connect_2").getAdUnitId());
    }

    @Test
    public void showsTheFirstLoadedLayoutAndNoSecondWhileOneIsShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        InterstitialManager manager = loadedManager();
        InterstitialAd first = manager.ads.get("connect_1");
        InterstitialAd second = manager.ads.get("connect_2");

        manager.showAd(activity);
        // Runs only the first posted task, so the second showAd arrives while the first ad still
        // counts as showing.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(AdState.showing.get());
        manager.showAd(activity);
        // Draining the rest finishes the first show: exactly two events result, and showing is
        // cleared at the end.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ADS.ImpressionResult.SHOWN, ADS.ImpressionResult.NORMAL), events);
        assertFalse(AdState.showing.get());
        // The layout that wasn't shown keeps its ad, while the shown one is replaced by a new
        // load.
        assertSame(second, manager.ads.get("connect_2"));
        assertNotNull(manager.ads.get("connect_1"));
        assertNotSame(first, manager.ads.get("connect_1"));
    }

    @Test
    public void eachClickCountsOnceUntilTheDailyCapClosesTheGate() {
        ((KVHelper) KVHelper.get()).preferences.edit()
                .putString("0AB95E6F", "{\"connect_ads_data_6_21\":2}")
                .putString("splash_ads_data_6_21", "{\"date\":\"2000-01-01\",\"clickNum\":9}").apply();
        // The seeds above store 2 under the connect key in one entry and an old day's count of 9
        // for the splash key.
        InterstitialManager manager = loadedManager();

        manager.ads.get("connect_1").getFullScreenContentCallback().onAdClicked();
        // One click leaves the connect key under its limit, and the second click reaches it,
        // matching the 2 seeded for that key.
        assertTrue(AppUtilsKt.isUnderLimit("connect_ads_data_6_21"));
        manager.ads.get("connect_2").getFullScreenContentCallback().onAdClicked();
        assertFalse(AppUtilsKt.isUnderLimit("connect_ads_data_6_21"));
        assertEquals(Arrays.asList(ADS.ImpressionResult.CLICKED, ADS.ImpressionResult.CLICKED), events);
        // Another day's clicks don't count; a key the config doesn't cap gets 3 a day.
        assertTrue(AppUtilsKt.isUnderLimit("splash_ads_data_6_21"));
        // The old count of 9 is ignored: two increments stay under the limit, and the third
        // reaches the cap of 3.
        AppUtilsKt.incrementCount("splash_ads_data_6_21");
        AppUtilsKt.incrementCount("splash_ads_data_6_21");
        assertTrue(AppUtilsKt.isUnderLimit("splash_ads_data_6_21"));
        AppUtilsKt.incrementCount("splash_ads_data_6_21");
        assertFalse(AppUtilsKt.isUnderLimit("splash_ads_data_6_21"));
    }

    @Test
    public void aFailedLoadReleasesTheLoadLatch() {
        CountDownLatch latch = new CountDownLatch(1);
        List<InterstitialAd> loaded = new ArrayList<>();
        // A failed load still counts the latch down and hands the consumer a null, so whatever
        // waits on the latch is released.
        new AdLoadCallback(latch, loaded::add).onAdFailedToLoad(new LoadAdError(3, "No fill"));
        assertEquals(0, latch.getCount());
        assertEquals(1, loaded.size());
        assertNull(loaded.get(0));
    }
}

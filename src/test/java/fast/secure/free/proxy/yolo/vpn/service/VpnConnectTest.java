/*
 * Robolectric tests of YoloVpnService, driven two ways. One is directly through onStartCommand,
 * with the protocol name as the intent action. The other is through ProxyManagerImpl, whose toggle
 * connects and, after a confirm dialog, disconnects. The tests check the reported status codes,
 * the stored protocol and server, the notification and the auto-disconnect work. setUp rebuilds
 * the preference store and the protocol, proxy-state and validator singletons, then routes every
 * bind to the one service it starts, so the managers and the assertions share that instance.
 */
package fast.secure.free.proxy.yolo.vpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.InitializationProvider;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;
import com.fast.secure.free.facade.util.AutoDisconnectManager;
import com.fast.secure.free.trojan.TrojanProtocol;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.config.model.AppSettings;
import app.model.ValidatorRegistry;
import app.prefs.KVHelper;
import app.proxy.task.ProxyState;
import app.server.model.ServerInfo;
import app.server.select.Tuple;
import app.server.service.ServiceLifecycle;
import app.util.AppUtilsKt;
import app.vpn.VpnSetup;
import app.vpn.service.AnimationCallback;
import app.vpn.service.ProtocolManager;
import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.utils.LocationValidator;
import fast.secure.free.proxy.yolo.vpn.utils.NetworkValidator;

/** Connect and disconnect: the manager, the VPN service, its protocols and their engines. */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {
    private Application app;
    /**
     * These are the preferences behind the freshly initialised KVHelper, so the test writes and
     * reads the same values the service does.
     */
    private SharedPreferences prefs;
    private YoloVpnService service;
    private NotificationManager notifications;
    /**
     * Holds every status code the service reports, in order, through the listener added in setUp.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test: a fresh store, engines and state for each.
        KVHelper.instance = null;
        KVHelper.init(app.getSharedPreferences("test", 0));
        prefs = ((KVHelper) KVHelper.get()).preferences;
        // Seeds a one-city list with a count of 5 so every test has a server to pick; tests that
        // need other lists overwrite it.
        prefs.edit().putString("3963287D", "[" + city("ny", 5) + "]").apply();
        ProtocolManager.instance = null;
        ProxyState.instance = null;
        ValidatorRegistry.instance.providers.clear();
        ValidatorRegistry.instance.instances.clear();
        // The notification opens the launcher activity, which the splash screen declares.
        ComponentName launcher = new ComponentName(app, "Launcher");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        // Robolectric's package manager resolves a MAIN/LAUNCHER intent only to a known activity
        // that carries that filter, so both calls are needed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        service = Robolectric.setupService(YoloVpnService.class);
        service.addStatusListener((status, message) -> statuses.add(status));
        // From here on, Robolectric hands this binder to any bindService for the service's
        // component, so managers built later bind to this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YoloVpnService.class),
                service.onBind(new Intent("com.fast.secure.free.base.2AB86BEB")));
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void eachDeclaredProtocolConnectsAndStopsOnItsBroadcast() {
        // The port 8443 written here is what VpnSetup.server.remotePort must show once protocol
        // "3" has started.
        prefs.edit().putString("5D0B1290", "{\"p\":8443,\"ssl\":{\"s\":\"example.org\"}}").apply();
        for (String protocol : new String[]{"1", "2", "3"}) {
            statuses.clear();
            service.onStartCommand(new Intent(protocol), 0, 1);
            assertEquals(protocol, prefs.getString("CBBBFFE3", ""));
            // Only protocol "3" takes this extra step: the check for 0 then 1 below comes after
            // its connection test has been made to report success by hand.
            if (protocol.equals("3")) {
                // No tunnel can be built on this host; the trojan engine got its profile, and its
                // connection test reports.
                assertEquals(8443, VpnSetup.server.remotePort);
                ((TrojanProtocol) ProtocolManager.instance.protocols.get("3")).onResult("www.google.com", true, 42, "HTTP 200");
            }
            assertEquals(Arrays.asList(0, 1), statuses);
            assertNotNull(shadowOf(notifications).getNotification(114514));

            // The stop action is the protocol appended to a fixed prefix. setPackage confines
            // delivery to this app, and the idle runs the receiver, since Robolectric delivers
            // broadcasts on the main looper.
            app.sendBroadcast(new Intent("com.fast.secure.free.base.8CA5451F" + protocol).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, (int) statuses.get(statuses.size() - 1));
            assertNull(shadowOf(notifications).getNotification(114514));
        }
    }

    @Test
    public void serverAndProtocolFallbacks() {
        // The pick is too busy (more than 300): the first listed city.
        prefs.edit().putString("3963287D", "[" + city("la", 5) + "," + city("ny", 301) + "]").putString("E2926EA6", "ny").apply();
        service.onStartCommand(new Intent("2"), 0, 1);
        assertEquals("la", lastServer().getCityCode());
        assertEquals("2", prefs.getString("CBBBFFE3", ""));
        // An unsupported protocol: the first enabled one.
        service.onStartCommand(new Intent("9"), 0, 1);
        assertEquals("1", prefs.getString("CBBBFFE3", ""));
        // VIP, the pick is missing: the first VIP server.
        AppUtilsKt.setFlag(true);
        // With the flag set, the list read is the second one written here, not the one holding la
        // and ny.
        prefs.edit().putInt("F3CA993F", 3).putString("ECB186A1", "[" + city("vip", 5) + "]").apply();
        service.onStartCommand(new Intent("2"), 0, 1);
        assertEquals("vip", lastServer().getCityCode());
        // Nothing listed at all: a random server with the default credentials, which force "1".
        AppUtilsKt.setFlag(false);
        prefs.edit().remove("3963287D").apply();
        // Once the city list is removed and the URL points at the loopback address, the service
        // builds its default server, and the requested "2" gives way to "1".
        AppSettings.getInstance().url = "127.0.0.1";
        service.onStartCommand(new Intent("2"), 0, 1);
        assertEquals("1", prefs.getString("CBBBFFE3", ""));
        assertEquals("default_city", lastServer().getCityCode());
    }

    @Test
    public void buttonConnectsThenOffersTheDisconnect() {
        // A null prepare result makes VpnService.prepare report that permission is already
        // granted, so connecting needs no consent activity.
        ShadowVpnService.setPrepareResult(null);
        // WorkManager starts from its manifest entry, as on a device (for the auto-disconnect).
        Robolectric.setupContentProvider(InitializationProvider.class, "fast.secure.free.proxy.yolo.vpn.androidx-startup");
        Screen screen = new Screen();
        ProxyManagerImpl manager = manager(screen);

        manager.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getState());
        assertEquals("1", prefs.getString("CBBBFFE3", ""));
        assertTrue(screen.calls.containsAll(Arrays.asList("connecting", "end")));
        assertNotNull(shadowOf(notifications).getNotification(114514));
        // A non-null workId shows the auto-disconnect work was scheduled on connect; it is cleared
        // again on disconnect.
        assertNotNull(AutoDisconnectManager.workId);

        // The manager ignores a second toggle within one second, as rateLimitIsPerManager shows,
        // so the clock is moved past that window first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manager.toggle();
        // Toggling while connected opens a dialog, and its positive button confirms the
        // disconnect.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.getState());
        assertTrue(screen.calls.contains("finish 2"));
        assertNull(shadowOf(notifications).getNotification(114514));
        assertNull(AutoDisconnectManager.workId);
    }

    @Test
    public void startThatNeverConnectsIsRetriedOnceOnTheNextProtocol() {
        ShadowVpnService.setPrepareResult(null);
        List<String> starts = new ArrayList<>();
        // Engines whose every start ends without connecting.
        for (String protocol : new String[]{"1", "2"}) {
            // Each engine is a dynamic proxy of ServiceLifecycle. On onStartCommand it records its
            // protocol and reports 0 and then 3 at once, so no start ever connects.
            ProtocolManager.instance.protocols.put(protocol, (ServiceLifecycle) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ServiceLifecycle.class}, (engine, method, args) -> {
                        if (method.getName().equals("onStartCommand")) {
                            starts.add(protocol);
                            service.setStatusCode(0);
                            service.setStatusCode(3);
                        }
                        // Methods returning int get 2, which is Service.START_NOT_STICKY; all
                        // others get null.
                        return method.getReturnType() == int.class ? 2 : null;
                    }));
        }
        Screen screen = new Screen();
        ProxyManagerImpl manager = manager(screen);

        manager.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed "1" is retried once on "2" and not again, and the screen gets
        // finishProgress(3).
        assertEquals(Arrays.asList("1", "2"), starts);
        assertTrue(screen.calls.contains("finish 3"));
        // The key written after the failures goes away as soon as the service reports 1, and
        // protocolAlgorithm has meanwhile moved on to "3".
        assertTrue(prefs.contains("8BD41339"));
        assertEquals("3", manager.protocolAlgorithm.get());

        service.setStatusCode(1);
        assertFalse(prefs.contains("8BD41339"));
    }

    @Test
    public void rateLimitIsPerManager() {
        Screen first = new Screen(), second = new Screen();
        ProxyManagerImpl firstManager = manager(first), secondManager = manager(second);

        firstManager.toggle();
        firstManager.toggle();
        secondManager.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        // The first manager's repeated toggle is dropped, yet the second manager's toggle, made
        // just as soon, is not.
        assertEquals(Collections.singletonList("connecting"), first.calls);
        assertEquals(Collections.singletonList("connecting"), second.calls);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        firstManager.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connecting", "connecting"), first.calls);
    }

    /** The manager as MainActivity builds it, bound to the service. */
    private ProxyManagerImpl manager(Screen screen) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompatActivity requires an AppCompat theme when
        // it is created.
        controller.get().setTheme(R.style.AppTheme);
        ProxyManagerImpl.ProxyConfig config = new ProxyManagerImpl.ProxyConfig(controller.setup().get());
        config.serviceClass = YoloVpnService.class;
        config.listener = screen;
        // Each validator goes in as a Tuple of its class and a null second element.
        config.validators.add(new Tuple(LocationValidator.class, null));
        config.validators.add(new Tuple(NetworkValidator.class, null));
        ProxyManagerImpl manager = new ProxyManagerImpl(config);
        // Advances the main looper 200 ms so that work the manager posts while being built has run
        // before a test toggles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return manager;
    }

    private ServerInfo lastServer() {
        return new ServerInfo().fromJSON(prefs.getString("EA1E8705", ""));
    }

    private static String city(String code, int count) {
        // The code is used as both ci and sid, and c is the count that serverAndProtocolFallbacks
        // compares with 300.
        return "{\"i\":\"127.0.0.1\",\"co\":\"US\",\"con\":\"United States\",\"ci\":\"" + code
                + "\",\"sid\":\"" + code + "\",\"c\":" + count + "}";
    }

    /** The main screen's side of the manager. */
    static class Screen implements AnimationCallback {
        /**
         * Only onConnecting, onAnimationEnd and finishProgress with its state are recorded, as
         * strings in call order; the other callbacks do nothing.
         */
        final List<String> calls = new ArrayList<>();

        public void onAnimationEnd() { calls.add("end"); }
        public void onCancel() {}
        public void onShowAdWithDim() {}
        public void onRepeat() {}
        public void onStart() {}
        public void finishProgress(int state) { calls.add("finish " + state); }
        public void updateSelectedLocation() {}
        public void onConnecting() { calls.add("connecting"); }
    }
}

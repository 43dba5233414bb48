/*
 * Tests three screens reached from the drawer on a bare Application, so YoloApplication's startup
 * never runs. setUp binds KVHelper to a fresh test preferences file. The filter test installs fake
 * launcher apps in the shadow package manager and runs the screen's AsyncTask on its own thread,
 * as on a device. The settings test reads the switches back from AppPreferences and follows the
 * about entry. The share test reads the chooser intent that the screen starts during creation.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.locale.LocaleUtils;
import app.prefs.KVHelper;
import app.util.AppPreferences;
import fast.secure.free.proxy.yolo.vpn.R;

/** The drawer's screens: app filter, settings and about, share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // KVHelper.instance is static and survives between tests, so it is reset before init runs
        // on this test's preferences.
        KVHelper.instance = null;
        KVHelper.init(app.getSharedPreferences("test", 0));
    }

    /** Launcher apps asking for INTERNET are listed; a tap bypasses one for the VPN. */
    @Test
    public void appFilterMovesTappedAppToBypassSet() throws InterruptedException {
        // Only the browser requests INTERNET and the notes app requests nothing, so exactly one
        // app should be listed.
        installLauncherApp("com.example.browser", "Browser", "android.permission.INTERNET");
        installLauncherApp("com.example.notes", "Notes");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected into this list instead of running, so the test decides which
        // thread runs it and when.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        // The task runs on a worker thread once the screen is set up, as it does on a device; the
        // adapters' lists change only when the main thread runs.
        ProxyFilterActivity activity = Robolectric.buildActivity(ProxyFilterActivity.class).setup().get();
        // Running the work on a separate thread and joining it finishes the background part first.
        // The results it posts wait on the main looper.
        Thread worker = new Thread(() -> background.forEach(Runnable::run));
        worker.start();
        worker.join();
        GridView proxied = activity.findViewById(R.id.proxied_list);
        // The count is still zero because the posted results haven't run; idle on the main looper
        // applies them.
        assertEquals(0, proxied.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, proxied.getAdapter().getCount());
        assertEquals("1 Apps", ((TextView) activity.findViewById(R.id.proxied_count)).getText().toString());

        // Tapping the only proxied app moves it to the bypass grid, updates both counters, and
        // stores its package in LocaleUtils' disallowed apps.
        proxied.performItemClick(null, 0, 0);
        assertEquals(0, proxied.getAdapter().getCount());
        assertEquals(1, ((GridView) activity.findViewById(R.id.bypass_list)).getAdapter().getCount());
        assertEquals("1 Apps", ((TextView) activity.findViewById(R.id.bypassed_count)).getText().toString());
        assertEquals(Collections.singletonList("com.example.browser"), LocaleUtils.getDisallowedApps());
    }

    /** The switches write what the app reads; the about entry opens name and version. */
    @Test
    public void settingsSwitchesAreReadBackAndAboutShowsVersion() {
        YoloSettingsActivity settings = Robolectric.buildActivity(YoloSettingsActivity.class).setup().get();
        // Each click flips a switch from its starting state: connect-on-start ends true and
        // notifications end false.
        settings.findViewById(R.id.switch_connect_when_start).performClick();
        settings.findViewById(R.id.switch_notification).performClick();
        assertTrue(AppPreferences.Holder.INSTANCE.getPreferences().getBoolean("connect_when_start_app", false));
        assertFalse(AppPreferences.Holder.INSTANCE.getPreferences().getBoolean("open_notification", true));

        settings.findViewById(R.id.about_us).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(YoloAboutUsActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed to build the about screen, which shows the app's version
        // name.
        YoloAboutUsActivity about = Robolectric.buildActivity(YoloAboutUsActivity.class, next).setup().get();
        assertEquals("Version 1.2.2", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    /** The share screen hands the store link to an ACTION_SEND chooser and closes. */
    @Test
    public void shareScreenSendsStoreLink() {
        YoloShareActivity share = Robolectric.buildActivity(YoloShareActivity.class).setup().get();
        // The share screen starts the chooser during setup and then finishes itself.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=fast.secure.free.proxy.yolo.vpn"));
        assertTrue(share.isFinishing());
    }

    /**
     * Installs a package with the given requested permissions and registers a launcher ResolveInfo
     * for it. The label comes from nonLocalizedLabel. The activity shares the package's
     * ApplicationInfo object, so the package entry and the resolver entry agree.
     */
    private void installLauncherApp(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = label;
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }
}

/*
 * Checks what the real YoloApplication sets up at start: a first-run timestamp in AppConfig,
 * AppSettings filled from ProxyHelper's default list and key, and a ForegroundTracker that follows
 * activity lifecycles. The tracker part first queries the facade provider so Robolectric creates
 * it. It then moves a plain Activity through resume, pause and stop and reads the tracker's flag
 * and pause time.
 */
package fast.secure.free.proxy.yolo.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.model.AppSettings;
import app.prefs.settings.AppConfig;
import app.vpn.service.ForegroundTracker;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

/** The real application starts: store open with its first-run time, settings set, tracker registered. */
@RunWith(RobolectricTestRunner.class)
public class YoloApplicationTest {

    @Test
    public void appStartsWithStoreSettingsAndForegroundTracker() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof YoloApplication);
        assertTrue(AppConfig.getTimestamp() > 0);
        assertEquals(ProxyHelper.defaultList(), AppSettings.getInstance().url);
        assertEquals(ProxyHelper.getEncryptKey(), AppSettings.getInstance().encryptKey);

        // Robolectric creates a manifest provider on its first use, not at start as Android does.
        app.getContentResolver().getType(Uri.parse("content://fast.secure.free.proxy.yolo.vpn.facade-initializer"));
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        // The flag is cleared first, so a later true can only come from this activity's pause or
        // stop.
        tracker.pendingResume.set(false);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A resumed activity leaves the flag false.
        assertFalse(tracker.pendingResume.get());
        activity.pause().stop();
        assertTrue(tracker.pendingResume.get());
        // Robolectric's clock doesn't advance by itself between the stop and this read, so
        // pausedAt must equal the current simulated time.
        assertEquals(SystemClock.elapsedRealtime(), tracker.pausedAt);
    }
}

/*
 * Counts started activities through the Application lifecycle callbacks. When the count falls to
 * zero, it stamps the time and raises pendingResume; code on the resume side reads pausedAt and
 * clears the flag to measure time away. It gets callbacks only once registered with the
 * Application, and only the started and stopped callbacks act.
 */
package app.vpn.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records when the app goes to the background (no started activity left), so that the next
 * resume can tell how long it was away.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * One shared instance, so the registered callbacks and the readers see the same state.
     */
    private static final ForegroundTracker INSTANCE = new ForegroundTracker();

    /** Set when the app went to the background; the first resume after it consumes it. */
    public final AtomicBoolean pendingResume = new AtomicBoolean(false);
    /** SystemClock.elapsedRealtime() when the app went to the background. */
    public volatile long pausedAt;
    private int started;

    public static ForegroundTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is clamped at zero so that a stop with no counted start can't leave it
        // negative. For example, two started screens give 2, and only the second stop records the
        // time.
        if (--started <= 0) {
            started = 0;
            pausedAt = SystemClock.elapsedRealtime();
            pendingResume.set(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

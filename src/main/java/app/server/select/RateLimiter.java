/*
 * Keeps one timestamp per key in a static map.
 */
package app.server.select;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports whether a key was already seen within the last second.
 */
public final class RateLimiter {
    public static final Map<String, Long> lastCallTimes = new HashMap<>();

    public static boolean isRateLimited(String key) {
        long cooldown = Math.max(1000, 1000);
        long now = SystemClock.elapsedRealtime();
        Long lastTime = lastCallTimes.get(key);

        // elapsedRealtime ignores wall-clock changes, and a limited call keeps the old stamp:
        // calls at 0, 600 and 1200 ms give false, true, false.
        boolean limited = lastTime != null && (now - lastTime) < cooldown;
        if (!limited) {
            lastCallTimes.put(key, now);
        }

        return limited;
    }
}

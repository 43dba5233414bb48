package ads.interstitial;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * These are process-wide flags shared by every manager; they start as load allowed and not
 * showing.
 */
public final class AdState {

    public static AtomicBoolean loadAllowed = new AtomicBoolean(true);

    public static AtomicBoolean showing = new AtomicBoolean(false);

    public static void setLoadAllowed(boolean isAllow){
        // only changes the flag when it currently holds the opposite value
        loadAllowed.compareAndSet(!isAllow, isAllow);
    }
}

/*
 * Adapts a load callback to AdLoadListener. Either outcome counts down the given latch and passes
 * the listener the ad or null, and a successful load also switches AdState.loadAllowed from true
 * to false.
 */
package ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.CountDownLatch;

public class AdLoadCallback extends InterstitialAdLoadCallback {

    public AdLoadListener listener;

    public CountDownLatch latch;

    public AdLoadCallback(CountDownLatch latch, AdLoadListener listener) {
        this.latch = latch;
        this.listener = listener;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The latch is counted down before the listener runs, so a waiter resumes whether or not
        // the load worked.
        latch.countDown();
        loadAdError.getMessage();
        listener.onLoaded(null);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        latch.countDown();
        listener.onLoaded(ad);
        ad.getAdUnitId();
        AdState.loadAllowed.compareAndSet(true, false);
    }
}

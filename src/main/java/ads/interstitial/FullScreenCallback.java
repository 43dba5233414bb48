/*
 * Turns full-screen events of a shown interstitial into sink results and keeps the showing flags
 * in AdState and AdsManager in step. Showing turns on when content appears and off on dismissal or
 * show failure. Only those two events reach closeListener, with 1 and 0, which InterstitialManager
 * uses to empty the layout's slot.
 */
package ads.interstitial;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdsManager;

import app.util.AppUtilsKt;

public class FullScreenCallback extends FullScreenContentCallback {

    public AdEventSink eventSink;

    public AdResultListener closeListener;

    public FullScreenCallback(AdEventSink eventSink,
                              AdResultListener closeListener) {
        this.eventSink = eventSink;
        this.closeListener = closeListener;
    }

    @Override
    public void onAdClicked() {
        eventSink.onAdResult(ADS.ImpressionResult.CLICKED);
        AppUtilsKt.incrementCount("connect_ads_data_6_21");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AdState.showing.compareAndSet(true, false);
        System.currentTimeMillis();
        eventSink.onAdResult(ADS.ImpressionResult.NORMAL);
        AdsManager.adShowing.set(false);
        // 1: dismissed normally
        closeListener.onAdResult(1);
    }

    /**
     * The listener runs before the showing flag is cleared, so code it triggers still sees an ad
     * as showing.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // 0: failed to show
        closeListener.onAdResult(0);
        AdState.showing.compareAndSet(true, false);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        eventSink.onAdResult(ADS.ImpressionResult.SHOWN);
        AdsManager.adShowing.set(true);
        AdState.showing.compareAndSet(false, true);
    }

}

/*
 * Receives a finished interstitial load: the ad, or null on failure.
 */
package ads.interstitial;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface AdLoadListener {
    void onLoaded(InterstitialAd ad);
}

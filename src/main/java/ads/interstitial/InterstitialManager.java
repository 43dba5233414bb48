/*
 * Keeps at most one loaded interstitial per layout name from the config's "layout" list, in a map
 * that showAd reads and load callbacks fill. loadAd picks the plain or fresh ad unit id and
 * requests an ad; on success it attaches a FullScreenCallback and then stores the ad. showAd shows
 * the first stored ad in list order. Closing an ad empties its slot, and a normal dismissal
 * refills the empty slots when c4 is true. AdState's showing and loadAllowed flags coordinate
 * these steps.
 */
package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.locale.LocaleUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Loads and shows interstitial ads for the configured layouts.
 */
public class InterstitialManager implements AdDisplay {

    public Context context;

    public AdEventSink eventSink;

    public AdConfigSource configSource;

    public Map<String, InterstitialAd> ads = new HashMap<>();

    public String[] layoutIds;

    /**
     * Set once from LocaleUtils.isFreshInstall; when true, loadAd looks up the "fresh_"-prefixed
     * unit keys.
     */
    public boolean useFreshIds;

    public CountDownLatch latch;

    public InterstitialManager(Context context, AdEventSink eventSink, AdConfigSource configSource) {
        this.context = context;
        this.eventSink = eventSink;
        this.configSource = configSource;
        this.layoutIds = (String[]) configSource.getValue("layout");
        useFreshIds = LocaleUtils.isFreshInstall(context);
    }

    /**
     * show an ad if have.
     *
     * @param activity activity to show ad attached to.
     */
    public void showAd(final Activity activity) {
        // Skips while another ad is on screen; FullScreenCallback clears this flag on dismissal or
        // show failure.
        if (AdState.showing.get()) {
            return;
        }
        boolean showSuccessful = false;
        // Layouts are tried in config order, so with layouts [a, b] both loaded, a's ad is shown.
        for (String layoutId : layoutIds) {
            InterstitialAd ad = ads.get(layoutId);
            if (ad == null) {
                continue;
            }
            ad.getAdUnitId();
            ad.show(activity);
            showSuccessful = true;
            AdState.setLoadAllowed(true);
            break;
        }
        if (!showSuccessful) {
            eventSink.onAdResult(ADS.ImpressionResult.NONE_AD);
        }
    }

    /**
     * Registers the full-screen callback on a loaded ad and stores the ad.
     *
     * @param layoutId  layout name the ad belongs to
     * @param ad     original interstitial ad object
     */
    private void setFullScreenCallback(final String layoutId, final InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenCallback(eventSink, new AdResultListener() {
            @Override
            public void onAdResult(int adResult) {
                // Both results empty the slot, so a closed or failed ad object is dropped from the
                // map.
                ads.put(layoutId, null);
                // 1: the ad was dismissed normally
                if (adResult != 1) {
                    return;
                }
                if ((boolean) configSource.getValue("c4")) {
                    for (String id : layoutIds) {
                        // remain ads need to be requested again
                        if (ads.get(id) == null) {
                            loadAd(context, id);
                        }
                    }
                }
            }
        }));
        ads.put(layoutId, ad);
    }

    /**
     * Also true when the layout list is empty.
     */
    public boolean noAdsLoaded() {
        for (String id : layoutIds) {
            if (!(ads.get(id) == null)) {
                return false;
            }
        }
        return true;
    }

    public final void loadAd(Context context, final String layoutId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId;
        if (useFreshIds) {
            adUnitId = (String) configSource.getValue(AdConfig.freshPrefix + layoutId);
        } else {
            adUnitId = (String) configSource.getValue(layoutId);
        }
        // An empty or missing unit id skips the request, so that layout stays empty and no
        // callback fires.
        if(TextUtils.isEmpty(adUnitId)) return;
        try {
            InterstitialAd.load(context, adUnitId, adRequest, new AdLoadCallback(latch, new AdLoadListener() {
                @Override
                public void onLoaded(InterstitialAd ad) {
                    if (ad == null) {
                        ads.put(layoutId, null);
                        // reach the last one
                        boolean isLastId = Arrays.asList(layoutIds).
                            indexOf(layoutId) == layoutIds.length - 1;
                        if (isLastId) {
                            AdState.loadAllowed.compareAndSet(false, true);
                            eventSink.onAdResult(ADS.ImpressionResult.NONE_AD);
                        } else {
                            // For an earlier layout, loading is disallowed only when some other
                            // layout already holds an ad.
                            if (!noAdsLoaded()) {
                                AdState.setLoadAllowed(false);
                            }
                        }
                    } else {
                        setFullScreenCallback(layoutId, ad);
                    }
                }
            }));
        } catch (SecurityException e) {
           // ignored
        }

    }

}

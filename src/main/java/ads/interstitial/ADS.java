/*
 * Lists the outcomes of an interstitial that AdEventSink listeners receive.
 */
package ads.interstitial;

public final class ADS {

    /**
     * CLICKED on a click, SHOWN once on screen, NORMAL on dismiss, NONE_AD when no ad was there.
     */
    public enum ImpressionResult {
        CLICKED, NORMAL, SHOWN, NONE_AD
    }
}

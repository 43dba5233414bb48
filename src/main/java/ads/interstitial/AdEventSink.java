/*
 * Passes one impression outcome per call; implementers override only what they need.
 */
package ads.interstitial;

/**
 * Hears what became of an interstitial; by default nothing is done.
 */
public interface AdEventSink {
    default void onAdResult(ADS.ImpressionResult result) {
    }
}

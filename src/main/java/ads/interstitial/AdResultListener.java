/*
 * Receives an integer outcome; callers here pass 1 for dismissal, 0 for show failure.
 */
package ads.interstitial;

public interface AdResultListener{
    void onAdResult(int adResult);
}

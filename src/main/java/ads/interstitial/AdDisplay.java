package ads.interstitial;

/**
 * Shows interstitial ads; every user casts it to InterstitialManager.
 */
public interface AdDisplay {
}

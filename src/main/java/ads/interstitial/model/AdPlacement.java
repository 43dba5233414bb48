package ads.interstitial.model;

/**
 * Ad unit ids of a placement and whether it is enabled.
 */
public class AdPlacement {

    /**
     * Mirrors a place entry: an id, a fresh id and an enabled flag.
     */
    public String freshPlacementId;

    public String placementId;

    public boolean enabled;
}

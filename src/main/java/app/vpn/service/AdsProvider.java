/*
 * One operation for any class that can load ads; each implementer decides how.
 */
package app.vpn.service;

public interface AdsProvider {
    void loadAds();
}

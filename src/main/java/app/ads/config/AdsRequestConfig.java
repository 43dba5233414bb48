/*
 * Request settings for the ad config call, plus the URL path that ConfigFetcher appends to the
 * base URL.
 */
package app.ads.config;

import net.params.BaseParams;

public class AdsRequestConfig extends BaseParams<AdsRequestConfig> {
    public String path;
}

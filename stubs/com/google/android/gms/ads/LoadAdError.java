/* Stand-in for the Google Mobile Ads SDK, which can't be had here: the error of a failed load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

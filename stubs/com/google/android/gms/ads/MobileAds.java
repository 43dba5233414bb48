/* Stand-in for the Google Mobile Ads SDK, which can't be had here: initialize does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}

/* Stand-in for the Google Play Billing Library 4.x, which can't be had here: the activity that
 * would run the purchase screen (started with extra BUY_INTENT) just finishes at once. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

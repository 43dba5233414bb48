/* Stand-in for the Google Play Billing Library 4.x, which can't be had here: listener interface. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

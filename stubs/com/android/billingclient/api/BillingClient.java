/* Stand-in for the Google Play Billing Library 4.x, which can't be had here. It answers UNPAID:
 * connecting succeeds, queries answer OK with no purchases and no SKU details unless a test set
 * them through the test hooks below, and a billing flow ends without a purchase (USER_CANCELED).
 * Every answer is delivered on the main thread. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static volatile List<Purchase> testPurchases = Collections.emptyList();
    private static volatile List<SkuDetails> testSkuDetails = Collections.emptyList();

    /** Test hook, called only by tests: the purchases queryPurchasesAsync answers with (null = none). */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(purchases);
    }

    /** Test hook, called only by tests: the details querySkuDetailsAsync answers with (null = none). */
    public static void setTestSkuDetails(List<SkuDetails> skuDetails) {
        testSkuDetails = skuDetails == null ? Collections.<SkuDetails>emptyList() : new ArrayList<>(skuDetails);
    }

    /** Test hook, called only by tests: back to the unpaid state (no purchases, no details). */
    public static void clearTestData() {
        testPurchases = Collections.emptyList();
        testSkuDetails = Collections.emptyList();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    /** Test hook, called only by tests: reports onPurchasesUpdated to this client's listener on the main thread. */
    public abstract void sendTestPurchasesUpdated(BillingResult result, List<Purchase> purchases);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StandInClient(listener);
        }
    }

    private static final class StandInClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean ready;

        StandInClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        private static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            ready = true;
            mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
            final List<SkuDetails> details = new ArrayList<>(testSkuDetails);
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
            final List<Purchase> purchases = new ArrayList<>(testPurchases);
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        @Override
        public void sendTestPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
            final List<Purchase> copy = purchases == null ? null : new ArrayList<>(purchases);
            mainHandler.post(() -> listener.onPurchasesUpdated(billingResult, copy));
        }
    }
}

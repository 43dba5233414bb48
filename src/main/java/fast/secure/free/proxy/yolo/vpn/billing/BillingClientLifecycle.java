/*
 * Connects to Google Play Billing, loads the three subscription SKUs and the user's subscriptions,
 * and publishes them through LiveData fields that screens observe. One shared instance comes from
 * getInstance and is tied to a lifecycle. create builds the client and starts the connection;
 * onBillingSetupFinished then issues the SKU and purchase queries, and their callbacks post the
 * results. Purchases found by query are kept only when their account id matches the id from
 * AppConfig, while purchases reported to onPurchasesUpdated are posted as they arrive.
 */
package fast.secure.free.proxy.yolo.vpn.billing;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.prefs.settings.AppConfig;
import app.util.AppUtilsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A wrap for the {@link BillingClient} that makes request for SKU details, book keeps SKU details
 * and purchases and exposes them to the rest of the App via LiveData objects.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener {
    private static final String TAG = "BillingClientLifecycle";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile BillingClientLifecycle instance;

    /**
     * The purchase event is observable. Only one observer will be notified.
     */
    public SingleLiveEvent<List<Purchase>> purchaseEvent = new SingleLiveEvent<>();
    /**
     * Starts at NIL and is moved to SUCCESS only by onPurchasesUpdated; this class never posts
     * PROCESSING.
     */
    public MutableLiveData<PurchaseState> purchaseState = new MutableLiveData<>(PurchaseState.NIL);
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    /**
     * SkuDetails for all known SKUs.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetails = new MutableLiveData<>();
    /**
     * Read once from the activation flag when the object is built.
     */
    public MutableLiveData<Boolean> vipState = new MutableLiveData<>(AppUtilsKt.isActivated());
    /**
     * These are queried as SUBS-type SKUs in onBillingSetupFinished, and the list cannot be
     * changed at runtime.
     */
    public static final List<String> subscriptionSkus = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    add("fast.secure.free.proxy.yolo.vpn.monthly");
                    add("fast.secure.free.proxy.yolo.vpn.annual");
                    add("yolo.monthly.try.one.week");
                }
            }
    );
    public final Application application;
    public BillingClient billingClient;

    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Only the first call's application is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * Create and set up BillingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        if (application == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        // The built client reports purchase changes to onPurchasesUpdated on this object, and
        // startConnection answers through onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(BillingClientLifecycle.this);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // 0 is BillingResponseCode.OK; on any other code no query is made and nothing is posted.
        if (responseCode == 0) {
            // The BillingClient is ready. You can query purchases here.
            List<String> skuList = new ArrayList<>(subscriptionSkus);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            // The SKU query and the purchase query run independently, so their callbacks may
            // arrive in either order.
            billingClient.querySkuDetailsAsync(params.build(), BillingClientLifecycle.this);

            billingClient.isReady();
            // Look up the subscriptions the user already owns.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Codes -1 through 6 are dropped without logging and leave skuDetails unchanged; only
        // codes not listed here are logged.
        switch (responseCode) {
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 0:
                subscriptionSkus.size();
                // An OK answer with no list still posts an empty map, so observers learn that the
                // query finished.
                if (skuDetailsList == null) {
                    skuDetails.postValue(Collections.emptyMap());
                } else {
                    Map<String, SkuDetails> newSkuDetailsListMap = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Entries are keyed by SKU id. For example, details for the monthly and
                        // annual SKUs give a two-entry map, and a SKU the store did not return has
                        // no key.
                        newSkuDetailsListMap.put(skuDetails.getSku(), skuDetails);
                    }
                    skuDetails.postValue(newSkuDetailsListMap);
                    newSkuDetailsListMap.size();
                }

                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage);
        switch (responseCode) {
            // Only OK is handled; a cancel or error leaves purchases and purchaseState as they
            // were.
            case 0:
                // A null list posts null to purchaseEvent and purchases but does not mark the
                // state as SUCCESS.
                if (purchases == null) {
                    updatePurchases((List<Purchase>) null);
                } else {
                    updatePurchases(purchases);
                    purchaseState.postValue(PurchaseState.SUCCESS);
                }
                break;
            default:
                break;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // billingClient is assigned only in create, so create must have run before this is called.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }


    /**
     * Called by the Billing Library with the existing purchases; only those bought by the
     * current user are kept.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        LinkedList<Purchase> validPurchases = new LinkedList<>();
        final String myUserId = AppConfig.getStringFour();
        // With no stored user id or no purchases the list stays empty, and an OK response then
        // posts an empty list that replaces any earlier purchases.
        if (!TextUtils.isEmpty(myUserId) && list.size() > 0) {
            for (Purchase purchase : list) {
                final AccountIdentifiers buy_user = purchase.getAccountIdentifiers();
                // Purchases without account identifiers are dropped. For example, with a stored id
                // "u1", purchases tagged "u1" and "u2" leave only the first.
                if (buy_user != null) {
                    String purchaseUser = buy_user.getObfuscatedAccountId();
                    if (TextUtils.equals(myUserId, purchaseUser)) {
                        validPurchases.add(purchase);
                    } else {
                        String.format("buy user:%s, current user:%s, %s is not current device purchase", purchaseUser, myUserId, purchase);
                    }
                }
            }
        }
        int responseCode = billingResult.getResponseCode();
        // On a non-OK code nothing is posted, so observers keep the last known purchases.
        if (responseCode == 0) {
            updatePurchases(validPurchases);
        } else {
            String.format("onQueryPurchasesResponse: %s %s", responseCode, billingResult.getDebugMessage());
        }
    }

    /**
     * Posts the same list to purchaseEvent, which delivers it once to one observer, and to
     * purchases, which keeps it for later observers. postValue may be called from any thread, and
     * values posted before the main thread runs are merged, so only the last one is delivered.
     */
    public final void updatePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            purchases.size();
        }

        purchaseEvent.postValue(purchases);
        this.purchases.postValue(purchases);

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                purchase.isAcknowledged();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    public enum PurchaseState {
        NIL, PROCESSING, SUCCESS
    }
}

/*
 * Process-wide holder for the results of purchase checks. verifyPurchase hands the first SKU and
 * the token of a purchase to an external check, together with a PurchaseResultCallback. That
 * callback later posts the matching records to the subscriptions LiveData, which
 * SubscriptionMerger observes.
 */
package app.subscription.data;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the subscriptions found for purchases and starts the check of a purchase.
 */
public class PurchaseRepository {

    public final Executor executor = Executors.newFixedThreadPool(3);

    // for singleton instantiation
    public static volatile PurchaseRepository instance;

    // Subscriptions found by the purchase check
    public MutableLiveData<List<PurchaseRecord>>
            subscriptions = new MutableLiveData<>();

    /**
     * Double-checked locking on the class object; the volatile field makes other threads see a
     * fully built instance.
     */
    public static PurchaseRepository getInstance() {
        if (instance == null) {
            synchronized (PurchaseRepository.class) {
                if (instance == null) {
                    instance = new PurchaseRepository();
                }
            }
        }
        return instance;
    }

    public void verifyPurchase(Purchase purchase, Context context) {
        // Takes the same class lock as getInstance, so only one check is started at a time. Only
        // the first SKU of a purchase is checked, and an empty SKU list makes get(0) throw.
        synchronized (PurchaseRepository.class) {
            String sku = purchase.getSkus().get(0);

            d.h.a.e.i_2.a(
                    context,
                    sku,
                    purchase.getPurchaseToken(),
                    new PurchaseResultCallback(this, sku, purchase)
            );
        }
    }
}

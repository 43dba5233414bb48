/*
 * Receives the result of a purchase check and turns it into at most one PurchaseRecord. It scans
 * the list from g_2.d() for the first element whose a field equals the checked SKU and copies that
 * element's b field into activeUntilMillisec. It then posts the resulting list to the repository's
 * subscriptions LiveData. The JSON result itself is not read.
 */
package app.subscription.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import d.a.a.v0.g_2;
import com.android.billingclient.api.Purchase;
import app.config.model.d_2;
import net.sign.b;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Callback for the purchase check started by {@link PurchaseRepository#verifyPurchase}.
 */
public class PurchaseResultCallback implements b {

    public final PurchaseRepository source;
    public final String sku;
    public final Purchase purchase;

    public PurchaseResultCallback(PurchaseRepository source, String sku, Purchase purchase) {
        this.source = source;
        this.sku = sku;
        this.purchase = purchase;
    }

    @Override
    public void a(@NonNull JSONObject result) {
        // Final list of subscriptions
        List<d_2> list = g_2.d();
        List<app.subscription.data.PurchaseRecord> newSubscriptions =
                new ArrayList<>();

        for (d_2 r : list) {
          if (TextUtils.equals(sku, r.a)) {
              app.subscription.data.PurchaseRecord subscription =
                      new app.subscription.data.PurchaseRecord(purchase);
              subscription.activeUntilMillisec = r.b;

            newSubscriptions.add(subscription);

            // Stopping here keeps the list at one record even if several elements share the SKU.
            break;
          }
        }

        // postValue lets this run off the main thread. When nothing matches, an empty list is
        // posted, and SubscriptionMerger then clears the stored table through
        // ReplaceSubscriptionsTask.
        source.subscriptions.postValue(newSubscriptions);
    }
}

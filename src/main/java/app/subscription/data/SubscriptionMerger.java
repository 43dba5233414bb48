/*
 * Merges three LiveData streams into one subscriptions LiveData. Rows from the database are
 * forwarded unchanged. Lists posted by PurchaseRepository are written to the database and reach
 * observers again through the database source. Purchase lists from BillingClientLifecycle update
 * the local-purchase flag and token of the records last held. MediatorLiveData observes these
 * sources only while subscriptions has an active observer.
 */
package app.subscription.data;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.android.billingclient.api.Purchase;

import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;

import java.util.List;

public class SubscriptionMerger {

  public final PurchaseRepository purchaseSource;
  public MediatorLiveData<List<PurchaseRecord>> subscriptions = new MediatorLiveData<>();

  public static volatile SubscriptionMerger instance;

  public SubscriptionMerger(
      SubscriptionRepository db,
      PurchaseRepository source,
      BillingClientLifecycle billingClientLifecycle) {
    this.purchaseSource = source;

    // Observe the DB
    subscriptions.addSource(db.allSubscriptions,
        subscriptions -> {
          if (subscriptions != null) {
            subscriptions.size();
          }

          // postValue hands the list over on the main thread later, so getValue(), which the
          // purchases source reads, shows it only after that post has run.
          this.subscriptions.postValue(subscriptions);
        });

    // Replace subscriptions entitlements in the DB when the source changes
    subscriptions.addSource(purchaseSource.subscriptions,
        subscriptions -> db.executor.execute(new ReplaceSubscriptionsTask(db, subscriptions)));

    // If new purchases come in, set the local purchase flag and
    // save the new purchase token
    subscriptions.addSource(billingClientLifecycle.purchases,
        purchases -> {
          // Does nothing until the database source has delivered a first list.
          List<PurchaseRecord> currentList = SubscriptionMerger.this.subscriptions.getValue();
          if (currentList == null) {
            return;
          }

          // A purchase whose first SKU equals the record's sku marks the record as locally
          // purchased and supplies its token; with several matches, the last one's token is used.
          // Example: records "a" and "b" with purchases [a] give a = true and b = false.
          for (PurchaseRecord r : currentList) {
            String purchaseToken = r.purchaseToken;
            boolean isPurchased = false;
            if (purchases != null) {
              for (Purchase purchase : purchases) {
                String sku = purchase.getSkus().get(0);
                if (TextUtils.equals(r.sku, sku)) {
                  isPurchased = true;
                  purchaseToken = purchase.getPurchaseToken();
                }
              }
            }

              // A record changes only when the flag flips, so the token of a record that stays
              // purchased is not refreshed.
              if (r.isLocalPurchase != isPurchased) {
                r.isLocalPurchase = isPurchased;
                r.purchaseToken = purchaseToken;
              }
            }
        });
  }

  /**
   * Once an instance exists, the arguments of later calls are ignored.
   */
  public static SubscriptionMerger getInstance(
      SubscriptionRepository db,
      PurchaseRepository source,
      BillingClientLifecycle billingClientLifecycle) {
    if (instance == null) {
      synchronized (SubscriptionMerger.class) {
        if (instance == null) {
          instance = new SubscriptionMerger(db, source, billingClientLifecycle);
        }
      }
    }
    return instance;
  }
}

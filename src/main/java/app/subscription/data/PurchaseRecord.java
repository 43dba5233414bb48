package app.subscription.data;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.android.billingclient.api.Purchase;

/**
 * A subscription of the user, stored in the table "subscriptions". The renewal flag and purchase
 * time of a purchase are kept only in memory.
 */
@Entity(tableName = "subscriptions")
public class PurchaseRecord {

  @PrimaryKey(autoGenerate = true)
  public int primaryKey;

  public String subscriptionStatusJson;

  public boolean subAlreadyOwned;

  public boolean isLocalPurchase;

  public String sku;

  public String purchaseToken;

  public boolean isEntitlementActive;

  public boolean willRenew;

  public Long activeUntilMillisec;

  public boolean isFreeTrial;

  public boolean isGracePeriod;

  public boolean isAccountHold;

  public boolean isPaused;

  public Long autoResumeTimeMillis;

  @Ignore
  public boolean autoRenewing;

  @Ignore
  public long purchaseTime;

  public PurchaseRecord() {
  }

  @Ignore
  public PurchaseRecord(Purchase purchase) {
    sku = purchase.getSkus().get(0);
    purchaseToken = purchase.getPurchaseToken();
    // Both flags get the same value, but only willRenew survives a round trip through the table.
    autoRenewing = willRenew = purchase.isAutoRenewing();
    purchaseTime = purchase.getPurchaseTime();
  }
}

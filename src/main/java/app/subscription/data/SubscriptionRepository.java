/*
 * Singleton around the app database for subscriptions. It keeps the LiveData of all stored rows,
 * obtained once at construction, and a single-thread executor on which writes such as
 * ReplaceSubscriptionsTask run.
 */
package app.subscription.data;

import androidx.lifecycle.LiveData;

import fast.secure.free.proxy.yolo.vpn.data.billing.AppDatabase;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SubscriptionRepository {

  public final Executor executor;
  public final AppDatabase database;
  public LiveData<List<PurchaseRecord>> allSubscriptions;

  // for singleton instantiation
  public static volatile SubscriptionRepository instance;

  public SubscriptionRepository(Executor executor, AppDatabase database) {
    this.executor = executor;
    this.database = database;
    // Room refreshes this LiveData after each change to the table, so one query serves every
    // observer.
    allSubscriptions = database.subscriptionDao().getAll();
  }

  /**
   * The database passed on later calls is ignored once an instance exists.
   */
  public static SubscriptionRepository getInstance(AppDatabase database) {
    if (instance == null) {
      synchronized (SubscriptionRepository.class) {
        if (instance == null) {
          instance = new SubscriptionRepository(Executors.newSingleThreadExecutor(), database);
        }
      }
    }
    return instance;
  }
}

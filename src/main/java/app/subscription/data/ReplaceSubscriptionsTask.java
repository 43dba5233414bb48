/*
 * Replaces the whole stored subscription table with a new list. The delete and the insert run
 * inside one Room transaction, so they commit together.
 */
package app.subscription.data;

import java.util.List;

public class ReplaceSubscriptionsTask implements Runnable {

  public final SubscriptionRepository repository;
  public final List subscriptions;

  public ReplaceSubscriptionsTask(SubscriptionRepository repository, List subscriptions) {
    this.repository = repository;
    this.subscriptions = subscriptions;
  }

  @Override
  public void run() {
    repository.database.runInTransaction(
        () -> {
          repository.database.subscriptionDao().deleteAll();
          repository.database.subscriptionDao().insert(subscriptions);
        });
  }
}

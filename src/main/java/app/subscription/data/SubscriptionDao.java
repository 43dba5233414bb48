/*
 * Room access to the subscriptions table. It offers a bulk insert that overwrites rows with the
 * same primary key, a LiveData of all rows that Room re-queries after each change to the table,
 * and a delete of every row.
 */
package app.subscription.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SubscriptionDao {

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(List<PurchaseRecord> subscriptions);

  @Query("SELECT * FROM subscriptions")
  LiveData<List<PurchaseRecord>> getAll();

  @Query("DELETE FROM subscriptions")
  void deleteAll();
}

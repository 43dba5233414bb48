/*
 * The single Room database of purchase records, with one DAO. getInstance builds it lazily, once
 * per process, and every later call returns the same object.
 */
package fast.secure.free.proxy.yolo.vpn.data.billing;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.subscription.data.PurchaseRecord;
import app.subscription.data.SubscriptionDao;

/**
 * The Room database of the subscriptions.
 */
@Database(entities = PurchaseRecord.class, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // for singleton instantiation
    public static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // instance is checked again under the lock, and it is volatile, so two threads racing on
        // the first call build only one database. The application context is kept rather than an
        // activity's, and later context arguments are ignored.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "subscriptions-db").build();
                }
            }
        }
        return instance;
    }

    public abstract SubscriptionDao subscriptionDao();
}

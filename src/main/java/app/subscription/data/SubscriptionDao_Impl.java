/*
 * Implements SubscriptionDao over the table subscriptions. Inserts replace rows on key conflict,
 * deleteAll empties the table, and getAll returns LiveData that reruns the SELECT whenever the
 * table changes. Each PurchaseRecord maps column by column: booleans as 1/0 integers, nullable
 * strings and Longs as SQL NULL. The insert adapter and the delete statement are built once in the
 * constructor and reused. Writes block the calling thread inside a transaction of their own.
 */
package app.subscription.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the database and its two prepared-statement helpers for the DAO's lifetime.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriptionDao_Impl implements SubscriptionDao {

  public final RoomDatabase database;

  // Prepared INSERT OR REPLACE, bound again from each record's fields.
  public final EntityInsertionAdapter<PurchaseRecord>
          insertionAdapter;

  // Pooled DELETE statement, acquired and released around each deleteAll.
  public final SharedSQLiteStatement deleteStatement;

  public SubscriptionDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PurchaseRecord>(database) {
      public String createQuery() {
        // nullif(?, 0) turns a primaryKey of 0 into NULL so SQLite assigns a new id; any other key
        // replaces the row with that key, e.g. primaryKey 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `subscriptions` (`primaryKey`,`subscriptionStatusJson`,`subAlreadyOwned`,`isLocalPurchase`,`sku`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillisec`,`isFreeTrial`,`isGracePeriod`,`isAccountHold`,`isPaused`,`autoResumeTimeMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, PurchaseRecord value) {
        // Bind indices 1–14 follow the column list in createQuery and have to stay in step with
        // it.
        stmt.bindLong(1, value.primaryKey);
        String _tmp;
        _tmp = value.subscriptionStatusJson;
        // bindString can't take null, so a null string binds as SQL NULL.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final int _tmp_1;
        // Booleans are stored as 1 or 0 and read back as != 0.
        _tmp_1 = value.subAlreadyOwned ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLocalPurchase ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        if (value.sku == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.purchaseToken);
        }
        final int _tmp_3;
        _tmp_3 = value.isEntitlementActive ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.willRenew ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        // A null boxed Long binds as SQL NULL; otherwise its value is unboxed.
        if (value.activeUntilMillisec == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.activeUntilMillisec);
        }
        final int _tmp_5;
        _tmp_5 = value.isFreeTrial ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isGracePeriod ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isAccountHold ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isPaused ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
        if (value.autoResumeTimeMillis == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.autoResumeTimeMillis);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        String _query = "DELETE FROM subscriptions";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<PurchaseRecord> subscriptions) {
    // Refuses to run inside a suspending transaction, where this blocking call isn't allowed.
    this.database.assertNotSuspendingTransaction();
    // One transaction covers the whole list: either all records are written or, if one insert
    // throws, none are.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(subscriptions);
      this.database.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only if setTransactionSuccessful ran; otherwise it rolls
      // back.
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement goes back
    // even when the delete fails.
    final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PurchaseRecord>> getAll() {
    final String _sql = "SELECT * FROM subscriptions";
    // Zero bind arguments; the query object has to live as long as the LiveData's callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching the table name reruns the callable after any write to subscriptions; false means
    // the query is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"subscriptions"},
        false, new Callable<List<PurchaseRecord>>() {
          @Override
          public List<PurchaseRecord> call() {
            // Queries without copying the cursor and with no cancellation signal.
            final Cursor _cursor = DBUtil.query(
                SubscriptionDao_Impl.this.database, _statement, false, null);
            try {
              // Indices are looked up by name on each run and throw if a column is missing, so
              // SELECT * works whatever the column order.
              final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "primaryKey");
              final int _cursorIndexOfSubscriptionStatusJson = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "subscriptionStatusJson");
              final int _cursorIndexOfSubAlreadyOwned = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "subAlreadyOwned");
              final int _cursorIndexOfIsLocalPurchase = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isLocalPurchase");
              final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "sku");
              final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "purchaseToken");
              final int _cursorIndexOfIsEntitlementActive = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isEntitlementActive");
              final int _cursorIndexOfWillRenew = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "willRenew");
              final int _cursorIndexOfActiveUntilMillisec = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "activeUntilMillisec");
              final int _cursorIndexOfIsFreeTrial = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isFreeTrial");
              final int _cursorIndexOfIsGracePeriod = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isGracePeriod");
              final int _cursorIndexOfIsAccountHold = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isAccountHold");
              final int _cursorIndexOfIsPaused = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "isPaused");
              final int _cursorIndexOfAutoResumeTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor,
                  "autoResumeTimeMillis");
              // Sized to the row count; an empty table gives an empty list, never null.
              final List<PurchaseRecord> _result = new ArrayList<PurchaseRecord>(_cursor.getCount());
              while(_cursor.moveToNext()) {
                final PurchaseRecord _item;
                _item = new PurchaseRecord();
                _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                // isNull is checked first so a NULL column becomes a Java null.
                if (_cursor.isNull(_cursorIndexOfSubscriptionStatusJson)) {
                  _item.subscriptionStatusJson = null;
                } else {
                  _item.subscriptionStatusJson = _cursor.getString(_cursorIndexOfSubscriptionStatusJson);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSubAlreadyOwned);
                _item.subAlreadyOwned = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsLocalPurchase);
                _item.isLocalPurchase = _tmp_2 != 0;
                if (_cursor.isNull(_cursorIndexOfSku)) {
                  _item.sku = null;
                } else {
                  _item.sku = _cursor.getString(_cursorIndexOfSku);
                }
                if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
                  _item.purchaseToken = null;
                } else {
                  _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                }
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsEntitlementActive);
                _item.isEntitlementActive = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfWillRenew);
                _item.willRenew = _tmp_4 != 0;
                // getLong on a NULL column returns 0, so without the isNull check no value and
                // zero could not be told apart.
                if (_cursor.isNull(_cursorIndexOfActiveUntilMillisec)) {
                  _item.activeUntilMillisec = null;
                } else {
                  _item.activeUntilMillisec = _cursor.getLong(_cursorIndexOfActiveUntilMillisec);
                }
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsFreeTrial);
                _item.isFreeTrial = _tmp_5 != 0;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsGracePeriod);
                _item.isGracePeriod = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfIsAccountHold);
                _item.isAccountHold = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsPaused);
                _item.isPaused = _tmp_8 != 0;
                if (_cursor.isNull(_cursorIndexOfAutoResumeTimeMillis)) {
                  _item.autoResumeTimeMillis = null;
                } else {
                  _item.autoResumeTimeMillis = _cursor.getLong(_cursorIndexOfAutoResumeTimeMillis);
                }
                _result.add(_item);
              }
              return _result;
            } finally {
              // Closed in finally, so the cursor is freed even when mapping throws.
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            // Releases the pooled query only when the callable is collected, because every rerun
            // needs it.
            _statement.release();
          }
        });
  }
}

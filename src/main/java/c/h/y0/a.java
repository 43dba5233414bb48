package c.h.y0;

import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class a {
    /**
     * Empty default: an auto-migration spec that does not override this does nothing after
     * migrating.
     */
    public static void $default$onPostMigrate(AutoMigrationSpec _this, SupportSQLiteDatabase supportSQLiteDatabase) {
    }
}

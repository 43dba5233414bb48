package c.j.a;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class a {
    public static void $default$execPerConnectionSQL(SupportSQLiteDatabase _this, String str, Object[] objArr) {
        // Always throws. Callers must check the support flag below first.
        throw new UnsupportedOperationException();
    }

    public static boolean $default$isExecPerConnectionSQLSupported(SupportSQLiteDatabase _this) {
        // Always false, so per-connection SQL counts as unsupported.
        return false;
    }
}

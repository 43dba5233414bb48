package com.fast.secure.free.facade;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.vpn.service.ForegroundTracker;

/**
 * Initializer class
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FacadeInitializer extends ContentProvider {

    /**
     * Registers the foreground tracker for the application's activity lifecycle callbacks.
     *
     * @return boolean
     */
    @Override
    public boolean onCreate() {

        ((Application) getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());

        // Android creates content providers before Application.onCreate, so tracking starts before
        // any activity. Returning true reports a successful load.
        return true;
    }

    /**
     * Not supported
     *
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param sortOrder     sortOrder
     * @return Cursor
     */
    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        // This provider stores no data. It exists only for its onCreate hook, so every query
        // yields null.
        return null;
    }

    /**
     * Not supported
     *
     * @param uri   uri
     * @return type
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No data, so there is no MIME type.
        return null;
    }

    /**
     * Not supported
     *
     * @param uri           uri
     * @param contentValues values
     * @return uri
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // Nothing is stored, so no row URI is returned.
        return null;
    }

    /**
     * Not supported
     *
     * @param uri           uri
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return count
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Always reports zero affected rows.
        return 0;
    }

    /**
     * Not supported
     *
     * @param uri           uri
     * @param contentValues values
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return count
     */
    @Override
    public int update(
            @NonNull Uri uri,
            ContentValues contentValues,
            String selection,
            String[] selectionArgs
    ) {
        // Always reports zero affected rows.
        return 0;
    }
}

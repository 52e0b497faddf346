/*
 * Keeps CursorLoader's query arguments, delivery and cursor handling, but replaces the query call
 * with ContentResolverWrapper.query. A null result is returned as it is, with no observer
 * attached.
 */
package com.sec.android.app.mediasync.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * A CursorLoader that queries through ContentResolverWrapper, so a media query made before the
 * storage permission is granted delivers a null cursor instead of throwing. The lists reload once
 * the permission is granted.
 */
public class MlsCursorLoader extends CursorLoader {
    /**
     * One observer serves the loader for its whole life and is registered on each cursor it loads.
     * A change in that data force-loads the query again.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public MlsCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = ContentResolverWrapper.query(getContext(), getUri(), getProjection(),
                getSelection(), getSelectionArgs(), getSortOrder());
        // A null cursor gets no observer, so nothing reloads it by itself. A new load has to come
        // from outside.
        if (cursor != null) {
            // Fills the window here, off the main thread, and reloads when the data changes.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
        return cursor;
    }
}

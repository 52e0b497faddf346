/*
 * Wraps ContentResolver calls so that each one returns null or 0, or does nothing, instead of
 * throwing. This happens when the resolver is null, when the URI is in MediaStore and the app
 * lacks WRITE_EXTERNAL_STORAGE, or when the provider throws UnsupportedOperationException. Every
 * call fetches the resolver from the given context and runs hasPermission before touching the
 * provider, except unregisterContentObserver, which is not gated. Callers must therefore treat
 * null or 0 as either no data or refused access, while FileNotFoundException from the open methods
 * still reaches them.
 */
package com.sec.android.app.mediasync.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ContentResolverWrapper {
    private static String TAG = ContentResolverWrapper.class.getSimpleName();

    private ContentResolverWrapper() {
        // None of the code uses a constructor
    }

    /**
     * Only URIs whose authority is MediaStore.AUTHORITY are checked against
     * WRITE_EXTERNAL_STORAGE, as PermissionCheckUtil reports it; any other authority passes. Both
     * outcomes are logged at error level.
     */
    private static boolean hasPermission(Context context, Uri uri) {
        boolean hasPermission = true;
        if ( MediaStore.AUTHORITY.equals(uri.getAuthority())
                && !PermissionCheckUtil.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
            Log.e(TAG, " hasPermission : no");
            hasPermission = false;
        } else {
            Log.e(TAG, " hasPermission : yes");
        }
        return hasPermission;
    }

    public static Cursor query(Context context, Uri url, String[] projection,
            String where, String[] selectionArgs, String sortOrder, int limit) {
        Cursor cursor = null;
        ContentResolver resovler = context.getContentResolver();
        try {
            if ( resovler == null ) {
                Log.e(TAG, " query : resolver = null");
            } else if ( !hasPermission(context, url) ) {
                Log.e(TAG, " query : No Permission");
            } else {
                Uri uri = url;
                if ( limit > 0 ) {
                    uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
                }
                // The returned cursor belongs to the caller, who must close it.
                cursor = resovler.query(uri, projection, where, selectionArgs, sortOrder);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " query "+ex);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Repeats the resolver and permission checks, then delegates to the limited query with limit
     * 0, so no limit parameter is added.
     */
    public static Cursor query(Context context, Uri url, String[] projection,
            String where, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        ContentResolver resovler = context.getContentResolver();
        try {
            if ( resovler == null ) {
                Log.e(TAG, " query : resolver = null");
            } else if ( !hasPermission(context, url) ) {
                Log.e(TAG, " query : No Permission");
            } else {
                cursor = query(context, url, projection,
                        where, selectionArgs, sortOrder, 0);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " query "+ex);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the new row's URI, or null when blocked or unsupported.
     */
    public static Uri insert(Context context, Uri url, ContentValues values) {
        ContentResolver resovler = context.getContentResolver();
        Uri uri = null;
        try {
            if ( resovler == null ) {
                Log.e(TAG, " insert : resolver = null");
            } else if ( !hasPermission(context, url) ) {
                Log.e(TAG, " insert : No Permission");
            } else {
                uri = resovler.insert(url, values);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " insert "+ex);
            uri = null;
        }
        return uri;
    }

    /**
     * Returns the provider's inserted-row count, or 0 when blocked, which cannot be told apart
     * from nothing inserted.
     */
    public static int bulkInsert(Context context, Uri url, ContentValues[] values) {
        ContentResolver resovler = context.getContentResolver();
        int numValues = 0;
        try {
            if ( resovler == null ) {
                Log.e(TAG, " bulkInsert : resolver = null");
            } else if ( !hasPermission(context, url) ) {
                Log.e(TAG, " bulkInsert : No Permission");
            } else {
                numValues = resovler.bulkInsert(url, values);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " bulkInsert "+ex);
            numValues = 0;
        }
        return numValues;
    }

    /**
     * Returns the deleted-row count, or 0 on any refusal; update below follows the same rule.
     */
    public static int delete(Context context, Uri url, String where, String[] selectionArgs) {
        ContentResolver resovler = context.getContentResolver();
        int numValues = 0;
        try {
            if ( resovler == null ) {
                Log.e(TAG, " delete : resolver = null");
            } else if ( !hasPermission(context, url) ) {
                Log.e(TAG, " delete : No Permission");
            } else {
                numValues = resovler.delete(url, where, selectionArgs);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " delete "+ex);
            numValues = 0;
        }
        return numValues;
    }

    public static int update(Context context, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        ContentResolver resovler = context.getContentResolver();
        int numValues = 0;
        try {
            if ( resovler == null ) {
                Log.e(TAG, " update : resolver = null");
            } else if ( !hasPermission(context, uri) ) {
                Log.e(TAG, " update : No Permission");
            } else {
                numValues = resovler.update(uri, values, where, selectionArgs);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " update "+ex);
            numValues = 0;
        }
        return numValues;
    }

	/**
	 * A blocked or unsupported open returns null, while FileNotFoundException is not caught and
	 * reaches the caller, who owns and must close the descriptor.
	 */
	public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri, String mode) throws FileNotFoundException {
        ContentResolver resovler = context.getContentResolver();
        ParcelFileDescriptor retVal = null;
        try {
            if ( resovler == null ) {
                Log.e(TAG, " openFileDescriptor : resolver = null");
            } else if ( !hasPermission(context, uri) ) {
                Log.e(TAG, " openFileDescriptor : No Permission");
            } else {
                retVal =  resovler.openFileDescriptor(uri, mode);
            }
        } catch ( final UnsupportedOperationException ex ) {
            Log.e(TAG, " openFileDescriptor "+ex);
            retVal = null;
        }
        return retVal;
    }

    /**
     * Follows the same rules as openFileDescriptor and also returns null for a null resolver; the
     * stream is the caller's to close.
     */
    public static InputStream openInputStream(Context context, Uri uri) throws FileNotFoundException {
        ContentResolver resovler = context.getContentResolver();
        InputStream val = null;
        if ( resovler != null ) {
            try {
                if ( hasPermission(context, uri) ) {
                    val = resovler.openInputStream(uri);
                }
            } catch ( final UnsupportedOperationException ex ) {
                val = null;
            }
        }
        return val;
    }

    /**
     * Without permission the observer is silently not registered and will never fire;
     * unregistering it later still goes through.
     */
    public static void registerContentObserver(Context context, Uri url, boolean notifyForDescendents,
                            ContentObserver observer) {
        ContentResolver resovler = context.getContentResolver();
        if ( resovler != null ) {
            try {
                if ( hasPermission(context, url) ) {
                    resovler.registerContentObserver(url, notifyForDescendents, observer);
                }
            } catch ( final UnsupportedOperationException ex ) {

            }
        }
    }

    /**
     * No permission check here, so an observer registered before permission was revoked can still
     * be removed.
     */
    public static void unregisterContentObserver(Context context, ContentObserver observer) {
        ContentResolver resovler = context.getContentResolver();
        if ( resovler != null ) {
            try {
                resovler.unregisterContentObserver(observer);
            } catch ( final UnsupportedOperationException ex ) {

            }
        }
    }

    /**
     * Skipped silently for a MediaStore URI without permission, and an
     * UnsupportedOperationException is swallowed.
     */
    public static void notifyChange(Context context, Uri uri, ContentObserver observer) {
        ContentResolver resovler = context.getContentResolver();
        if ( resovler != null ) {
            try {
                if ( hasPermission(context, uri) ) {
                    resovler.notifyChange(uri, observer);
                }
            } catch ( final UnsupportedOperationException ex ) {

            }
        }
    }
}

/*
 * Serves three SQLite tables and a service-status check through a ContentProvider. onCreate opens
 * one writable database and keeps it in mDb, and every later call uses it. Each operation matches
 * the URI against URI_MATCHER and maps the resulting code to a table; for query and update, "/#"
 * row URIs add an "_id = ?" filter. Writes notify observers of the URI through
 * ContentResolverWrapper, and query registers its cursor on that URI, so clients watching a table
 * URI re-query after changes. Creation and upgrade share updateDatabase, which reruns each schema
 * step the old database has not yet reached.
 */
package com.sec.android.app.mediasync.provider;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.ContentResolverWrapper;

import java.util.ArrayList;
import java.util.List;

public class MlsProvider extends ContentProvider {

    private static final String TAG = MlsProvider.class.getSimpleName();


    /**
     * Codes returned by URI_MATCHER, and the switch key in every operation.
     */
    private static final int MLS_DEVICE = 1;
    private static final int MLS_DEVICE_ID = 2;
    private static final int MLS_PLAYLIST = 3;
    private static final int MLS_PLAYLIST_ID = 4;
    private static final int MLS_SERVICE = 5;
    private static final int MLS_MY_DEVICE = 6;


    /**
     * Version-1 device schema; the V2 definition below appends two backup speaker-type columns to
     * it.
     */
    private static final String MLS_DEVICE_TABLE_COLUMNS_DEFINITION =
            MlsContents.Device.ID + " INTEGER PRIMARY KEY, " +
                    MlsContents.Device.NAME + " TEXT, " +
                    MlsContents.Device.IP + " TEXT, " +
                    MlsContents.Device.MAC + " TEXT, " +
                    MlsContents.Device.GUID + " TEXT, " +
                    MlsContents.Device.DEVICE_TYPE + " INTEGER, " +
                    MlsContents.Device.SPEAKER_TYPE_2CH + " INTEGER, " +
                    MlsContents.Device.SPEAKER_TYPE_5CH + " INTEGER, " +
                    MlsContents.Device.VOLUME + " INTEGER, " +
                    MlsContents.Device.MASTER_VOLUME + " INTEGER, " +
                    MlsContents.Device.SPEAKER_ORDER + " INTEGER";

    private static final String MLS_DEVICE_TABLE_COLUMNS_DEFINITION_V2 = MLS_DEVICE_TABLE_COLUMNS_DEFINITION +
                    ", " + MlsContents.Device.BACKUP_SPEAKER_TYPE_2CH + " INTEGER, " + MlsContents.Device.BACKUP_SPEAKER_TYPE_5CH + " INTEGER";

    private static final String MLS_PLAYLIST_BASE_COLUMNS_DEFINITION =
            MlsContents.Playlist.SONG_ID + " INTEGER PRIMARY KEY, " +
                    MlsContents.Playlist.SOURCE_AUDIO_ID + " INTEGER, " +
                    MlsContents.Playlist.TITLE + " TEXT, " +
                    MlsContents.Playlist.ALBUM + " TEXT, " +
                    MlsContents.Playlist.ARTIST + " TEXT, " +
                    MlsContents.Playlist.ALBUM_ID + " INTEGER, " +
                    MlsContents.Playlist.DATA + " TEXT, " +
                    MlsContents.Playlist.ALBUM_ART + " TEXT, " +
                    MlsContents.Playlist.MIME_TYPE + " TEXT, " +
                    MlsContents.Playlist.DURATION + " INTEGER, " +
                    MlsContents.Playlist.CHANNEL + " INTEGER ";

    /**
     * Playlist rows reuse Device's name, guid and device_type column names next to the song
     * columns.
     */
    private static final String MLS_PLAYLIST_TABLE_COLUMNS_DEFINITION =
            MLS_PLAYLIST_BASE_COLUMNS_DEFINITION + ", " +
                    MlsContents.Device.NAME + " TEXT, " +
                    MlsContents.Device.GUID + " TEXT, " +
                    MlsContents.Device.DEVICE_TYPE + " INTEGER";

    /**
     * The local-device table has only identity columns, with no type, speaker or volume fields.
     */
    private static final String MLS_MY_DEVICE_TABLE_COLUMNS_DEFINITION =
            MlsContents.Device.ID + " INTEGER PRIMARY KEY, " +
                    MlsContents.Device.NAME + " TEXT, " +
                    MlsContents.Device.IP + " TEXT, " +
                    MlsContents.Device.MAC + " TEXT, " +
                    MlsContents.Device.GUID + " TEXT";


    /**
     * A URI with no registered pattern matches NO_MATCH (-1) and lands in each switch's default
     * branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDb;

    static {
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.Device.TABLE_NAME, MLS_DEVICE);
        // "#" matches only a numeric segment, so mls_device/abc is not a row URI and falls to
        // default.
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.Device.TABLE_NAME + "/#",
                MLS_DEVICE_ID);
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.Playlist.TABLE_NAME, MLS_PLAYLIST);
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.Playlist.TABLE_NAME + "/#",
                MLS_PLAYLIST_ID);
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.MLS_SERVICE_RUNNING, MLS_SERVICE);
        URI_MATCHER.addURI(MlsContents.AUTHORITY, MlsContents.MyDevice.TABLE_NAME, MLS_MY_DEVICE);
    }

    /**
     * onCreate passes 0 as the old version, so a fresh database runs every step in updateDatabase.
     */
    private static final int DATABASE_VERSION = 100;

    private class MlsDBHelper extends SQLiteOpenHelper {

        public MlsDBHelper(Context context) {
            super(context, "music_live_share.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            updateDatabase(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            updateDatabase(db, oldVersion, newVersion);
        }

        /**
         * Steps are cumulative by old version. Fresh install (0 → 100): the device and playlist
         * tables are created, the device table is dropped again and rebuilt with V2 columns, then
         * mls_mydevice is created. Upgrading from 2 runs only the last step. Every step drops
         * before creating, so rows in a rebuilt table are lost.
         */
        private void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d(TAG, "updateDatabase() - oldVersion: " + oldVersion + " newVersion: " + newVersion);

            // Only the target version 100 is accepted. A mismatched or downgrading request throws,
            // and the exception surfaces from getWritableDatabase.
            if (newVersion != DATABASE_VERSION) {
                Log.e(TAG, "Illegal update request. Got " + newVersion + ", expected " + DATABASE_VERSION);
                throw new IllegalArgumentException();
            } else if (oldVersion > newVersion) {
                Log.e(TAG, "Illegal update request: can't downgrade from " + oldVersion + " to " +
                        newVersion + ". Did you forget to wipe data?");
                throw new IllegalArgumentException();
            }

            if (oldVersion < 1) {
                db.execSQL("DROP TABLE IF EXISTS "
                        + MlsContents.Device.TABLE_NAME);
                db.execSQL("CREATE TABLE " + MlsContents.Device.TABLE_NAME
                        + " (" + MLS_DEVICE_TABLE_COLUMNS_DEFINITION + ");");

                db.execSQL("DROP TABLE IF EXISTS "
                        + MlsContents.Playlist.TABLE_NAME);
                db.execSQL("CREATE TABLE " + MlsContents.Playlist.TABLE_NAME
                        + " (" + MLS_PLAYLIST_TABLE_COLUMNS_DEFINITION + ");");
            }

            // Rebuilds the device table with the V2 columns. On a fresh create, this replaces the
            // table made in the step just above.
            if (oldVersion < 2) {
                db.execSQL("DROP TABLE IF EXISTS "
                        + MlsContents.Device.TABLE_NAME);
                db.execSQL("CREATE TABLE " + MlsContents.Device.TABLE_NAME
                        + " (" + MLS_DEVICE_TABLE_COLUMNS_DEFINITION_V2 + ");");
            }

            if (oldVersion < 100) {
                db.execSQL("DROP TABLE IF EXISTS "
                        + MlsContents.MyDevice.TABLE_NAME);
                db.execSQL("CREATE TABLE " + MlsContents.MyDevice.TABLE_NAME
                        + " (" + MLS_MY_DEVICE_TABLE_COLUMNS_DEFINITION + ");");
            }
        }

    }

    @Override
    public boolean onCreate() {
        iLog.d(TAG, "onCreate()");

        // The helper is not kept; only the database it opens is stored, and it stays open for the
        // provider's lifetime.
        MlsDBHelper helper = new MlsDBHelper(getContext());
        synchronized (helper) {
            mDb = helper.getWritableDatabase();
        }

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        Cursor ret = null;
        // Optional "limit" query parameter: for example, mls_playlist?limit=10 adds LIMIT 10. When
        // the parameter is absent, the value is null and no limit applies.
        String limit = uri.getQueryParameter("limit");
        // Values for the "?" placeholders that a row-URI branch appends. combine puts them ahead
        // of the caller's selectionArgs, because the appended WHERE part comes before the caller's
        // selection in the generated SQL.
        List<String> prependArgs = new ArrayList<String>();

        switch (URI_MATCHER.match(uri)) {

            case MLS_DEVICE:
                qb.setTables(MlsContents.Device.TABLE_NAME);
                break;

            case MLS_DEVICE_ID:
                qb.setTables(MlsContents.Device.TABLE_NAME);
                qb.appendWhere(MlsContents.Device.ID + " = ? ");
                // For mls_device/7, getPathSegments() is [mls_device, 7], so index 1 is the row
                // id.
                prependArgs.add(uri.getPathSegments().get(1));
                break;

            case MLS_PLAYLIST:
                qb.setTables(MlsContents.Playlist.TABLE_NAME);
                break;

            case MLS_PLAYLIST_ID:
                qb.setTables(MlsContents.Playlist.TABLE_NAME);
                qb.appendWhere(MlsContents.Playlist.SONG_ID + " = ? ");
                prependArgs.add(uri.getPathSegments().get(1));
                break;

            // The answer is carried by null versus non-null, not by content. When the service is
            // running, the result is an empty cursor with one "running" column; otherwise it is
            // null. This branch returns before the notification registration below.
            case MLS_SERVICE:
                if (isServiceRunning(getContext())) {
                    ret = new MatrixCursor(new String[] { "running" });
                    iLog.d(TAG, "MusicLiveShare service is running");
                } else {
                    iLog.d(TAG, "MusicLiveShare service is not running");
                }

                return ret;  // must return ret - w/o cursor notification

            case MLS_MY_DEVICE:
                qb.setTables(MlsContents.MyDevice.TABLE_NAME);
                break;


            default:
                break;
        }

        ret = qb.query(mDb, projection, selection, combine(prependArgs, selectionArgs),
                groupBy, null, sortOrder, limit);

        if (ret != null) {
            // Ties the cursor to this URI, so a notifyChange on the same URI marks it for
            // re-query.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        iLog.d(TAG, "getType()");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        iLog.d(TAG, "insert() - uri: " + uri);
        // Observers are notified only when a row URI came back, so a failed insert sends no
        // notification.
        Uri ret = insertInternal(uri, values);

        if (ret != null) {
            ContentResolverWrapper.notifyChange(getContext(), uri, null);
        }

        return ret;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        iLog.d(TAG, "bulkInsert uri : " + uri.toString() + " values lenth : " + values.length);
        int numValues = values.length;
        // All rows go in one transaction. An unsupported URI makes insertInternal throw before
        // setTransactionSuccessful, so the whole batch rolls back. Null entries are skipped, yet
        // the return value is the array length rather than a count of inserted rows.
        mDb.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                if (values[i] != null) {
                    insertInternal(uri, values[i]);
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
        // A single notification is sent for the whole batch, because insertInternal itself
        // notifies nothing.
        ContentResolverWrapper.notifyChange(getContext(), uri, null);
        return numValues;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        iLog.d(TAG, "delete uri : " + uri.toString() + " selection : " + selection);
        int count = 0;

        // Only table URIs are handled here. A row URI such as mls_device/5 hits default and
        // deletes nothing, returning 0.
        switch (URI_MATCHER.match(uri)) {

            case MLS_DEVICE:
                count = mDb.delete(
                        MlsContents.Device.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case MLS_PLAYLIST:
                count = mDb.delete(
                        MlsContents.Playlist.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case MLS_MY_DEVICE:
                count = mDb.delete(
                        MlsContents.MyDevice.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;


            default:
                break;
        }

        // The notification is sent whatever the count, even when 0 rows were deleted.
        ContentResolverWrapper.notifyChange(getContext(), uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        iLog.d(TAG, "update() - uri: " + uri + " values: " + values);

        int count = 0;
        String[] selArrs;

        switch (URI_MATCHER.match(uri)) {
            case MLS_DEVICE:
                count = mDb.update(MlsContents.Device.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;

            // For row URIs, the caller's selection and selectionArgs are ignored, and only the id
            // from the path filters the update.
            case MLS_DEVICE_ID:
                selArrs = new String[]{ uri.getPathSegments().get(1) };
                    count = mDb.update(MlsContents.Device.TABLE_NAME,
                            values,
                            MlsContents.Device.ID + " = ? ",
                            selArrs);
                break;

            case MLS_PLAYLIST:
                count = mDb.update(MlsContents.Playlist.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;

            case MLS_PLAYLIST_ID:
                selArrs = new String[]{ uri.getPathSegments().get(1) };
                count = mDb.update(MlsContents.Playlist.TABLE_NAME,
                        values,
                        MlsContents.Playlist.SONG_ID + " = ? ",
                        selArrs);
                break;

            case MLS_MY_DEVICE:
                count = mDb.update(MlsContents.MyDevice.TABLE_NAME,
                        values,
                        selection,
                        selectionArgs);
                break;


            default:
                break;
        }

        ContentResolverWrapper.notifyChange(getContext(), uri, null);

        return count;
    }


    private Uri insertInternal(Uri uri, ContentValues values) {

        Uri uriRet = null;
        long id = -1L;

        switch (URI_MATCHER.match(uri)) {
            case MLS_DEVICE:
            {
                id = mDb.insert(MlsContents.Device.TABLE_NAME, null, values);

                if (id > 0) {
                    uriRet = ContentUris.withAppendedId(MlsContents.Device.CONTENT_URI,
                            id);
                }
            }

            break;

            case MLS_PLAYLIST:
            {
                id = mDb.insert(MlsContents.Playlist.TABLE_NAME, null, values);

                if (id > 0) {
                    uriRet = ContentUris.withAppendedId(MlsContents.Playlist.CONTENT_URI,
                            id);
                }
            }
            break;

            case MLS_MY_DEVICE:
            {
                id = mDb.insert(MlsContents.MyDevice.TABLE_NAME, null, values);

                if (id > 0) {
                    uriRet = ContentUris.withAppendedId(MlsContents.MyDevice.CONTENT_URI,
                            id);
                }
            }
            break;

            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        return uriRet;
    }

    /**
     * Example: prepend ["7"] with userArgs ["a","b"] gives ["7","a","b"]. An empty prepend returns
     * userArgs unchanged, possibly null. A null userArgs with prepend ["7"] gives ["7"].
     */
    private String[] combine(List<String> prepend, String[] userArgs) {
        int presize = prepend.size();
        if (presize == 0) {
            return userArgs;
        }
        int usersize = (userArgs != null) ? userArgs.length : 0;
        String[] combined = new String[presize + usersize];

        for (int i = 0; i < presize; i++) {
            combined[i] = prepend.get(i);
        }
        for (int i = 0; i < usersize; i++) {
            combined[presize + i] = userArgs[i];
        }
        return combined;
    }

    /**
     * Scans the running services for the named class, with Integer.MAX_VALUE placing no cap on the
     * list. getRunningServices is deprecated, and on newer platform levels it reports only the
     * caller's own services.
     */
    @Deprecated
    private boolean isServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceList = manager.getRunningServices(Integer.MAX_VALUE);

        int len = runningServiceList.size();
        String serviceClass = "com.sec.android.app.mediasync.MlsService";
        for (int i = 0; i < len; i++) {
            if (serviceClass.equals(runningServiceList.get(i).service.getClassName())) {
                return true;
            }
        }

        return false;
    }
}

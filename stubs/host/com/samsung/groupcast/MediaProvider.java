/*
 * Stands in for the device's media library, the content provider of the authority "media", which
 * Robolectric lacks. It keeps the audio rows the song library, PlaylistUtils, CommonUtils and
 * AlbumArtUtils read, in an SQLite table audio_meta with the device's OEM columns (sampling_rate,
 * bit_depth), and answers external/audio/media(/#), the raw SQL of external/raw_sql/main/<sql>,
 * album art (this library keeps none) and the media scanner (no scan runs here). Rows come in
 * through insert, as the scanner adds them on a device; the name, folder and ids are derived from
 * _data, artist and album as the scanner does.
 */
package com.samsung.groupcast;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final int RAW_SQL = 3;
    private static final int MEDIA_SCANNER = 4;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(AUTHORITY, "external/audio/media", AUDIO_MEDIA);
        sMatcher.addURI(AUTHORITY, "external/audio/media/#", AUDIO_MEDIA_ID);
        sMatcher.addURI(AUTHORITY, "external/raw_sql/*/*", RAW_SQL);
        sMatcher.addURI(AUTHORITY, "none/media_scanner", MEDIA_SCANNER);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, mime_type TEXT, title TEXT, duration INTEGER,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, track INTEGER,"
                        + " is_music INTEGER, is_drm INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                        + " sampling_rate INTEGER, bit_depth INTEGER)");
                db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor c;
        switch (sMatcher.match(uri)) {
            case AUDIO_MEDIA:
                c = db.query("audio_meta", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case AUDIO_MEDIA_ID:
                // A single-row URI drops the caller's selection and its arguments, unlike the
                // platform's media provider, which applies them on top of the id.
                c = db.query("audio_meta", projection, "_id=?", new String[] { uri.getLastPathSegment() },
                        null, null, sortOrder);
                break;
            case RAW_SQL:
                // The whole statement is the path after external/raw_sql/<db>/.
                c = db.rawQuery(uri.getPath().split("/", 5)[4], selectionArgs);
                break;
            case MEDIA_SCANNER:
                // The volume being scanned; no scan runs here.
                return null;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sMatcher.match(uri) != AUDIO_MEDIA) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues cv = new ContentValues(values);
        File file = new File(cv.getAsString("_data"));
        File folder = file.getParentFile();
        cv.put("_display_name", file.getName());
        cv.put("bucket_id", folder.getPath().toLowerCase().hashCode());
        cv.put("bucket_display_name", folder.getName());
        cv.put("artist_id", keyOf(db, "artists", "artist", cv.getAsString("artist")));
        cv.put("album_id", keyOf(db, "albums", "album", cv.getAsString("album")));
        long id = db.insert("audio_meta", null, cv);
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    private static long keyOf(SQLiteDatabase db, String table, String column, String name) {
        ContentValues cv = new ContentValues();
        cv.put(column, name);
        db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor c = db.query(table, new String[] { column + "_id" }, column + "=?", new String[] { name },
                null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // external/audio/albumart/<album id>: this library holds no album art.
        throw new FileNotFoundException("No album art for " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here, unlike the platform's media provider, which updates the matching
        // audio rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here, unlike the platform's media provider, which deletes the matching
        // audio rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, unlike the platform's media provider, which names a MIME type such
        // as vnd.android.cursor.dir/audio for the audio table.
        return null;
    }
}

/*
 * Moves song metadata between the device's MediaStore audio table, the app's playlist provider
 * table and SongInfo objects. Every query goes through ContentResolverWrapper, maps cursor columns
 * onto SongInfo fields, and closes its cursor in a finally block. Writes build one ContentValues
 * per song and send them with bulkInsert in batches. Rows built from MediaStore are stamped with
 * the name, guid and type of the device found by IP through DeviceUtils, while rows built from
 * SongInfo keep the owner fields each song already carries.
 */
package com.sec.android.app.mediasync.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.songlibrary.SongInfo;

import java.util.ArrayList;

public class PlaylistUtils {

    private static final String TAG = PlaylistUtils.class.getSimpleName();

    // block size for ContentValue bulkInsert()
    private static final int INSERT_MAX = 500;

    private PlaylistUtils() {
    }

    /**
     * Builds the single-row URI, e.g. id 7 gives the playlist content URI with "/7" appended.
     */
    public static Uri getContentUri(long playlistId) {
        return ContentUris.withAppendedId(
                MlsContents.Playlist.CONTENT_URI, playlistId);
    }

    /**
     * Only positive ids are looked up; zero or a negative id logs a warning and returns null
     * without querying.
     */
    public static SongInfo getSongInfo(long playlistId, Context context) {
        if (playlistId > 0) {
            Uri contentUri = ContentUris.withAppendedId(
                    MlsContents.Playlist.CONTENT_URI, playlistId);
            return getSongInfo(contentUri, context);
        } else {
            iLog.w(TAG, "getSongInfo() id is -1, returns null");
        }

        return null;
    }

    /**
     * Returns null when the query gives no cursor or no rows; otherwise fills one SongInfo from
     * the first row only, owner device columns included, and leaves later rows unread.
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks any named
     * column.
     */
    public static SongInfo getSongInfo(Uri playlistUri, Context context) {
        SongInfo songInfo = null;
        String[] projection = new String[] {
                "_id",
                "audio_id",
                "title",
                "album",
                "artist",
                "album_id",
                "duration",
                "_data",
                "mime_type",
                "channel",
                "device_type",
                "guid",
                "name" };

        Cursor c = null;

        try {
            c = ContentResolverWrapper.query(context, playlistUri, projection,
                    null, null, null);

            if (c != null) {
                // get the first song info
                if (c.moveToFirst()) {
                    songInfo = new SongInfo();
                    songInfo.id = c.getLong(c
                            .getColumnIndexOrThrow("_id"));
                    songInfo.audioId = c
                            .getLong(c
                                    .getColumnIndexOrThrow("audio_id"));
                    songInfo.title = c.getString(c
                            .getColumnIndexOrThrow("title"));
                    songInfo.album = c.getString(c
                            .getColumnIndexOrThrow("album"));
                    songInfo.artist = c
                            .getString(c
                                    .getColumnIndexOrThrow("artist"));
                    songInfo.albumId = c.getInt(c
                            .getColumnIndexOrThrow("album_id"));
                    songInfo.duration = c.getInt(c
                            .getColumnIndexOrThrow("duration"));
                    songInfo.mimeType = c
                            .getString(c
                                    .getColumnIndexOrThrow("mime_type"));

                    songInfo.filePath = c.getString(c
                            .getColumnIndexOrThrow("_data"));

                    // A missing title falls back to the file name without folder or extension,
                    // e.g. "/music/a/Song.mp3" gives "Song"; this needs _data to be non-null,
                    // since getFileName dereferences the path.
                    if (songInfo.title == null) {
                        songInfo.title = getFileName(songInfo.filePath);
                    }
                    songInfo.channel = c.getInt(c
                            .getColumnIndexOrThrow("channel"));

                    songInfo.ownerDeviceType = c
                            .getInt(c
                                    .getColumnIndexOrThrow("device_type"));
                    songInfo.ownerDeviceName = c
                            .getString(c
                                    .getColumnIndexOrThrow("name"));
                    songInfo.ownerGuid = c.getString(c
                            .getColumnIndexOrThrow("guid"));
                    iLog.d(TAG,
                            "getSongInfo() title: " + songInfo.title + " album: " + songInfo.album + " albumId: "
                                    + songInfo.albumId + " duration: " + songInfo.duration + " mimeType: "
                                    + songInfo.mimeType + " filePath: " + songInfo.filePath + " channel: "
                                    + songInfo.channel + " deviceType: " + songInfo.ownerDeviceType + " deviceName: "
                                    + songInfo.ownerDeviceName + " guid: " + songInfo.ownerGuid);
                } else {
                    Log.d(TAG, "getSongInfo(): cursor.moveToFirst() FAIL");
                }
            } else {
                Log.d(TAG, "getSongInfo(): cursor==null");
            }
        } finally {
            // Runs even when a column lookup above throws, so the cursor is released on every
            // path.
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return songInfo;
    }

    /**
     * Looks up the given MediaStore audio ids and writes one playlist row per song found, in the
     * order sortOrder returns them. ids must hold at least one element, since the trailing-comma
     * trim below runs unconditionally and would set a length of -1 on an empty builder.
     */
    public static void updatePlaylistDb(long[] ids, boolean isAdd, String sortOrder,
            String ip, Context context) {

        int idsLen = ids.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idsLen; i++) {
            sb.append(ids[i]).append(',');
        }
        // Drops the trailing comma, e.g. ids {3, 8, 15} build "3,8,15," and then "3,8,15".
        sb.setLength(sb.length() - 1);

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION };

        // Gives a selection such as "_id IN (3,8,15)"; ids absent from MediaStore simply yield no
        // row, and a repeated id yields one row.
        String selClause = MediaStore.Audio.Media._ID + " IN (" + sb.toString() + ")";

        Cursor c = ContentResolverWrapper.query(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selClause,
                null,
                sortOrder);

        try {
            // When nothing matches, the existing playlist is left as it was even with isAdd false,
            // because the clear happens only after a first row is found.
            if (c != null && c.moveToFirst()) {

                // isAdd false replaces the playlist by deleting every row before inserting; true
                // appends to what is there.
                if (!isAdd) {
                    ContentResolverWrapper.delete(context, MlsContents.Playlist.CONTENT_URI, null, null);
                }

                // The owner is resolved once, from ip to a device id and then to its DeviceInfo,
                // and every inserted row gets the same name, guid and type.
                DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(
                        DeviceUtils.getDeviceId("ip", ip, context),
                        context);

                ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();

                ContentValues cv = null;
                int count = 0;
                do {
                    cv = new ContentValues();
                    // MediaStore's _ID is stored as audio_id; the playlist's own _id is not set
                    // here, so the provider assigns it.
                    cv.put("audio_id", c.getLong(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));

                    cv.put("title", c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    cv.put("album", c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                    cv.put("artist", c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                    cv.put("album_id", c.getInt(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                    cv.put("_data", c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                    cv.put("mime_type", c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
                    cv.put("duration", c.getInt(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    // insert device info
                    cv.put("name", deviceInfo.deviceName);
                    cv.put("guid", deviceInfo.guid);
                    cv.put("device_type", deviceInfo.deviceType);
                    cvs.add(cv);

                    count++;
                    // The check runs after the increment, so a batch is flushed when count reaches
                    // 501 and each full batch holds INSERT_MAX + 1 rows; e.g. 1200 songs are
                    // inserted as 501, 501 and a final 198.
                    if (count > INSERT_MAX) {
                        ContentResolverWrapper.bulkInsert(context, MlsContents.Playlist.CONTENT_URI,
                                cvs.toArray(new ContentValues[0]));
                        cvs.clear();
                        count = 0;
                    }
                } while (c.moveToNext());

                // Sends the remainder; the list is empty here only when the total is a multiple of
                // 501.
                if (cvs.size() > 0) {
                    ContentResolverWrapper.bulkInsert(context, MlsContents.Playlist.CONTENT_URI,
                            cvs.toArray(new ContentValues[0]));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Writes the given songs into the playlist, taking owner name, guid and type from each
     * SongInfo rather than looking a device up. needToload true clears the table first even when
     * songInfoList is empty, leaving it empty. Batches follow the same 501-row rule as the
     * id-based overload.
     */
    public static void updatePlaylistDb(SongInfo[] songInfoList,
            boolean needToload, int deviceType, Context context) {
        if (needToload) {
            ContentResolverWrapper.delete(context, MlsContents.Playlist.CONTENT_URI, null, null);
        }

        int listCount = songInfoList.length;
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        ContentValues cv = null;

        int count = 0;
        for (int i = 0; i < listCount; i++) {

            cv = new ContentValues();

            // insert _id only for device type 1
            if (deviceType == DeviceInfo.DeviceType.SLAVE) {
                cv.put("_id", songInfoList[i].id);
            }

            // insert songinfo
            cv.put("audio_id", songInfoList[i].audioId);
            cv.put("title", songInfoList[i].title);
            cv.put("album", songInfoList[i].album);
            cv.put("album_id", songInfoList[i].albumId);
            cv.put("artist", songInfoList[i].artist);
            cv.put("mime_type", songInfoList[i].mimeType);
            cv.put("_data", songInfoList[i].filePath);
            // Stored as a long here, while getSongInfo and getSongInfoListFromPlaylistDb read it
            // back with getInt.
            cv.put("duration", (long) songInfoList[i].duration);

            // insert device info
            cv.put("name", songInfoList[i].ownerDeviceName);
            cv.put("guid", songInfoList[i].ownerGuid);
            cv.put("device_type",
                    songInfoList[i].ownerDeviceType);
            cvs.add(cv);

            count++;
            if (count > INSERT_MAX) {
                ContentResolverWrapper.bulkInsert(context, MlsContents.Playlist.CONTENT_URI,
                        cvs.toArray(new ContentValues[0]));
                cvs.clear();
                count = 0;
            }
        }

        if (cvs.size() > 0) {
            ContentResolverWrapper.bulkInsert(context, MlsContents.Playlist.CONTENT_URI,
                    cvs.toArray(new ContentValues[0]));
        }
    }

    /**
     * Updates only the row whose _id equals id through its single-row URI; if no such row exists,
     * nothing changes.
     */
    public static void updateChannelInfo(long id, int channel, Context context) {
        ContentValues cv = new ContentValues();
        cv.put("channel", channel);
        Uri uri = ContentUris.withAppendedId(MlsContents.Playlist.CONTENT_URI, id);

        ContentResolverWrapper.update(context, uri, cv, null, null);
    }

    public static void deletePlaylistDb(Context context) {
        iLog.d(TAG, "deletePlaylistDb()");
        ContentResolverWrapper.delete(context, MlsContents.Playlist.CONTENT_URI, null, null);
    }

    /**
     * A null id list means no selection, so every playlist row is returned.
     */
    public static SongInfo[] getSongInfoListFromPlaylistDb(Context context) {
        return getSongInfoListFromPlaylistDb(null, context);
    }

    /**
     * With ids, the array is sized to ids.length before querying, so a query that finds nothing
     * still returns an array of nulls; without ids it is sized to the row count, and null is
     * returned when the table is empty or the query gives no cursor.
     */
    public static SongInfo[] getSongInfoListFromPlaylistDb(long[] ids, Context context) {
        iLog.d(TAG, "getSongInfoListFromPlaylistDb()");
        SongInfo[] songInfoList = null;

        String selection = null;
        StringBuilder sb = new StringBuilder();
        String[] projection = new String[] {
                "_id",
                "audio_id",
                "title",
                "album",
                "artist",
                "mime_type",
                "duration",
                "name",
                "guid",
                "device_type",
                "_data",
                "album_id"
                };

        if (ids != null && ids.length > 0) {

            int len = ids.length;
            songInfoList = new SongInfo[len];

            for (int i = 0; i < len; i++) {
                sb.append(ids[i]).append(',');
            }
            sb.setLength(sb.length() - 1);

            // Filters on the playlist's own _id, not on audio_id, so callers pass ids read from
            // this table, such as those from getSongIdsFromPlaylistDb.
            selection = "_id IN (" + sb.toString() + ")";
        }

        Cursor cursor = ContentResolverWrapper.query(context,
                MlsContents.Playlist.CONTENT_URI, projection, selection, null, null);

        int index = 0;

        try {
            if (cursor != null && cursor.moveToFirst()) {

                // With ids given, missing ids leave trailing null slots and rows come in provider
                // order, not ids order; e.g. ids {4, 9, 12} with 9 absent give two songs and then
                // a null.
                if (ids == null || ids.length == 0) {
                    songInfoList = new SongInfo[cursor.getCount()];
                }

                do {
                    SongInfo songInfo = new SongInfo();
                    songInfo.id = cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id"));
                    songInfo.audioId = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("audio_id"));
                    songInfo.title = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("title"));
                    songInfo.album = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("album"));
                    songInfo.artist = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("artist"));
                    songInfo.mimeType = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("mime_type"));

                    // get _data column
                    songInfo.filePath = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("_data"));
                    songInfo.albumId = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow("album_id"));

                    songInfo.duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("duration"));

                    songInfo.ownerDeviceName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("name"));
                    songInfo.ownerGuid = cursor.getString(cursor
                            .getColumnIndexOrThrow("guid"));
                    songInfo.ownerDeviceType = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("device_type"));

                    // Cannot overrun with ids given, because the IN list matches each _id at most
                    // once, so rows never exceed ids.length.
                    songInfoList[index++] = songInfo;

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songInfoList;
    }

    /**
     * Builds SongInfo objects straight from MediaStore without touching the playlist table; only
     * audioId is filled, and id stays at its default. ids must be non-empty, as in
     * updatePlaylistDb. Returns null when no id matches, otherwise an array sized to the rows
     * found, in sortOrder order.
     */
    public static SongInfo[] getSongInfoListFromMediaDb(long[] ids, String sortOrder,
            String ip, Context context) {
        iLog.d(TAG, "getSongInfoListFromMediaDb");

        SongInfo[] songInfoList = null;
        Cursor cursor = null;

        int idsLen = ids.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idsLen; i++) {
            sb.append(ids[i]).append(',');
        }
        sb.setLength(sb.length() - 1);

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION };

        String selClause = MediaStore.Audio.Media._ID + " IN (" + sb.toString() + ")";

        cursor = ContentResolverWrapper.query(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selClause, null, sortOrder);

        int index = 0;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                songInfoList = new SongInfo[cursor.getCount()];

                // Looked up only after a row is found, so an empty result skips the device query;
                // all songs share the one owner resolved from ip.
                DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(
                        DeviceUtils.getDeviceId("ip", ip, context),
                        context);

                do {
                    SongInfo songInfo = new SongInfo();
                    songInfo.audioId = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    songInfo.title = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    songInfo.album = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    songInfo.artist = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    songInfo.albumId = cursor
                            .getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    songInfo.filePath = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // getColumnIndex returns -1 instead of throwing for an absent column, but
                    // MIME_TYPE is in the projection, so the index is found.
                    songInfo.mimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    songInfo.duration = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // insert device info
                    songInfo.ownerDeviceName = deviceInfo.deviceName;
                    songInfo.ownerGuid = deviceInfo.guid;
                    songInfo.ownerDeviceType = deviceInfo.deviceType;

                    songInfoList[index++] = songInfo;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songInfoList;
    }

    /**
     * Returns the playlist _id values whose guid matches, or null rather than an empty array when
     * none match.
     */
    public static long[] getSongIdsFromPlaylistDb(String guid, Context context) {

        long[] ids = null;
        String[] projection = new String[] {
                "_id" };
        // The guid is bound as a selection argument, so its text is never spliced into the SQL.
        String selection = "guid=?";

        String[] selArgs = new String[] {
                guid };

        Cursor cursor = ContentResolverWrapper.query(context, MlsContents.Playlist.CONTENT_URI,
                projection, selection, selArgs, null);

        int index = 0;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ids = new long[cursor.getCount()];

                do {
                    ids[index++] = cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id"));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Strips the folder and the last extension, e.g. "/sdcard/Music/track.01.mp3" gives
     * "track.01"; path must not be null.
     */
    public static String getFileName(String path) {

        int start = path.lastIndexOf('/');
        if (start >= 0) {
            start++;
            // A path ending in '/' is not cut here, since nothing follows the slash.
            if (start < path.length()) {
                path = path.substring(start);
            }
        }

        int end = path.lastIndexOf('.');
        // Requiring end > 0 keeps names that start with their only dot, e.g. ".nomedia" stays
        // whole.
        if (end > 0) {
            path = path.substring(0, end);
        }

        return path;
    }

    /**
     * Counts the playlist rows owned by guid with a count(_id) projection, so the provider returns
     * one row holding the total; the result is 0 when there is no cursor or row.
     */
    public static int getOwnerSongCount(String guid, Context context) {

        int count = 0;
        String[] projection = new String[] {
                "count(_id)" };
        String selection = "guid = ? ";
        String[] selectionArgs = new String[] {
                guid };

        Cursor c = ContentResolverWrapper.query(context, MlsContents.Playlist.CONTENT_URI,
                projection, selection, selectionArgs, null);
        try {
            if (c != null && c.moveToFirst()) {
                // Column 0 is the single aggregate column requested in the projection.
                count = c.getInt(0);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        iLog.d(TAG, "getOwnerSongCount() - guid: " + guid + " count: " + count);
        return count;

    }
}

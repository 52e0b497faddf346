package com.sec.android.app.mediasync.provider;

import android.net.Uri;

public class MlsContents {

    private static final String CONTENT_AUTOHORITY_SLASH = "content://" + MlsContents.AUTHORITY + "/";

    public static final String AUTHORITY = "musicliveshare";

    public static final String MLS_SERVICE_RUNNING = "mls_service_running";

    private MlsContents() {
        // no-op
    }

    public static final Uri  getMlsServiceRunningContentUri() {
        return Uri.parse(CONTENT_AUTOHORITY_SLASH + MLS_SERVICE_RUNNING);
    }

    /**
     * Column names shared by the Device and MyDevice tables through interface inheritance.
     */
    public interface DeviceColumn {
        public static final String NAME = "name";
        public static final String IP = "ip";
        public static final String MAC = "mac";
        public static final String GUID = "guid";
    }

    // for "mls_mydevice" table
    public static class MyDevice implements DeviceColumn {

        public static final String TABLE_NAME = "mls_mydevice";

        public static final Uri CONTENT_URI = Uri.parse(MlsContents.CONTENT_AUTOHORITY_SLASH
                + TABLE_NAME);
    }

    public static class Device implements DeviceColumn {

        public static final String TABLE_NAME = "mls_device";

        public static final Uri CONTENT_URI = Uri.parse(MlsContents.CONTENT_AUTOHORITY_SLASH
                + TABLE_NAME);


        /**
         * Integer primary key; a row URI such as mls_device/5 is matched against this column.
         */
        public static final String ID = "_id";
        public static final String DEVICE_TYPE = "device_type";
        public static final String SPEAKER_TYPE_2CH = "speaker_type_2ch";
        public static final String SPEAKER_TYPE_5CH = "speaker_type_5ch";
        public static final String BACKUP_SPEAKER_TYPE_2CH = "backup_speaker_type_2ch";
        public static final String BACKUP_SPEAKER_TYPE_5CH = "backup_speaker_type_5ch";
        public static final String VOLUME = "volume";
        public static final String MASTER_VOLUME = "master_volume";
        public static final String SPEAKER_ORDER = "speaker_order";
        /**
         * Sort-order string "device_type, name", which orders rows by type and then by name within
         * each type.
         */
        public static final String ORDER_BY_DEVICE_LIST = DEVICE_TYPE + ", " + NAME;
    }

    public static class Playlist {
        public static final String TABLE_NAME = "mls_playlist";

        public static final Uri CONTENT_URI = Uri.parse(MlsContents.CONTENT_AUTOHORITY_SLASH
                + TABLE_NAME);

        /**
         * The playlist table also carries name, guid and device_type columns, but they are
         * declared through Device, not here.
         */
        public static final String SONG_ID = "_id";
        public static final String SOURCE_AUDIO_ID = "audio_id";
        public static final String TITLE = "title";
        public static final String ALBUM = "album";
        public static final String ARTIST = "artist";
        public static final String ALBUM_ID = "album_id";
        public static final String DATA = "_data";
        public static final String ALBUM_ART = "album_art";
        public static final String MIME_TYPE = "mime_type";
        public static final String DURATION = "duration";
        public static final String CHANNEL = "channel";

    }

}

/*
 * Plain serializable record of one song's metadata and owner device, with public mutable fields;
 * PlaylistFragment fetches one through PlaylistUtils to compare ownerGuid with this device's guid.
 */
package com.sec.android.app.mediasync.songlibrary;

import java.io.Serializable;

public class SongInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public interface Channel {
        public static final int CH2 = 2;
        public static final int CH51 = 6;
    }

    public long id;
    public String title;
    public String artist;
    public String album;
    public long albumId;
    public long duration;
    public String genre;
    public long audioId;
    public String filePath;
    public String albumArt;
    public String mimeType;
    public String ownerGuid;
    public int ownerDeviceType;
    public String ownerDeviceName;
    public int channel;
}

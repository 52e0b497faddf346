/*
 * Encodes values as byte arrays and decodes them again. Serializable objects use Java object
 * serialization, and bitmaps use PNG. Each encoder is paired with a decoder, and failures are
 * logged and returned as null, so callers must check for null.
 */
package com.sec.android.app.mediasync.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.framework.iLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns what the devices exchange (playlists, removed ids, the master's state, album art) into the
 * byte arrays the native layer carries, and back.
 */
public class ByteArrayUtils {

    private static final String TAG = ByteArrayUtils.class.getSimpleName();

    /**
     * The constructor is private, so the class offers only static helpers.
     */
    private ByteArrayUtils() {
    }

    /**
     * What a master hands to the device that takes over from it.
     */
    public static class MasterInfo implements Serializable {
        /**
         * This value stays at 1 so writer and reader agree on the class version. If the fields
         * change without changing it, fields the sender lacks are left at their defaults on the
         * reading side.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Every element is serialized with the object, so DeviceInfo has to be serializable as
         * well. Otherwise the write fails and the encoder returns null.
         */
        public DeviceInfo[] deviceInfoList;
        /**
         * This stays -1 when the sender sets no current song.
         */
        public long currentSongId = -1;
        public int currentPosition;
        public int playState;
        public int playMode;
        public long[] shufflePlaylist;
    }

    public static byte[] convertToByteArray(Serializable object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Closing flushes the stream's buffered bytes into baos. Without it, toByteArray could
            // return a truncated array.
            oos.close();
        } catch (IOException e) {
            iLog.e(TAG, "convertToByteArray() - " + e);
            return null;
        }

        return baos.toByteArray();
    }

    /**
     * A null bitmap gives a null array, which convertToBitmap turns back into null.
     */
    public static byte[] convertToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    public static Object convertToObject(byte[] bytes) {
        try {
            // Null bytes, truncated data or an unknown class all throw inside the try. Each of
            // these is logged, and the method returns null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (Exception e) {
            iLog.e(TAG, "convertToObject() - " + e);
            return null;
        }
    }

    public static Bitmap convertToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder. The decoder itself returns
        // null for bytes it cannot decode.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

/*
 * Loads artwork bitmaps from the media store's album-art provider, from playlist thumbnail paths,
 * from local files and over HTTP, and keeps two LRU caches of drawables, one keyed by album id and
 * one by network uri. Each loader reads the image bounds first, picks a power-of-two sample size
 * with getSampleSize, decodes, then scales to the exact target and recycles the intermediate
 * bitmap. Loaders log the errors they catch and return null.
 */
package com.sec.android.app.mediasync.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class AlbumArtUtils {
    private static final String TAG = AlbumArtUtils.class.getSimpleName();

    public static final int DEFAULT_ALBUM_ART = R.drawable.music_default_cover_img;

    public static final String DEFAULT_ARTWORK_URI_STRING = "content://media/external/audio/albumart";

    // For playlist artwork
    public static final String THUMBNAIL_COLUMN = "mini_thumb_data";

    private static final Uri URI_ARTWORK = Uri.parse(DEFAULT_ARTWORK_URI_STRING);
    /**
     * The loader compares a request's uri string with this and DEFAULT_ARTWORK_URI_STRING to
     * choose a decoder.
     */
    public static final String DEFAULT_USER_PLAYLIST_ARTWORK_URI_STRING = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
            .toString();
    private static final Uri DEFAULT_USER_PLAYLIST_ARTWORK_URI = Uri
            .parse(DEFAULT_USER_PLAYLIST_ARTWORK_URI_STRING);

    private AlbumArtUtils() {
    }

    public interface AlbumArtCache {
        /**
         * LruCache counts each entry as 1 by default, so MAX_SIZE bounds the album cache at 500
         * drawables, not bytes.
         */
        static final int MAX_SIZE = 500;
        static final int TRIM_MAX = 15;
    }

    /**
     * Created once in the static block and shared by all threads; LruCache synchronizes its own
     * operations.
     */
    private static final LruCache<Long, Drawable> sArtLruCache;
    private static final int NETWORK_ALBUM_ART_CACHE_SIZE = 100;
    private static LruCache<String, Drawable> sNetworkArtChache;
    static {
        sArtLruCache = new LruCache<Long, Drawable>(AlbumArtCache.MAX_SIZE);
        sNetworkArtChache = new LruCache<String, Drawable>(NETWORK_ALBUM_ART_CACHE_SIZE);
    }

    public static void trimToSizeAlbumArtCache(int size) {
        sArtLruCache.trimToSize(size);
    }

    public static void clearAlbumArtCache() {
        sArtLruCache.evictAll();
    }

    public static Drawable getCachedArtwork(long artIndex) {
        return sArtLruCache.get(artIndex);
    }

    /**
     * Puts only when the id is absent, so an existing drawable is never replaced; the get also
     * marks it recently used.
     */
    static void makeCache(long artIndex, Drawable d) {
        Drawable value = sArtLruCache.get(artIndex);
        if (value == null) {
            sArtLruCache.put(artIndex, d);
        }
    }

    public static void clearNetworkAlbumArtCache() {
        sNetworkArtChache.evictAll();
    }

    public static Drawable getCachedNetworkAlbumArt(String uri) {
        // LruCache throws NullPointerException on a null key, so null and empty uris return null
        // before the lookup.
        if (uri == null || "".equals(uri)) {
            return null;
        }
        return sNetworkArtChache.get(uri);
    }

    static void makeCacheNetworkArtwork(String uri, Drawable d) {
        // LruCache.put rejects null values, so a failed decode is not cached; unlike makeCache, an
        // existing entry is replaced.
        if (d != null) {
            sNetworkArtChache.put(uri, d);
        }
    }

    /**
     * @param context
     * @param albumId
     * @return null if there is no such file.
     */
    public static Bitmap getArtworkQuick(Context context, long albumId, int w, int h) {
        ParcelFileDescriptor fd = null;
        try {
            if(albumId < 0){
                Log.d(TAG, "getArtworkQuick() albumId " + albumId);
                return null;
            }
            Uri uri = ContentUris.withAppendedId(URI_ARTWORK, albumId);
            if (uri != null) {
                fd = ContentResolverWrapper.openFileDescriptor(context, uri, "r");
                if (fd == null) {
                    Log.d(TAG, "getArtworkQuick() : file does not exist");
                    return null;
                }
                // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha; this first pass
                // fills only outWidth and outHeight.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inDither = false;
                opt.inJustDecodeBounds = true;

                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);
                // Sampling uses only w: for w=100 and a 400x300 image getSampleSize gives 4,
                // decoding at 100x75.
                opt.inSampleSize = getSampleSize(w, opt.outWidth, opt.outHeight);
                opt.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opt);

                if (b != null) {
                    // After the full decode outWidth and outHeight hold the sampled size, so
                    // 100x75 is stretched to 100x100 when h=100. createScaledBitmap can return the
                    // same object, so b is recycled only when a new bitmap came back.
                    if (opt.outWidth != w || opt.outHeight != h) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        if (tmp != b) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }
                return b;
            }
        } catch (FileNotFoundException e) {
            iLog.d(TAG, "getArtworkQuick " + e.getMessage());
        } catch (IllegalStateException e) {
            iLog.d(TAG, "getArtworkQuick " + e.getMessage());
        } finally {
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param context
     * @param playListId
     * @return the playlist artwork path, or null if there is none.
     */
    public static String getUserPlayListArtworkPath(Context context, long playListId) {
        // Reads the playlist row's mini_thumb_data column, used as the artwork file path.
        Uri uri = Uri.withAppendedPath(DEFAULT_USER_PLAYLIST_ARTWORK_URI,
                Long.toString(playListId));

        String ret = null;
        Cursor c = null;
        try {
            c = ContentResolverWrapper.query(context, uri, new String[] {
                    THUMBNAIL_COLUMN,
            }, null, null, null);
            // Only the first row is read; an empty cursor or null value gives null, and the
            // finally closes the cursor even on the early return.
            if (c != null && c.moveToFirst()) {
                ret = c.getString(0);
                if (ret != null) {
                    return ret;
                }
            }
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return null;
    }

    public static Bitmap getLocalArtworkQuick(String path, int size) {
        iLog.e(TAG, "getLocalArtworkQuick path: " + path + " target size : " + size);
        Bitmap bm = null;
        if (path != null && !"".equals(path)) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(path));
                String newPath = null;
                if (!path.startsWith("file://")) {
                    newPath = "file://" + path;
                } else {
                    newPath = path;
                }
                BitmapFactory.Options opt = getBitmapOptions(newPath);
                opt.inSampleSize = getSampleSize(size, opt.outWidth, opt.outHeight);
                opt.inJustDecodeBounds = false;

                bm = BitmapFactory.decodeStream(bis, null, opt);
                if (bm != null) {
                    // Always stretched to a size x size square, so aspect ratio is lost: a 600x400
                    // file at size 150 is sampled by 4 to 150x100, then scaled to 150x150.
                    Bitmap tmp = Bitmap.createScaledBitmap(bm, size, size, true);
                    if (tmp != bm) {
                        bm.recycle();
                    }
                    bm = tmp;
                }
            } catch (FileNotFoundException e) {
                iLog.d(TAG, "getPlayListArtwork file not found!");
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        Log.d(TAG, "IOException occured:" + e.toString());
                    }
                }
            }
        }
        return bm;
    }

    /**
     * Reads only the image header to fill outWidth and outHeight; if that fails they stay
     * unfilled, and getSampleSize then returns 1 for any positive target.
     */
    public static BitmapFactory.Options getBitmapOptions(String imageUrl) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        URL url;
        URLConnection conn;
        BufferedInputStream bis = null;
        try {
            url = new URL(imageUrl);
            conn = url.openConnection(Proxy.NO_PROXY);
            conn.connect();
            bis = new BufferedInputStream(conn.getInputStream());

            opt.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bis, null, opt);
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Reset in finally so callers can decode pixels with the returned options directly.
            opt.inJustDecodeBounds = false;
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e(TAG,
                            "AS: getBitmapSize - " + "IOException: "
                                    + e.toString());
                }
            }
        }
        return opt;
    }

    /**
     * Returns 2^floor(log2(max(w,h)/newSize)), the largest power of two that keeps the longer side
     * at least newSize. For newSize 100 and 300x200, log2(3)=1.58 gives 2 and a 150x100 decode;
     * while both sides are under twice newSize it stays 1.
     */
    private static int getSampleSize(int newSize, int w, int h) {
        int sampleSize = 1;
        if (w >= newSize * 2 || h >= newSize * 2) {
            sampleSize = (int) Math.pow(2, (int) Math.floor(Math.log((double) newSize / Math.max(w, h))
                    / Math.log(0.5)));
        }
        iLog.d(TAG, "getInSampleSize - sampleSize is " + sampleSize);

        return sampleSize;
    }

    /**
     * Uses two connections: getBitmapOptions fetches the image once for its bounds, while bis from
     * this connection supplies the pixels, which are then scaled to a targetSize square.
     */
    public static Bitmap getNetworkArtworkQuick(String link, int targetSize) {
        iLog.e(TAG, "getNetworkArtworkQuick link: " + link + " target size : " + targetSize);

        Bitmap bm = null;
        if (link != null && !"".equals(link)) {
            URL url;
            URLConnection conn;
            BufferedInputStream bis = null;

            try {
                url = new URL(link);
                conn = url.openConnection(Proxy.NO_PROXY);
                conn.connect();
                bis = new BufferedInputStream(conn.getInputStream());

                BitmapFactory.Options options = getBitmapOptions(link);
                options.inSampleSize = getSampleSize(targetSize,
                        options.outWidth, options.outHeight);

                bm = BitmapFactory.decodeStream(bis, null, options);
                if (bm != null) {
                    Bitmap tmp = Bitmap.createScaledBitmap(bm, targetSize, targetSize, true);
                    if (tmp != bm) {
                        bm.recycle();
                    }
                    bm = tmp;
                }
            } catch (IOException e) {
                Log.e(TAG, "getNetworkArtworkQuick: " + e.toString());
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getNetworkArtworkQuick: " + e.toString());
                    }
                }
                iLog.e(TAG, "getNetworkArtworkQuick end link: " + link + " target size : " + targetSize);
            }
        }

        return bm;
    }
}

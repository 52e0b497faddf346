/*
 * Decodes album, playlist, local-file and network artwork on one background HandlerThread. The
 * result goes either into an ImageView on the main thread or, as a raw Bitmap, to a caller's
 * Handler. Callers fill an ArtTag and post it with getArtworkOnFire or fetchArtworkInBackground.
 * AlbumArtParseHandler checks the AlbumArtUtils caches, decodes on a miss and caches view results,
 * then hands the tag to UiUpdateHandler, which fades the drawable in only while the view's ViewTag
 * still matches. One shared instance serves the process, and quit drops pending work on both
 * handlers and stops the thread.
 */
package com.sec.android.app.mediasync.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.sec.android.app.mediasync.framework.iLog;

public class AlbumArtLoader {
    private static final String TAG = AlbumArtLoader.class.getSimpleName();
    private static final String THREAD_NAME = "AlbumArtLoader";
    /**
     * Message what for a finished decode, used on UiUpdateHandler and on a caller's handler;
     * requests to the parse thread use what 0.
     */
    public static final int DECODE_COMPELETE = 200;
    /**
     * Volatile so the double-checked lock in getAlbumArtLoader publishes a fully built instance to
     * other threads.
     */
    private static volatile AlbumArtLoader sAlbumArtLoader;
    private final UiUpdateHandler mUiUpdateHandler;
    private final AlbumArtParseHandler mAlbumArtParser;
    private final HandlerThread mThread;

    /**
     * One request and its result. uri picks the source, artKey is the cache key (a Long album or
     * playlist id, or a String network key), size is the square edge in pixels, and d receives the
     * drawable. Without a handler, iv and context must be set.
     */
    public static class ArtTag {
        public Drawable d;
        public int size;
        public String uri;
        public Object artKey;
        public Context context;
        public Handler handler;
        public ImageView iv;
    }

    /**
     * Kept as the ImageView's tag: albumId is the album the row shows now, and hasImage turns true
     * once a result is applied, after which later results are ignored.
     */
    public static class ViewTag {
        public boolean hasImage;
        public long albumId;
    }

    public static AlbumArtLoader getAlbumArtLoader() {
        iLog.d(TAG, "AlbumArtLoader start getAlbumArtLoader");
        // The second null test inside the lock stops two threads that both saw null from each
        // building a loader and its thread.
        if (sAlbumArtLoader == null) {
            synchronized (AlbumArtLoader.class) {
                if (sAlbumArtLoader == null) {
                    sAlbumArtLoader = new AlbumArtLoader();
                }
            }
        }
        iLog.d(TAG, "AlbumArtLoader end getAlbumArtLoader");
        return sAlbumArtLoader;
    }

    private AlbumArtLoader() {
        iLog.d(TAG, "AlbumArtLoader start creating");
        mThread = new HandlerThread(THREAD_NAME);
        // The thread is started before getLooper, which waits for its looper, so every decode runs
        // off the main thread while UiUpdateHandler is bound to the main looper.
        mThread.start();
        mUiUpdateHandler = new UiUpdateHandler();
        mAlbumArtParser = new AlbumArtParseHandler(mThread.getLooper());
        iLog.d(TAG, "AlbumArtLoader end creating");
    }

    public void quit() {
        // Drops queued requests and pending view updates before stopping the looper; a decode
        // already running still finishes and posts its update.
        mAlbumArtParser.removeCallbacksAndMessages(null);
        mUiUpdateHandler.removeCallbacksAndMessages(null);
        mThread.quit();
    }

    /**
     * Only album art (the album-art content uri) enters the id cache, and only http: keys enter
     * the network cache; other sources are not cached.
     */
    private void makeArtCacheWithIndex(String uri, long index, Drawable d) {
        if (AlbumArtUtils.DEFAULT_ARTWORK_URI_STRING.equals(uri)) {
            AlbumArtUtils.makeCache(index, d);
        } else if (AlbumArtUtils.DEFAULT_USER_PLAYLIST_ARTWORK_URI_STRING.equals(uri)) {
        }
    }

    private void makeArtCache(String uri, Drawable d) {
        if (uri.startsWith("http:")) {
            AlbumArtUtils.makeCacheNetworkArtwork(uri, d);
        } else if (uri.startsWith("file:") || uri.charAt(0) == '/') {
        }
    }

    /**
     * Pending results already queued on the caller's handler are dropped, so an older decode
     * cannot be delivered after this newer request. Requests are decoded in the order they come,
     * so the latest one's result is delivered last.
     */
    public void getArtworkOnFire(ArtTag tag) {
        if (tag.handler != null) {
            tag.handler.removeMessages(DECODE_COMPELETE);
        }
        mAlbumArtParser.sendMessage(mAlbumArtParser.obtainMessage(0, tag));
    }

    /**
     * Clears the view at once so a recycled row shows no stale art, then posts ahead of all queued
     * requests, so the newest fetch is decoded first.
     */
    public void fetchArtworkInBackground(ArtTag tag) {
        if (tag.iv != null) {
            tag.iv.setImageBitmap(null);
        }
        mAlbumArtParser.sendMessageAtFrontOfQueue(mAlbumArtParser.obtainMessage(0, tag));
    }

    private class AlbumArtParseHandler extends Handler {

        public AlbumArtParseHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ArtTag) {
                parsingAlbumArt(msg);
            }
        }

        private void parsingAlbumArt(Message msg) {
            ArtTag tag = (ArtTag) msg.obj;
            Bitmap b = null;
            // A null uri ends the request with no callback.
            if (tag.uri != null) {
                // Cache. The caches hold the views' drawables; a caller handler takes a raw
                // bitmap, so its request is always decoded.
                if (tag.artKey instanceof Long) {
                    // A Long key reads the album cache and a String key the network cache; any
                    // other key leaves d as the caller set it.
                    tag.d = AlbumArtUtils.getCachedArtwork((Long) tag.artKey);
                } else if (tag.artKey instanceof String) {
                    tag.d = AlbumArtUtils.getCachedNetworkAlbumArt((String) tag.artKey);
                }
                if (tag.d != null && tag.handler == null) {
                    // A hit is posted to the front of the main-thread queue and no decode runs.
                    mUiUpdateHandler.sendMessageAtFrontOfQueue(mUiUpdateHandler
                            .obtainMessage(DECODE_COMPELETE, 0, 0, tag));
                    return;
                }

                // Cache miss.
                if (AlbumArtUtils.DEFAULT_ARTWORK_URI_STRING.equals(tag.uri)) {
                    b = AlbumArtUtils.getArtworkQuick(tag.context, (Long) tag.artKey,
                            tag.size, tag.size);
                } else if (AlbumArtUtils.DEFAULT_USER_PLAYLIST_ARTWORK_URI_STRING
                        .equals(tag.uri)) {
                    String path = AlbumArtUtils.getUserPlayListArtworkPath(tag.context,
                            (Long) tag.artKey);
                    b = AlbumArtUtils.getLocalArtworkQuick(path, tag.size);
                } else if (tag.uri.startsWith("http:")) {
                    b = AlbumArtUtils.getNetworkArtworkQuick(tag.uri, tag.size);
                } else if (tag.uri.startsWith("file:")) {
                    b = AlbumArtUtils.getLocalArtworkQuick(Uri.parse(tag.uri).getPath(), tag.size);
                } else if (tag.uri.charAt(0) == '/') {
                    b = AlbumArtUtils.getLocalArtworkQuick(tag.uri, tag.size);
                }

                // View path: a null bitmap still posts the tag with d null so the view is cleared;
                // a decoded bitmap is wrapped with the context's resources and cached before
                // posting.
                if (tag.handler == null) {
                    if (b == null) {
                        tag.d = null;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        tag.d = new BitmapDrawable(tag.context.getResources(), b);
                        if (tag.artKey instanceof Long) {
                            makeArtCacheWithIndex(tag.uri, (Long) tag.artKey, tag.d);
                        } else if (tag.artKey instanceof String) {
                            makeArtCache((String) tag.artKey, tag.d);
                        }
                    }

                    mUiUpdateHandler.sendMessageAtFrontOfQueue(mUiUpdateHandler
                            .obtainMessage(DECODE_COMPELETE, 0, 0, tag));
                } else {
                    // Caller path: the Bitmap, possibly null, is the message object itself, and
                    // nothing is cached.
                    tag.handler.sendMessage(tag.handler.obtainMessage(DECODE_COMPELETE, b));
                }
            }
        }

    }

    private static class UiUpdateHandler extends Handler {
        public UiUpdateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DECODE_COMPELETE && msg.obj instanceof ArtTag) {
                attachDecodedAlbum(msg);
            }
        }

        private void attachDecodedAlbum(Message msg) {
            ArtTag artTag = (ArtTag) msg.obj;
            ViewTag viewTag = (ViewTag) artTag.iv.getTag();
            // Results are applied only while the view still shows the same album and has no image
            // yet, so a recycled row bound to another album since the request ignores a late
            // result. The view's tag must be a ViewTag here; network art (a String key) has no
            // album to compare.
            if (!viewTag.hasImage && (!(artTag.artKey instanceof Long) || viewTag.albumId == (Long) artTag.artKey)) {
                // A null result clears the view but leaves hasImage false, so a later result for
                // the same album can still fill it.
                if (artTag.d == null) {
                    artTag.iv.setImageBitmap(null);
                } else {
                    // Fades from transparent to the art over 200 ms; forceLayout makes the parent
                    // measure again on the next layout pass.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(Color.TRANSPARENT), artTag.d
                    });
                    td.startTransition(200);
                    ((View) artTag.iv.getParent()).forceLayout();
                    artTag.iv.setImageDrawable(td);
                    viewTag.hasImage = true;
                }
            }
        }
    }

}

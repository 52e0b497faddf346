/*
 * Stands in for the native controller engine behind MusicShareNativeMgr (the libraries
 * masterless_common and masterless_controller) under Robolectric: a network of this one device.
 * A search finds no other master; play state and position follow open, pause, resume, seek and
 * stop, with progress and the end of a song reported on the main looper through the class's own
 * Notify* methods. The songs this device sends to the network are kept for tests (getSent). A test
 * plays the other devices by calling the Notify* methods of getLive().
 */
package com.sec.android.framework.mediasync;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@Implements(MusicShareNativeMgr.class)
public class ShadowMusicShareNativeMgr {
    public static final int STOPPED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;

    private static final String GUID_FILE = "mls_guid";
    private static final int[][] MP3_SAMPLE_RATES = {
            {11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private static MusicShareNativeMgr sLive;

    @RealObject
    private MusicShareNativeMgr mRealObject;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mSent = new HashMap<String, Object>();
    private int mGroupId;
    private int mState = STOPPED;
    private int mPosition;
    private int mDuration;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            mPosition++;
            mRealObject.NotifyPlayProgress(mGroupId, mPosition);
            if (mDuration > 0 && mPosition >= mDuration) {
                mRealObject.NotifyServiceStop(mGroupId, 0);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /** The engine instance made last, whose Notify* methods play the network. */
    public static MusicShareNativeMgr getLive() {
        return sLive;
    }

    public int getState() {
        return mState;
    }

    /** The last payload sent to the network by the named native call. */
    public Object getSent(String nativeName) {
        return mSent.get(nativeName);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    static String loadGuid(String dir) {
        try {
            return new String(Files.readAllBytes(new File(dir, GUID_FILE).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static int saveGuid(String dir, String guid) {
        try {
            Files.write(new File(dir, GUID_FILE).toPath(), guid.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Channel count and sample rate from a WAV or MP3 header; 0 and 0 when unreadable. */
    static int[] readFormat(String path) {
        byte[] h = new byte[10];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readFully(h, 0, 4);
            if (h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F') {
                file.seek(22);
                file.readFully(h, 0, 6);
                return new int[] {(h[0] & 0xff) | (h[1] & 0xff) << 8,
                        (h[2] & 0xff) | (h[3] & 0xff) << 8 | (h[4] & 0xff) << 16 | (h[5] & 0xff) << 24};
            }
            long offset = 0;
            if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                file.seek(0);
                file.readFully(h);
                offset = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
            }
            file.seek(offset);
            file.readFully(h, 0, 4);
            int version = (h[1] >> 3) & 3;
            int rateIndex = (h[2] >> 2) & 3;
            if ((h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0 && version != 1 && rateIndex != 3) {
                return new int[] {((h[3] >> 6) & 3) == 3 ? 1 : 2, MP3_SAMPLE_RATES[version][rateIndex]};
            }
        } catch (IOException e) {
            // unreadable content
        }
        return new int[] {0, 0};
    }

    @Implementation
    protected String LoadGuid(String packagePath) {
        sLive = mRealObject;
        return loadGuid(packagePath);
    }

    @Implementation
    protected int SaveGuid(String packagePath, String uuid) {
        return saveGuid(packagePath, uuid);
    }

    @Implementation
    protected int Finalize() {
        mHandler.removeCallbacks(mProgress);
        return 0;
    }

    @Implementation
    protected int CreateGroup(String groupName) {
        return ++mGroupId;
    }

    @Implementation
    protected int GetContentChannel(String path) {
        return readFormat(path)[0];
    }

    @Implementation
    protected int GetContentSampleRate(String path) {
        return readFormat(path)[1];
    }

    @Implementation
    protected int searchMasterAsync(int delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRealObject.NotifySearchMasterComplete(0);
            }
        }, delay);
        return 0;
    }

    @Implementation
    protected int Open(int groupId, String sourceUrl, String title, String mime, int numChannel, int sample,
            int volume, int offsetTime, boolean autoStart) {
        mHandler.removeCallbacks(mProgress);
        mDuration = mRealObject.getContentDuration(sourceUrl);
        mPosition = offsetTime;
        mState = STOPPED;
        if (autoStart) {
            play();
            notifyReceiver(MusicShareReceiverControl.CON_PLAY);
        }
        return 0;
    }

    private void play() {
        mState = PLAYING;
        mHandler.postDelayed(mProgress, 1000);
    }

    private static void notifyReceiver(int what) {
        if (ShadowMusicShareReceiverControl.getLive() != null) {
            ShadowMusicShareReceiverControl.getLive().NotifyFromNative(what, 0, 0);
        }
    }

    @Implementation
    protected int Pause(int groupId) {
        if (mState != PLAYING) {
            return -1;
        }
        mHandler.removeCallbacks(mProgress);
        mState = PAUSED;
        return 0;
    }

    @Implementation
    protected int Resume(int groupId) {
        if (mState != PAUSED) {
            return -1;
        }
        play();
        return 0;
    }

    @Implementation
    protected int Stop(int groupId, boolean localUiStopOnly) {
        mHandler.removeCallbacks(mProgress);
        mState = STOPPED;
        mPosition = 0;
        notifyReceiver(MusicShareReceiverControl.CON_STOP);
        return 0;
    }

    @Implementation
    protected int seekTo(int groupId, int offsetTime) {
        mPosition = offsetTime;
        return 0;
    }

    // What goes to the other devices; on this one-device network nobody receives it.

    @Implementation
    protected int addMusicList(byte[] musicList) {
        mSent.put("addMusicList", musicList);
        return 0;
    }
}

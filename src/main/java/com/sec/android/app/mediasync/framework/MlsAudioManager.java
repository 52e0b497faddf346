/*
 * Wraps the platform AudioManager for the music stream: reading and setting volume, requesting and
 * abandoning audio focus, registering media button receivers, and reporting whether output goes to
 * a wired or Bluetooth headset. One shared instance is created lazily by getInstance from the
 * first Context passed in. The headset checks query an audio parameter for the output device code,
 * parse it as an integer and test it against a bit mask.
 */
package com.sec.android.app.mediasync.framework;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

public class MlsAudioManager {

    private static final String TAG = MlsAudioManager.class.getSimpleName();

    public static final int DEVICE_OUT_EAR_JACK = 12;
    public static final int DEVICE_OUT_BT_HEADSET = 416;
    public static final int DEVICE_OUT_UNKOWN = -10;

    private final AudioManager mAudioManager;
    private static MlsAudioManager sMlsAudioManager;

    /**
     * Later calls return the first instance even when given a different Context, because the
     * Context is only read by the constructor.
     */
    public static MlsAudioManager getInstance(Context context) {
        if (sMlsAudioManager == null) {
            sMlsAudioManager = new MlsAudioManager(context);
        }

        return sMlsAudioManager;
    }

    private MlsAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // get stream
    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // set stream
    public void setVolume(int volume) {
        setVolume(volume, false);
    }

    /**
     * showUi selects FLAG_SHOW_UI so the system volume panel appears; false passes 0 and changes
     * the volume without any UI.
     */
    public void setVolume(int volume, boolean showUi) {
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume,
                showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }

    public void adjustVolume(int direction) {
        adjustVolume(direction, false);
    }

    /**
     * direction goes to adjustStreamVolume unchanged, so it takes AudioManager's ADJUST_* values.
     */
    public void adjustVolume(int direction, boolean showUi) {
        mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                direction,
                showUi ? AudioManager.FLAG_SHOW_UI : 0);
    }

    // get max stream
    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // AudioFocus request
    public boolean requestAudioFocus(OnAudioFocusChangeListener l) {
        boolean requestGranted = false;
        // Up to five immediate attempts with no delay between them; the first grant ends the loop,
        // and five refusals give false.
        for (int count = 0; count < 5; count++) {
            if (mAudioManager.requestAudioFocus(l, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                requestGranted = true;
                break;
            }
        }

        iLog.d(TAG, "requestAudioFocus() - requestGranted: " + requestGranted);

        return requestGranted;
    }

    // AudioFocus abandon
    public int abandonAudioFocus(OnAudioFocusChangeListener l) {
        // Returns AudioManager's result code as is, unlike requestAudioFocus, which reduces it to
        // a boolean.
        return mAudioManager.abandonAudioFocus(l);
    }

    // register media button event
    public void registerMediaButtonEventReceiver(ComponentName eventReceiver) {
        mAudioManager.registerMediaButtonEventReceiver(eventReceiver);
    }

    // unregister media button event
    public void unregisterMediaButtonEventReceiver(ComponentName eventReceiver) {
        mAudioManager.unregisterMediaButtonEventReceiver(eventReceiver);
    }

    /**
     * Falls back to DEVICE_OUT_UNKOWN when the reply is null, empty or not a plain integer, e.g.
     * "4" gives 4 but "out=4" gives -10.
     */
    private int getAudioPath() {
        String result = mAudioManager.getParameters("audioParam;outDevice");
        int audioPath = DEVICE_OUT_UNKOWN;

        if (result != null && !"".equals(result)) {
            try {
                audioPath = Integer.valueOf(result);
            } catch (NumberFormatException nfe) {
                // this is not integer
            }
        }

        return audioPath;
    }

    private boolean isEarjack(int audioPath) {
        // This is a bit test, not equality: any path sharing a bit with 12 counts, e.g. 4 & 12 =
        // 4. The unknown path (-10) shares bits with every mask, so it counts as none.
        if (audioPath != DEVICE_OUT_UNKOWN && (audioPath & DEVICE_OUT_EAR_JACK) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Same bit test as isEarjack with mask 416, e.g. path 32 counts because 32 & 416 = 32.
     */
    private boolean isBtHeadset(int audioPath) {
        if (audioPath != DEVICE_OUT_UNKOWN && (audioPath & DEVICE_OUT_BT_HEADSET) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Each call queries the parameter again; the path is never cached.
     */
    public boolean isAudioPathEarjack() {
        return isEarjack(getAudioPath());
    }

    public boolean isAudioPathBTHeadset() {
        return isBtHeadset(getAudioPath());
    }
}

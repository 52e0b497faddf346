/*
 * Drives the receiving side of a shared music session through MusicShareReceiverControl: the
 * constructor loads it, initialize registers this object as its media info listener, start passes
 * the device type, and release detaches and finalizes it. Events come back through onMediaInfo,
 * onDeviceTypeChanged, onVolumeChanged and onSlaveCurrentTimeProgress. These update the cached
 * speaker type and style, playing title and song id, session id, play state and position, and pass
 * changes to two optional listeners. Play state changes apply only when start was given
 * DeviceInfo.DeviceType.SLAVE. After release the control is null; only the IP, MAC and GUID
 * getters and setVolume check for that.
 */
package com.sec.android.app.mediasync.framework;

import android.content.Context;
import android.text.TextUtils;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.R;
import com.sec.android.framework.mediasync.MusicShareReceiverControl;

public class SlaveControlManager implements MusicShareReceiverControl.OnMediaInfoListener {

    private static final String TAG = SlaveControlManager.class.getSimpleName();

    // connection state
    public static final int PLAY = 150;
    public static final int STOP = 160;
    public static final int PAUSE = 200;
    public static final int RESUME = 210;

    // connection msg
    private static final int INIT = 0;
    private static final int DEVICE = 100;
    private static final int SEARCH = 110;
    private static final int SYNC = 120;
    private static final int START = 130;
    private static final int SETUP = 140;

    private static final int JOIN = 170;
    private static final int STOP_NOTI = 230;

    // notification msg
    private static final int SET_VOLUME = 1001;
    private static final int NOTI_REFERENCE = 1000;
    private static final int MASTER_SPEAKER_STYLE_CHANGED = 1004;

    /**
     * setVolume turns its boolean into one of these two values, passed as the first SetVolume
     * argument.
     */
    private static final int NOTIFY_TO_MASTER = 1;
    private static final int NO_NOTIFY_TO_MASTER = 0;


    /**
     * The index in this array is the speaker type number, so reordering entries changes the
     * numbers reported to listeners.
     */
    private static final String[] SPEAKER_TYPE_MATCHER = {
            "None",          // SPEAKER_TYPE_NONE
            "Front_Left",    // SPEAKER_TYPE_LEFT
            "Front_Right",   // SPEAKER_TYPE_RIGHT
            "Center",        // SPEAKER_TYPE_CENTER
            "Woofer",        // SPEAKER_TYPE_WOOFER
            "Rear_Left",     // SPEAKER_TYPE_SL
            "Rear_Right",    // SPEAKER_TYPE_SR
            "Party"          // SPEAKER_TYPE_PARTY
        };

    // for current status
    private int mState;
    /**
     * Starts at 0, the index of "None"; onDeviceTypeChanged and PLAY compare against it to compute
     * isChanged before overwriting it.
     */
    private int mSpeakerType;
    private int mSpeakerStyle;
    /**
     * -1 means no id is known; it holds 0 until PLAY or resetCurrentPlayingInfo sets it.
     */
    private long mCurrentPlayingSongId;
    private String mCurrentPlayingTitle;
    private int mDeviceType;
    /**
     * Starts at 0 rather than VisualizerManager.UNKNOWN_SESSION_ID, so a first PLAY carrying
     * session 0 reports no change.
     */
    private int mCurrentSessionId;

    /**
     * Milliseconds, written only by onSlaveCurrentTimeProgress.
     */
    private int mCurrentPosition = 0;

    private final Context mContext;
    private MusicShareReceiverControl mMusicShareReceiverControl;
    private OnSlaveDeviceStatusListener mOnSlaveDeviceStatusListener;
    private OnSessionIdChangedListener mOnSessionIdChangedListener;

    /**
     * The native control is loaded here, but events reach this object only after initialize
     * installs it as the listener.
     */
    public SlaveControlManager(Context context) {
        mContext = context;
        mMusicShareReceiverControl = new MusicShareReceiverControl();
        mMusicShareReceiverControl.load(mContext);
    }

    /**
     * deviceType is only logged here; mDeviceType is set by start.
     */
    public void initialize(String Name, int deviceType) {
        mMusicShareReceiverControl.Initialize(Name);
        // set listener
        mMusicShareReceiverControl.setOnMediaInfoListener(this);
        iLog.d(TAG, "initialize() - initialized success - deviceName: " + Name + " deviceType: " + deviceType);
    }

    /**
     * The listener is detached before Finalize. A second release only logs and returns, because
     * the control is then null.
     */
    public void release() {
        iLog.d(TAG, "release()");

        if (mMusicShareReceiverControl == null) {
            iLog.d(TAG, "release() - mMusicShareReceiverControl is null");

            return;
        }

        // clear listener
        mMusicShareReceiverControl.setOnMediaInfoListener(null);
        mMusicShareReceiverControl.Finalize();

        mOnSlaveDeviceStatusListener = null;
        mOnSessionIdChangedListener = null;
        mMusicShareReceiverControl = null;

        iLog.d(TAG, "release() - end");
    }

    public void start(int deviceType) {
        iLog.d(TAG, "start() - deviceType: " + deviceType);

        // onMediaInfo checks mDeviceType before updating the play state on PLAY, PAUSE, RESUME and
        // STOP, so it is stored before the control starts.
        mDeviceType = deviceType;
        mMusicShareReceiverControl.Start(deviceType);
    }

    public String getMyIp() {
        if (mMusicShareReceiverControl == null) {
            iLog.d(TAG, "getMyIp() - mMusicShareReceiverControl is null");

            return null;
        }

        iLog.d(TAG, "getMyIp() - ip: " + mMusicShareReceiverControl.GetMyIP());

        return mMusicShareReceiverControl.GetMyIP();
    }

    public String getMyMac() {
        if (mMusicShareReceiverControl == null) {
            iLog.d(TAG, "getMyMac() - mMusicShareReceiverControl is null");

            return null;
        }

        iLog.d(TAG, "getMyMac() - mac: " + mMusicShareReceiverControl.GetMyMac());

        return mMusicShareReceiverControl.GetMyMac();
    }

    public String getMyGuid() {
        if (mMusicShareReceiverControl == null) {
            iLog.d(TAG, "getMyGuid() - mMusicShareReceiverControl is null");

            return null;
        }

        iLog.d(TAG, "getMyGuid() - guid: " + mMusicShareReceiverControl.getGuid());

        return mMusicShareReceiverControl.getGuid();
    }

    public void setVolume(int volume, boolean notifiToMaster) {
        if (mMusicShareReceiverControl == null) {
            iLog.d(TAG, "setVolume() - mMusicShareReceiverControl is null");

            return;
        }

        // true sends NOTIFY_TO_MASTER (1) and false sends NO_NOTIFY_TO_MASTER (0).
        if (notifiToMaster){
            mMusicShareReceiverControl.SetVolume(NOTIFY_TO_MASTER, volume);
        } else {
            mMusicShareReceiverControl.SetVolume(NO_NOTIFY_TO_MASTER, volume);
        }
    }

    /**
     * No null check, so this must not be called after release.
     */
    public int getSpeakerOrder() {
        return mMusicShareReceiverControl.GetSpeakerNumber();
    }

    public int getCurrentSessionId() {
        iLog.d(TAG, "getCurrentSessionId : " + mCurrentSessionId);
        return mCurrentSessionId;
    }

    /**
     * Exact, case-sensitive match on the role name, e.g. "Center" gives 3. Any other string,
     * including null, gives -1.
     */
    private int getSpeakerType(String deviceRole) {
        int ret = -1;

        int len = SPEAKER_TYPE_MATCHER.length;

        for (int i = 0; i < len; i++) {
            if (SPEAKER_TYPE_MATCHER[i].equals(deviceRole)) {
                ret = i;
                break;
            }
        }

        iLog.d(TAG, "getSpeakerType() - str: " + deviceRole + " speakerType: " + ret);

        return ret;
    }

    /**
     * Uses the same -1 id that PLAY stores when the title carries no numeric prefix.
     */
    public void resetCurrentPlayingInfo() {
        mCurrentPlayingTitle = mContext.getString(R.string.unknown);
        mCurrentPlayingSongId = -1;
    }

    public String getCurrentPlayingTitle() {
        return mCurrentPlayingTitle;
    }

    public long getCurrentPlayingSongId() {
        return mCurrentPlayingSongId;
    }

    public int getSpeakerType() {
        return mSpeakerType;
    }

    public int getSpeakerStyle() {
        return mSpeakerStyle;
    }

    public void restartClockSyncer() {
        iLog.d(TAG, "restartClockSyncer()");

        mMusicShareReceiverControl.ReStartClockSyncer();
    }

    public int getState() {
        return mState;
    }

    public void stop() {
        iLog.d(TAG, "stop()");

        mMusicShareReceiverControl.Stop();
    }

    public void join() {
        iLog.d(TAG, "join()");

        mMusicShareReceiverControl.Join();
    }

    public void mute(boolean enabled) {
        if (enabled) {
            mMusicShareReceiverControl.Mute(1);
        } else {
            mMusicShareReceiverControl.Mute(0);
        }
    }

    /**
     * Milliseconds, and 0 whenever the last progress event came in a state other than playing or
     * paused.
     */
    @Deprecated
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setOnSlaveDeviceListener(OnSlaveDeviceStatusListener listener) {
        mOnSlaveDeviceStatusListener = listener;
    }

    public void setOnSessionIdChangedListener(OnSessionIdChangedListener listener) {
        mOnSessionIdChangedListener = listener;
    }

    public interface OnSlaveDeviceStatusListener {
        void onConnectionIntialized();

        void onSpeakerTypeChanged(int speakerType, boolean isChanged);
        void onSpeakerStyleChanged(int speakerStyle);
        void onVolumeChanged(int volume);

        void onMediaInfoChanged();

        void onSlavePlayStateChanged(int state);

        void onStopSharing();
    }

    public interface OnSessionIdChangedListener {
        void onSessionIdChanged(int sessionId);
    }

    @Override
    public void onDeviceTypeChanged(int deviceType, int speakerNum) {
        iLog.d(TAG, "onDeviceTypeChanged()");

        boolean isChanged = false;

        if (mSpeakerType != deviceType){
            isChanged = true;
        }

        mSpeakerType = deviceType;

        if (mOnSlaveDeviceStatusListener != null) {
            mOnSlaveDeviceStatusListener.onSpeakerTypeChanged(deviceType, isChanged);
        }
    }

    @Override
    public void onMediaInfo(int what, int arg1, int arg2) {
        iLog.d(TAG, "onMediaInfo() - what: " + what + " arg1: " + arg1 + " arg2: " + arg2);

        switch (what) {
            case INIT:
                iLog.d(TAG, "onMediaInfo() - INIT");

                // device type 1 is the slave
                if (mOnSlaveDeviceStatusListener != null && mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    mOnSlaveDeviceStatusListener.onConnectionIntialized();
                }

                break;

            case START:
                iLog.d(TAG, "onMediaInfo() - START");

                break;

            case SETUP:
                iLog.d(TAG, "onMediaInfo() - SETUP");

                break;

            case PLAY:
                iLog.d(TAG, "onMediaInfo() - PLAY");

                // This runs before the slave check, so a master also tracks the session id.
                // Listeners hear only real changes, e.g. 7 followed by 7 is silent.
                if (mCurrentSessionId != arg2) {
                     mCurrentSessionId = arg2;

                     if (mOnSessionIdChangedListener != null) {
                        mOnSessionIdChangedListener.onSessionIdChanged(mCurrentSessionId);
                     }
                }

                if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    // title is sent as "<songId>_<title>"
                    String ContentIndexTitle = mMusicShareReceiverControl.GetContentTitle();
                    // Only the first underscore splits the string. "42_Song_A" gives id 42 and
                    // title "Song_A". A leading "_", or a prefix that is not digits, as in a plain
                    // title "Live_Mix", takes the else branch.
                    int length = ContentIndexTitle.indexOf("_");

                    if (length > 0 && TextUtils.isDigitsOnly(ContentIndexTitle.substring(0, length))) {
                        mCurrentPlayingTitle = ContentIndexTitle.substring(length + 1);
                        mCurrentPlayingSongId = Long.valueOf(ContentIndexTitle.substring(0, length));
                    } else {
                        iLog.w(TAG, "onMediaInfo() - master does not send playingSongId: " + ContentIndexTitle);

                        mCurrentPlayingTitle = ContentIndexTitle;
                        mCurrentPlayingSongId = -1;
                    }

                    // The title listener runs before the speaker type and play state are updated,
                    // so during onMediaInfoChanged getSpeakerType and getState still return the
                    // old values.
                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onMediaInfoChanged();
                    }

                    // An unrecognised role gives -1, which counts as changed unless the cached
                    // type was already -1.
                    int speakerType = getSpeakerType(mMusicShareReceiverControl.GetDeviceRole());

                    boolean isChanged = false;

                    if (mSpeakerType != speakerType){
                        isChanged = true;
                    }

                    mSpeakerType = speakerType;

                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onSpeakerTypeChanged(mSpeakerType, isChanged);
                    }

                    // Every PLAY on a slave sets PLAYING and notifies the listener, even if it was
                    // already playing.
                    mState = MlsNativeManager.PlayState.PLAYING;

                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onSlavePlayStateChanged(mState);
                    }

                } else {
                    iLog.e(TAG, "onMediaInfo() - PLAY - wrong return it's matster!");
                }

                break;

            case PAUSE:
                iLog.d(TAG, "onMediaInfo() - PAUSE");

                if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    mState = MlsNativeManager.PlayState.PAUSED;

                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onSlavePlayStateChanged(mState);
                    }
                }

                break;

            case RESUME:
                iLog.d(TAG, "onMediaInfo() - RESUME");

                if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    mState = MlsNativeManager.PlayState.PLAYING;

                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onSlavePlayStateChanged(mState);
                    }
                }

                break;

            case STOP:
                iLog.d(TAG, "onMediaInfo() - STOP");

                if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    mState = MlsNativeManager.PlayState.STOPPED;

                    if (mOnSlaveDeviceStatusListener != null) {
                        mOnSlaveDeviceStatusListener.onSlavePlayStateChanged(mState);
                    }
                }

                // This runs for both device types. It notifies only if the id was not already -1.
                if (mCurrentSessionId != VisualizerManager.UNKNOWN_SESSION_ID) {
                    mCurrentSessionId = VisualizerManager.UNKNOWN_SESSION_ID;

                    if (mOnSessionIdChangedListener != null) {
                        mOnSessionIdChangedListener.onSessionIdChanged(mCurrentSessionId);
                    }
                }

                break;

            case SYNC:
                iLog.d(TAG, "onMediaInfo() - SYNC");

                break;

            case NOTI_REFERENCE:
                iLog.d(TAG, "onMediaInfo() - NOTI_REFERENCE");

                break;

            case SET_VOLUME:
                iLog.d(TAG, "onMediaInfo() - SET_VOLUME - arg1: " + arg1);

                break;

            case SEARCH:
                iLog.d(TAG, "onMediaInfo() - SEARCH");

                break;

            case DEVICE:
                iLog.d(TAG, "onMediaInfo() - DEVICE");

                break;

            case JOIN:
                iLog.d(TAG, "onMediaInfo() - JOIN");

                if (mOnSlaveDeviceStatusListener != null) {
                    // Only arg1 equal to 11 leads to onStopSharing; other JOIN codes are just
                    // logged.
                    if (arg1 == 11) {
                        mOnSlaveDeviceStatusListener.onStopSharing();
                    }
                }

                break;

            case MASTER_SPEAKER_STYLE_CHANGED:
                iLog.d(TAG, "onMediaInfo() - MASTER_SPEAKER_STYLE_CHANGED: " + arg1);

                // The style is cached before the listener runs, so getSpeakerStyle already returns
                // the new value inside onSpeakerStyleChanged.
                mSpeakerStyle = arg1;

                if (mOnSlaveDeviceStatusListener != null) {
                    mOnSlaveDeviceStatusListener.onSpeakerStyleChanged(arg1);
                }

                break;

            case STOP_NOTI:
                iLog.d(TAG, "onMediaInfo() - STOP_NOTI");

                break;

            default:
                iLog.d(TAG, "onMediaInfo() - UNKNOWN");

                break;
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        iLog.d(TAG, "onVolumeChanged() - volume: " + volume);

        if (mOnSlaveDeviceStatusListener != null) {
            mOnSlaveDeviceStatusListener.onVolumeChanged(volume);
        }
    }

    @Override
    public void onSlaveCurrentTimeProgress(int currentTime) {
        // Progress arrives in seconds, e.g. 75 becomes 75000 while playing or paused; in any other
        // state the position is forced to 0.
        if (mState != MlsNativeManager.PlayState.PLAYING && mState != MlsNativeManager.PlayState.PAUSED) {
            mCurrentPosition = 0;
        } else {
            // Changes unit from sec to msec.
            mCurrentPosition = currentTime * 1000;
        }

        iLog.d(TAG, "onSlaveCurrentTimeProgress() - mCurrentPosition: " + mCurrentPosition + " msec");
    }
}

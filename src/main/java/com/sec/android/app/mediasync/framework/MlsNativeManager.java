/*
 * Connects the app to a native music-sharing manager in both directions. The app calls this class
 * to initialize the native layer, create a group, control playback, set receivers' speaker types
 * and volumes, and send playlists and album art serialized through ByteArrayUtils. The native
 * manager calls back through OnManagerListener, and each callback goes to one of the optional app
 * listeners, often after DeviceUtils' stored device records are checked. The group id, the play
 * state and the position in milliseconds are shared by all of these paths. Call initialize before
 * expecting callbacks; after release most methods use the nulled native manager unguarded, so a
 * new instance is needed.
 */
package com.sec.android.app.mediasync.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.util.ByteArrayUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.framework.mediasync.MusicShareNativeMgr;

/**
 * MlsNativeManager
 *
 * Bridges the app and the native music share layer (MusicShareNativeMgr).
 */
public class MlsNativeManager implements MusicShareNativeMgr.OnManagerListener {
    private static final String TAG = MlsNativeManager.class.getSimpleName();


    //MediaSyncFrameworkError
    private static final int MEDIASYNC_ERROR_CODE_BASE = 0xF00;
    /**
     * Built as an offset from MEDIASYNC_ERROR_CODE_BASE; onMediaSyncFrameworkError compares its
     * first parameter with this value and raises onChangeMasterFailed only on a match.
     */
    private static final int MEDIASYNC_ERROR_CODE_ILLEGAL_STATE_MASTER_CHANGE = MEDIASYNC_ERROR_CODE_BASE + 0x14;

    /**
     * Values kept in mState and passed to onMasterPlayStateChanged; OPENED is set after a
     * successful open, and PLAYING only by start or a successful resume.
     */
    public interface PlayState {
        int UNKNOWN = -1;
        int STOPPED = 0;
        int PLAYING = 1;
        int PAUSED = 2;
        int OPENED = 3;
    }

    /**
     * The first argument of OnPlayNativeErrorListener.onError, naming which action failed; the
     * second argument is the raw native return code.
     */
    public interface PlayNativeError {
        int NO_ERROR = 0;
        int OPEN_FAILED = 1;
        int RESUME_FAILED = 2;
        int PAUSE_FAILED = 3;
        int SEEK_FAILED = 4;
        int STOP_FAILED = 5;

        /**
         * A Stop return value that stop() treats the same as 0, so the state still becomes
         * STOPPED.
         */
        int NO_ERROR_STOP = 0x109;
    }

    /**
     * Interface to know native error
     */
    public interface OnNativeErrorListener {
        /**
         * Raised only from initialize, when the native Initialize returns a non-zero value.
         */
        void onInitializeFailed();
    }

    /**
     * Interface to know play error
     */
    public interface OnPlayNativeErrorListener {
        void onError(int action, int result);
    }

    /**
     * Interface to know playlist changed
     */
    public interface OnPlaylistChangedListener {
        void onAddPlaylistRequested(SongInfo[] infoList);
        /**
         * isSenderMaster is false when raised from onMusicListAdded and true when raised from
         * onMusicListReceived.
         */
        void onPlaylistAdded(SongInfo[] infoList, boolean isSenderMaster);
        void onRemovePlaylistRequested(long[] idList);
        void onPlaylistRemoved(long[] idList);
        /**
         * The guid is the one the native layer passes to onReqMusicList; the listener is expected
         * to answer it, for example through sendPlaylist(String, SongInfo[]).
         */
        void onGetPlaylistRequested(String guid);
    }

    /**
     * Interface to know device connected or disconnected
     */
    public interface OnDeviceConnectionListener {
        void onConnectedAsSlave();
        void onSlaveJoined(DeviceInfo deviceInfo);
        /**
         * Raised from onDiedDeviceInfo and onResetDeviceInfo, and only when the reported ip maps
         * to a stored guid that DeviceUtils reports as a connected slave.
         */
        void onSlaveLeaved(String dGuid);
        void onSlaveReJoined(DeviceInfo deviceInfo);
        /**
         * Raised on a slave heartbeat expiry, again only for a guid DeviceUtils reports as
         * connected.
         */
        void onSlaveDied(String deviceGuid);
        void onMasterDied();
    }

    /**
     * Interface to know device status changed
     */
    public interface OnDeviceStatusListener {
        void onSlaveVolumeChanged(String deviceGuid, int volume);
        void onMasterPlayStateChanged(int state);
        /**
         * The MasterInfo is deserialized from the bytes given to onChangeMaster.
         */
        void onChangeMasterRequested(ByteArrayUtils.MasterInfo masterInfo);
        void onMasterChanged();
        void onSearchMasterCompleted(int result);
        /**
         * Sent instead of onSearchMasterCompleted when this device's type is MASTER and the search
         * result is 1.
         */
        void onDuplicateMasterDetected();
        void onChangeMasterCompleted();
        void onChangeMasterFailed();
        void onMusicLiveShareEnded();
    }

    /**
     * Interface to know play completed
     */
    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * UNKNOWN until the first open, start, pause, resume or stop changes it.
     */
    private int mState = PlayState.UNKNOWN;
    /**
     * Stays -1 until setDeviceType runs; onSearchMasterComplete compares it with
     * DeviceInfo.DeviceType.MASTER.
     */
    private int mDeviceType = -1;
    /**
     * Becomes true only after native Initialize returns 0 and this object is registered as its
     * listener; release sets it back to false.
     */
    private boolean mIsInitialized = false;
    private final Context mContext;
    /**
     * Position in milliseconds, written by open, seek, stop (reset to 0) and
     * onContentProgressChanged.
     */
    private int mCurrentPosition;
    /**
     * Set by createMlsGroup and passed to every group-scoped native call; it holds the int default
     * 0 until a group is created.
     */
    private int mMlsGroupId;

    /**
     * Created in the constructor and set to null by release; only release and seek check it for
     * null.
     */
    private MusicShareNativeMgr mMusicShareNativeManager;

    private OnCompletionListener mOnCompletionListener;
    private OnNativeErrorListener mOnNativeErrorListener;
    private OnPlayNativeErrorListener mOnPlayNativeErrorListener;
    private OnDeviceStatusListener mOnDeviceStatusListener;
    private OnPlaylistChangedListener mOnPlaylistChangedListener;
    private OnDeviceConnectionListener mOnDeviceConnectionListener;
    private OnAlbumArtReceivedListener mOnAlbumArtReceivedListener;
    /**
     * Receives the Bitmap decoded from the bytes given to onMusicInfoReceived.
     */
    public interface OnAlbumArtReceivedListener {
        void onReceivedAlbumArt(Bitmap bitmap);
    }


    /**
     * MlsNativeManager constructor.
     *
     * @param context
     */
    public MlsNativeManager(Context context) {
        mContext = context;
        // Only constructs the native manager; nothing works until initialize succeeds.
        mMusicShareNativeManager = new MusicShareNativeMgr(mContext);
    }

    /**
     * Initialize MusicShareNativeManager
     */
    public void initialize() {
        // Repeated calls are no-ops once initialization has succeeded.
        if (!mIsInitialized) {
            int initializeValue = mMusicShareNativeManager.Initialize();
            // Any non-zero result counts as failure; mIsInitialized stays false, so a later call,
            // for example through searchMasterAsync, tries again.
            if (initializeValue != 0) {
                iLog.e(TAG, "initializeMusicShareNativeManager() - mMusicShareNativeManager.Initialize() failed");
                if (mOnNativeErrorListener != null) {
                    mOnNativeErrorListener.onInitializeFailed();
                }
                return;
            }
            // The listener is registered only after a successful Initialize, so a failed setup
            // never receives callbacks.
            mMusicShareNativeManager.SetListener(this);
            mIsInitialized = true;
            iLog.d(TAG, "initializeMusicShareNativeManager() - initialized success");
        } else {
            iLog.d(TAG, "initializeMusicShareNativeManager() - already intialized");
        }
    }

    /**
     * To check initialized
     *
     * @return true:already initialized, false: not initialized
     */
    public boolean isInitalized() {
        iLog.d(TAG, "isInitalized() : " + mIsInitialized);
        return mIsInitialized;
    }

    /**
     * sets device type. Master device or Slave device
     *
     * @param type  device type passed to the native layer
     */
    public void setDeviceType(int type) {
        iLog.d(TAG, "setDeviceType() - deviceType: " + type);
        mDeviceType = type;
        // Kept locally as well as forwarded, because onSearchMasterComplete needs it to detect a
        // duplicate master.
        mMusicShareNativeManager.SetDeviceType(mDeviceType);
    }

    public void setDeviceName(String name) {
        iLog.d(TAG, "setDeviceName() - deviceName: " + name);
        mMusicShareNativeManager.SetDeviceName(name);
    }

    /**
     * Finalize MusicShareNativeManager and initialize variables.
     */
    public void release() {
        iLog.d(TAG, "release()");
        // Makes a second release a no-op.
        if (mMusicShareNativeManager == null) {
            iLog.d(TAG, "release() - mMusicShareNativeManager is null");
            return;
        }

        // Detaching the listener before Finalize keeps native callbacks from being routed to this
        // object during teardown.
        mMusicShareNativeManager.SetListener(null);
        mMusicShareNativeManager.Finalize();


        mOnCompletionListener = null;
        mOnDeviceStatusListener = null;
        mOnPlaylistChangedListener = null;
        mOnDeviceConnectionListener = null;
        mOnAlbumArtReceivedListener = null;
        mOnPlayNativeErrorListener = null;
        mOnNativeErrorListener = null;
        // After this, initialize and most other methods would dereference null, so a released
        // instance cannot be reused; a new MlsNativeManager is needed.
        mMusicShareNativeManager = null;

        mIsInitialized = false;

        iLog.d(TAG, "release() - end");
    }

    /**
     *
     * @param groupPlayId   group play id
     * @return      id of the created group
     */
    public int createMlsGroup(String groupPlayId) {
        iLog.d(TAG, "createMlsGroup() - groupPlayId: " + groupPlayId);
        // The returned id is stored for all later group calls, and this device is added to the new
        // group straight away.
        mMlsGroupId = mMusicShareNativeManager.CreateGroup(groupPlayId);
        mMusicShareNativeManager.AddMyDevice(mMlsGroupId);
        return mMlsGroupId;
    }

    public int endMusicLiveShare() {
        iLog.d(TAG, "endMusicListShare()");
        // Returns the native result unchanged; completion is reported later through
        // onMasterlessEnded and then onMusicLiveShareEnded.
        return mMusicShareNativeManager.EndMasterless();
    }

    /**
     * Open music content sender to make sound.
     *
     * @param filePath  Music file path to open
     * @param playInfo      current music info or null
     * @param mimeType      music file's mime type
     * @param channelType   Channel type
     * @param volume        Playback volume
     * @param startTimeMsec Playback position
     * @param realTimeReuse reuse flag passed to the native layer
     */
    public int open(String filePath, String playInfo, String mimeType,
            int channelType, int volume, long startTimeMsec, boolean realTimeReuse) {

        // Recorded before opening; if the open fails, stop resets it to 0.
        mCurrentPosition = (int) startTimeMsec;

        // The sample rate is queried here for the log and queried again for the Open call below.
        iLog.d(TAG, "open() - filePath: " + filePath
                + " playInfo: " + playInfo
                + " mimeType: " + mimeType
                + " channel: " + channelType
                + " sampleRate: " + mMusicShareNativeManager.GetContentSampleRate(filePath)
                + " volume: " + volume
                + " msec: " + startTimeMsec
                + " reuse: " + realTimeReuse);

        // The native Open takes the start position in whole seconds, so a startTimeMsec of 90500
        // becomes 90 and the sub-second part is dropped.
        int result = mMusicShareNativeManager.Open(mMlsGroupId, filePath, playInfo, mimeType, channelType,
                mMusicShareNativeManager.GetContentSampleRate(filePath), volume,
                (int) (startTimeMsec / 1000), realTimeReuse);

        // Success only marks the state OPENED without notifying anyone; start() is what announces
        // PLAYING.
        if (result == 0) {
            mState = PlayState.OPENED;
        } else {
            // stop(true) may already report STOPPED, or STOP_FAILED if it fails. In either case
            // the state is then forced to STOPPED, reported again, and OPEN_FAILED is sent with
            // the open's raw result.
            stop(true);
            mState = PlayState.STOPPED;

            if (mOnDeviceStatusListener != null) {
                mOnDeviceStatusListener.onMasterPlayStateChanged(mState);
            }

            if (mOnPlayNativeErrorListener != null) {
                mOnPlayNativeErrorListener.onError(PlayNativeError.OPEN_FAILED, result);
            }
        }
        return result;
    }

    /**
     * Start play
     */
    public void start() {
        iLog.d(TAG, "start()");
        // Makes no native call; it only records PLAYING and tells the status listener.
        mState = PlayState.PLAYING;

        if (mOnDeviceStatusListener != null) {
            mOnDeviceStatusListener.onMasterPlayStateChanged(mState);
        }
    }

    /**
     * Get count of audio channels in the given file
     *
     * @param filePath sound file path.
     */
    public int getContentChannel(String filePath) {
        return mMusicShareNativeManager.GetContentChannel(filePath);
    }

    /**
     * Start playback again when playing is paused.
     */
    public void resume() {
        iLog.d(TAG, "resume()");

        int result = mMusicShareNativeManager.Resume(mMlsGroupId);
        // State and event change only on a 0 result; on failure the state is left as it was and
        // only the error listener hears of it.
        if (result == 0) {
            mState = PlayState.PLAYING;

            if (mOnDeviceStatusListener != null) {
                mOnDeviceStatusListener.onMasterPlayStateChanged(mState);
            }

        } else {
            if (mOnPlayNativeErrorListener != null) {
                mOnPlayNativeErrorListener.onError(PlayNativeError.RESUME_FAILED, result);
            }
        }
    }

    /**
     * Pause playback
     */
    public void pause() {
        iLog.d(TAG, "pause");

        int result = mMusicShareNativeManager.Pause(mMlsGroupId);
        // As with resume, a non-zero result leaves mState unchanged and only reports PAUSE_FAILED.
        if (result == 0) {
            mState = PlayState.PAUSED;

            if (mOnDeviceStatusListener != null) {
                mOnDeviceStatusListener.onMasterPlayStateChanged(mState);
            }
        } else {
            if (mOnPlayNativeErrorListener != null) {
                mOnPlayNativeErrorListener.onError(PlayNativeError.PAUSE_FAILED, result);
            }
        }
    }

    /**
     * Stop playback
     */
    public void stop(boolean sendEvent) {
        iLog.d(TAG, "stop()");
        // The second argument is always false from this class.
        int result = mMusicShareNativeManager.Stop(mMlsGroupId, false);

        // Both 0 and NO_ERROR_STOP count as success. On failure the position and state are left
        // untouched.
        if (result != 0 && result != PlayNativeError.NO_ERROR_STOP) {
            if (mOnPlayNativeErrorListener != null) {
                mOnPlayNativeErrorListener.onError(PlayNativeError.STOP_FAILED, result);
            }
        } else {
            mCurrentPosition = 0;
            mState = PlayState.STOPPED;

            // With sendEvent false the state still becomes STOPPED, but no event is sent.
            if (mOnDeviceStatusListener != null && sendEvent) {
                mOnDeviceStatusListener.onMasterPlayStateChanged(mState);
            }
        }
    }

    /**
     * To seek.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seek(long msec) {
        iLog.d(TAG, "seek() - msec: " + msec);
        // The only playback method that tolerates being called after release.
        if (mMusicShareNativeManager == null) {
            iLog.e(TAG, "seek() - mMusicShareNativeManager is null");
            return;
        }

        // Seconds again: 12999 ms is sent as 12. The stored position keeps the full 12999 even
        // when the seek fails.
        int result = mMusicShareNativeManager.SeekTo(mMlsGroupId, (int) (msec / 1000));
        mCurrentPosition = (int) msec;

        if (result != 0) {
            if (mOnPlayNativeErrorListener != null) {
                mOnPlayNativeErrorListener.onError(PlayNativeError.SEEK_FAILED, result);
            }
        }
    }

    public int getState() {
        iLog.d(TAG, "getState() - mState: " + mState);
        return mState;
    }

    /**
     * Milliseconds; between progress callbacks it shows whatever open, seek or stop last stored.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void searchMasterAsync(final int setTimeOut) {
        // Initializes first, so the search can be the first call after construction; if
        // initialization fails, onInitializeFailed fires and no search starts.
        initialize();

        if (!mIsInitialized) {
            iLog.d(TAG, "searchMasterAsync() - mIsInitialized is falsed");
        } else {
            iLog.d(TAG, "searchMasterAsync() msec: " + setTimeOut);
            // The timeout is forwarded unchanged, and the result arrives later through
            // onSearchMasterComplete.
            mMusicShareNativeManager.searchMasterAsync(setTimeOut);
        }
    }

    public int getDeviceCount() {
        // The native layer is queried twice, once for the log and once for the return value; the
        // getters below follow the same pattern.
        iLog.d(TAG, "getDeviceCount() - count: " + mMusicShareNativeManager.GetDeviceCount());
        return mMusicShareNativeManager.GetDeviceCount();
    }

    public int getDeviceHandle(int deviceIndex) {
        iLog.d(TAG, "getDeviceName - hadle: " + mMusicShareNativeManager.GetDeviceHandle(deviceIndex));
        return mMusicShareNativeManager.GetDeviceHandle(deviceIndex);
    }

    public int getDeviceType(int handle) {
        iLog.d(TAG, "getDeviceType - name: " + mMusicShareNativeManager.GetDeviceReceiverType(handle));
        return mMusicShareNativeManager.GetDeviceReceiverType(handle);
    }

    public String getDeviceName(int handle) {
        iLog.d(TAG, "getDeviceName - name: " + mMusicShareNativeManager.GetDeviceName(handle));
        return mMusicShareNativeManager.GetDeviceName(handle);
    }

    /**
     * Returns the text between the first and second backquote: "Phone`1234`x" gives "1234". A name
     * without a backquote gives null, and so does "Phone`", because split drops trailing empty
     * strings and leaves a single element. A null deviceName throws.
     */
    public String getDeviceGroupPlayId(String deviceName) {
        String groupPlayId = null;
        String[] nameSplit = null;
        nameSplit = deviceName.split("`");
        if (nameSplit.length > 1) {
            groupPlayId = nameSplit[1];
        }

        iLog.d(TAG, "getDeviceGroupPlayId - name: " + deviceName + " groupPlayId: " + groupPlayId);
        return groupPlayId;
    }

    public void makeSlaveJoinGroup(String receiverIp, String receiverMac,
            int channelType, int speakerPosition, boolean adbSupport) {
        // speakerPosition is not logged; adbSupport is logged under the label "unknown".
        iLog.d(TAG, "makeSlaveJoinGroup() - slaveIp: " + receiverIp
                + " slaveMac: " + receiverMac
                + " channel: " + channelType
                + " unknown: " + adbSupport);

        // The native call takes adbSupport before speakerPosition, the reverse of this method's
        // parameter order.
        mMusicShareNativeManager.ReceiverIn(mMlsGroupId, receiverIp, receiverMac,
                channelType, adbSupport, speakerPosition);
    }

    public void makeSlaveLeaveGroup(String slaveIp, String slaveMac) {
        iLog.d(TAG, "makeSlaveLeaveGroup() - slaveIp: " + slaveIp + " slaveMac: " + slaveMac);
        mMusicShareNativeManager.ReceiverOut(mMlsGroupId, slaveIp, slaveMac);
    }

    public void makeSlaveStartPlayback(String slaveIp, String slaveMac,
            int channel, int volume) {
        // Starts playback on the one receiver identified by ip and mac, inside the current group.
        mMusicShareNativeManager.DevicePlay(mMlsGroupId, slaveIp, slaveMac, channel, volume);
    }

    public void setDeviceSpeakerType(long deviceId, int speakerType,
                int channel, boolean broadcast) {
        // The stored record supplies the ip and mac that the native layer uses to identify the
        // receiver.
        DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(deviceId, mContext);

        iLog.d(TAG, "setDeviceSpeakerType() - ip: " + deviceInfo.ip
                + " mac: " + deviceInfo.mac
                + " speakerType: " + speakerType);

        // The native layer is updated first, using the maximum speaker order DeviceUtils computes
        // for this channel and type; the stored record is updated afterwards.
        mMusicShareNativeManager.UpdateDeviceChannelType(mMlsGroupId,
                deviceInfo.ip, deviceInfo.mac, speakerType,
                DeviceUtils.getMaxSpeakerOrder(channel, speakerType, mContext));

        DeviceUtils.updateDeviceSpeakerTypeInfo(deviceId, channel, speakerType, mContext);

        if (broadcast) {
            // Same action string that reorderAllSpeaker broadcasts.
            Intent intent = new Intent("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED");
            mContext.sendBroadcast(intent);
        }
    }

    public void setDeviceSpeakerType(long[] deviceIds, int speakerType,
                int channel) {
        // Gives every stored device id; each one is either set to the new type or checked for
        // holding that type already.
        long[] allIds = DeviceUtils.getDeviceIds(mContext);

        int allIdsLength = allIds.length;
        int changedIdsLength = deviceIds.length;

        // Equal lengths are taken to mean every device was selected; the ids themselves are not
        // compared in this branch.
        if (allIdsLength == changedIdsLength) {
            // all of devices was selected
            for (int i = 0; i < allIdsLength; i++) {
                DeviceUtils.updateDeviceSpeakerTypeInfo(allIds[i], channel, speakerType, mContext);
            }
        } else {
            boolean needChange;
            DeviceInfo deviceInfo = null;
            // Devices listed in deviceIds get the new type. Any other device already holding that
            // type on this channel is reset to STEREO. Example: stored A, B and C, with deviceIds
            // {A}; if B holds the type, B becomes STEREO, and C, which holds a different type, is
            // left alone.
            for (int i = 0; i < allIdsLength; i++) {
                needChange = false;
                long deviceId = 0;
                for (int j = 0; j < changedIdsLength; j++) {
                    if (deviceIds[j] == allIds[i]) {
                        deviceId = allIds[i];
                        needChange = true;
                        break;
                    }
                }

                if (needChange) {
                    DeviceUtils.updateDeviceSpeakerTypeInfo(deviceId, channel, speakerType, mContext);
                } else {
                    // another device already holds this speaker type: reset it
                    deviceInfo = DeviceUtils.getDeviceInfo(allIds[i], mContext);
                    // Channel 2 reads the 2-channel speaker type; every other channel value reads
                    // the 5-channel one.
                    int currentOthersSpeakerType = (channel == 2) ? deviceInfo.speakerType2ch : deviceInfo.speakerType5ch;
                    if (currentOthersSpeakerType == speakerType) {
                        DeviceUtils.updateDeviceSpeakerTypeInfo(allIds[i], channel, DeviceInfo.SpeakerType.STEREO, mContext);
                    }
                }
            }
        }

        // Unlike the single-device overload, this method sends nothing to the native layer per
        // device; reorderAllSpeaker pushes every stored type and order and broadcasts the change.
        reorderAllSpeaker(channel);
    }

    public void reorderAllSpeaker(int channel) {
        iLog.d(TAG, "reorderAllSpeaker() - channel: " + channel);
        // Stored orders are recomputed first and then read back, so the native layer receives the
        // new orders.
        DeviceUtils.reorderAllSpeaker(channel, mContext);

        long[] deviceIds = DeviceUtils.getDeviceIds(mContext);
        // With no ids the method returns before the broadcast.
        if (deviceIds == null) {
            iLog.w(TAG, "reorderAllSpeaker() - ids is null");
            return;
        }
        int deviceSize = deviceIds.length;
        DeviceInfo deviceInfo;
        int speakerType;

        for (int i = 0; i < deviceSize; i++) {
            deviceInfo = DeviceUtils.getDeviceInfo(deviceIds[i], mContext);
            speakerType = (channel == 2) ? deviceInfo.speakerType2ch : deviceInfo.speakerType5ch;
            // Every device is pushed, including ones whose type did not change, using the same
            // channel rule as above.
            mMusicShareNativeManager.UpdateDeviceChannelType(mMlsGroupId,
                    deviceInfo.ip, deviceInfo.mac, speakerType, deviceInfo.speakerOrder);
        }

        Intent intent = new Intent("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED");
        mContext.sendBroadcast(intent);
    }

    public void setAllDeviceVolume(int volume, boolean updateDb) {
        iLog.d(TAG, "setAllDeviceVolume() - volume: " + volume + " updateDb: " + updateDb);
        // One native call sets the volume for the whole group; the stored per-device volumes are
        // updated only when asked.
        mMusicShareNativeManager.ReceiverVolumeControl(mMlsGroupId, volume);

        if (updateDb) {
            DeviceUtils.updateAllDeviceVolumeInfo(volume, mContext);
        }
    }

    public void setDeviceVolume(long deviceId, int volume, boolean updateDb) {
        iLog.d(TAG, "setDeviceVolume() - id: " + deviceId + " volume: " + volume + " updateDb: " + updateDb);
        DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(deviceId, mContext);
        // Addressed by the receiver's ip and mac rather than by the group id.
        mMusicShareNativeManager.ReceiverDeviceVolumeControl(deviceInfo.ip, deviceInfo.mac, volume);

        if (updateDb) {
            DeviceUtils.updateDeviceVolumeInfo(deviceId, volume, mContext);
        }
    }

    public void setSpeakerStyle(int style) {
        // Applies the style to every receiver in the current group.
        mMusicShareNativeManager.SetReceiverUITypeAll(mMlsGroupId, style);
    }

    public void changeMaster(String currentMasterGuid, String newMasterGuid, ByteArrayUtils.MasterInfo masterInfo, boolean needToStop) {
        // The stored master record is updated before anything is sent to the native layer.
        DeviceUtils.updateMasterInfo(currentMasterGuid, newMasterGuid, mContext);

        if (needToStop) {
            // When the old master stops, its stored entry is deleted before the list is gathered
            // below, so the list no longer contains it.
            DeviceUtils.deleteDeviceDb(currentMasterGuid, mContext);
        }

        // Writes into the caller's MasterInfo object; the whole object is then serialized and
        // handed to the native layer with the new master's guid.
        masterInfo.deviceInfoList = DeviceUtils.getDeviceInfoAll(mContext);
        mMusicShareNativeManager.changeMaster(newMasterGuid, ByteArrayUtils.convertToByteArray(masterInfo), needToStop);
    }

    public void requestPlaylist() {
        iLog.d(TAG, "requestPlaylist()");
        mMusicShareNativeManager.reqMusicList();
    }

    public void sendPlaylist(SongInfo[] songInfoList) {
        // A null list is only logged and nothing is sent; the per-device overload below does no
        // such check.
        iLog.d(TAG, "sendPlayistAll() - songInfoList length: " + (songInfoList == null ? "null" : songInfoList.length));
        if (songInfoList != null) {
            mMusicShareNativeManager.addMusicList(ByteArrayUtils.convertToByteArray(songInfoList));
        }
    }

    public void sendPlaylist(String deviceGuid, SongInfo[] songInfoList) {
        iLog.d(TAG, "sendPlaylist() - guid: " + deviceGuid);
        mMusicShareNativeManager.sendMusicListToDevice(deviceGuid, ByteArrayUtils.convertToByteArray(songInfoList));
    }

    public void sendRemovedPlaylist(long[] songIds) {
        mMusicShareNativeManager.removeMusicList(ByteArrayUtils.convertToByteArray(songIds));
    }

    public void sendAlbumArt(Bitmap bitmap) {
        iLog.d(TAG, "sendAlbumArt()");
        mMusicShareNativeManager.sendMusicInfo(ByteArrayUtils.convertToByteArray(bitmap));
    }

    public void sendAlbumArt(String deviceGuid, Bitmap bitmap) {
        iLog.d(TAG, "sendAlbumArt() - guid: " + deviceGuid);
        mMusicShareNativeManager.sendMusicInfoToDevice(deviceGuid, ByteArrayUtils.convertToByteArray(bitmap));
    }

    /**
     * Every device built here is marked SLAVE. Its volume is not taken from the native device but
     * from the local MlsAudioManager's current volume.
     */
    private DeviceInfo makeDeviceInfo(MusicShareNativeMgr.AVDevice avDevice) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.deviceType = DeviceInfo.DeviceType.SLAVE;
        deviceInfo.deviceName = avDevice.ReceiverName;
        deviceInfo.ip = avDevice.ReceiverIP;
        deviceInfo.mac = avDevice.ReceiverMac;
        deviceInfo.guid = avDevice.ReceiverGUID;

        deviceInfo.volume = MlsAudioManager.getInstance(mContext).getVolume();

        return deviceInfo;
    }

    /**
     * Each setter keeps a single listener and replaces any earlier one; passing null silences that
     * group of events, because every dispatch checks for null.
     */
    public void setOnCompletionListener(OnCompletionListener listener){
        mOnCompletionListener = listener;
    }

    public void setOnDeviceStatusListener(OnDeviceStatusListener listener){
        mOnDeviceStatusListener = listener;
    }

    public void setOnDeviceConnectionListener(OnDeviceConnectionListener listener){
        mOnDeviceConnectionListener = listener;
    }

    public void setOnPlaylistChangedListener(OnPlaylistChangedListener listener) {
        mOnPlaylistChangedListener = listener;
    }

    public void setOnAlbumArtReceivedListener(OnAlbumArtReceivedListener listener) {
        mOnAlbumArtReceivedListener = listener;
    }

    public void setOnPlayErrorListener(OnPlayNativeErrorListener listener) {
        mOnPlayNativeErrorListener = listener;
    }

    public void setOnNativeErrorListener(OnNativeErrorListener listener) {
        mOnNativeErrorListener = listener;
    }

    @Override
    public void onContentProgressChanged(int groupId, int currentPlayTime) {
        // The native layer reports whole seconds, so 42 becomes 42000 ms and overwrites any
        // position set by open or seek.
        mCurrentPosition = currentPlayTime * 1000;
    }

    @Override
    public void onDeviceInfo(int param1, int handle, String ip, String mac, String name) {
        // Only logged; no listener is told.
        iLog.d(TAG, "onDeviceInfo()");
    }

    @Override
    public void onDeviceInfoInGroup(int groupId, String ip, String mac, String name, int type, int volume, int channelType, int adbType) {
        iLog.d(TAG, "onDeviceInfoInGroup()");
    }

    @Deprecated
    @Override
    public void onDeviceSearchComplete(int isSuccess) {
        iLog.d(TAG, "onDeviceSearchComplete() - success: " + isSuccess);
    }

    @Override
    public void onDiedDeviceInfo(MusicShareNativeMgr.HandlerData handlerData) {
        // The same lookup as onResetDeviceInfo: the ip is mapped to a stored guid, and only a
        // connected slave is reported as having left.
        iLog.d(TAG, "onDiedDeviceInfo()");

        String deviceGuid = DeviceUtils.getDeviceGuid(handlerData.ip, mContext);
        if (mOnDeviceConnectionListener != null && deviceGuid != null
                && DeviceUtils.connectedSlave(deviceGuid, mContext)) {
            mOnDeviceConnectionListener.onSlaveLeaved(deviceGuid);
        }
    }

    @Override
    public void onJoinDeviceInfo(int groupId, MusicShareNativeMgr.AVDevice avDevice) {
        iLog.d(TAG, "onJoinDeviceInfo() - groupId: " + groupId + " slaveDeviceIp: " + avDevice.ReceiverIP +
                " slaveDeviceMac: " + avDevice.ReceiverMac + " slaveDeviceName: " + avDevice.ReceiverName);

        // A guid that is already connected is not announced again; when no listener is set, the
        // warning branch runs as well.
        if (mOnDeviceConnectionListener != null && !DeviceUtils.connectedSlave(avDevice.ReceiverGUID, mContext)) {
            mOnDeviceConnectionListener.onSlaveJoined(makeDeviceInfo(avDevice));
        } else {
            iLog.w(TAG, "onJoinDeviceInfo() - already connected slave.");
        }
    }

    @Override
    public void onLeaveDeviceInfo(int groupId, MusicShareNativeMgr.HandlerData handlerData) {
        // Leave events are only logged; departures reach the app through onDiedDeviceInfo,
        // onResetDeviceInfo and heartbeat expiry.
        iLog.d(TAG, "onLeaveDeviceInfo()");
    }

    @Override
    public void onManagerError(int errorCode) {
        // The error code is only logged here; onMediaSyncFrameworkError is the error path that
        // reaches a listener.
        iLog.d(TAG, "onManagerError()");
    }

    @Override
    public void onMusicInfo() {
        iLog.d(TAG, "onMusicInfo()");
    }

    @Override
    public void onMusicServiceStop(int groupId, int nextPlay) {
        // Every service stop is reported as completion, whatever value nextPlay has.
        iLog.d(TAG, "onMusicServiceStop() - groupId: " + groupId + " nextPlay: " + nextPlay);

        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    @Override
    public void onReceiverVolumeChanged(int groupId, MusicShareNativeMgr.AVDevice avDevice, int volume) {
        if (mOnDeviceStatusListener != null) {
            // The receiver is identified to the listener by its guid from the native device.
            mOnDeviceStatusListener.onSlaveVolumeChanged(avDevice.ReceiverGUID, volume);
        }
    }

    @Override
    public void onResetDeviceInfo(int groupId, MusicShareNativeMgr.HandlerData handlerData) {
        iLog.d(TAG, "onResetDeviceInfo()");

        String deviceGuid = DeviceUtils.getDeviceGuid(handlerData.ip, mContext);
        if (mOnDeviceConnectionListener != null && deviceGuid != null
                && DeviceUtils.connectedSlave(deviceGuid, mContext)) {
            mOnDeviceConnectionListener.onSlaveLeaved(deviceGuid);
        }
    }

    @Override
    public void onChangeMaster(byte[] byteMusicInfo) {
        iLog.d(TAG, "onChangeMaster()");

        if (mOnDeviceStatusListener != null) {
            // The bytes are deserialized only when a listener is set, and are cast to MasterInfo,
            // the type changeMaster serializes.
            mOnDeviceStatusListener.onChangeMasterRequested((ByteArrayUtils.MasterInfo)ByteArrayUtils.convertToObject(byteMusicInfo));
        }
    }

    @Override
    public void onMasterChanged(byte[] byteMusicInfo) {
        iLog.d(TAG, "onMasterChanged()");

        if (mOnDeviceStatusListener != null) {
            // The byte payload is not read; the listener is only told that the change happened.
            mOnDeviceStatusListener.onMasterChanged();
        }


    }

    @Override
    public void onSlaveConnected() {
        iLog.d(TAG, "onSlaveConnected()");
        if(mOnDeviceConnectionListener != null) {
            // Tells the app that this device is now connected as a slave.
            mOnDeviceConnectionListener.onConnectedAsSlave();
        }
    }

    @Override
    public void onSearchMasterComplete(int result) {
        iLog.d(TAG, "onSearchMasterComplete() - result: " + result);

        // Another master was found while this device is of type 0
        if (mOnDeviceStatusListener != null && mDeviceType == DeviceInfo.DeviceType.MASTER
                && result == 1) {
            mOnDeviceStatusListener.onDuplicateMasterDetected();
        } else if (mOnDeviceStatusListener != null) {
            mOnDeviceStatusListener.onSearchMasterCompleted(result);
        }
    }

    @Override
    public void onMasterChangeComplete() {
        iLog.d(TAG, "onMasterChangeComplete()");

        if (mOnDeviceStatusListener != null) {
            // Success counterpart to onChangeMasterFailed, which comes through
            // onMediaSyncFrameworkError.
            mOnDeviceStatusListener.onChangeMasterCompleted();
        }
    }

    @Override
    public void onAddMusicListRequested(byte[] byteMusiclist) {
        iLog.d(TAG, "onAddMusicListRequested()");
        if (mOnPlaylistChangedListener != null) {
            // Deserialized as a SongInfo array, the type sendPlaylist serializes.
            mOnPlaylistChangedListener.onAddPlaylistRequested((SongInfo[]) ByteArrayUtils.convertToObject(byteMusiclist));
        }
    }

    @Override
    public void onMusicListAdded(byte[] byteMusiclist) {
        iLog.d(TAG, "onMusicListAdded");
        if (mOnPlaylistChangedListener != null) {
            // Passes false as isSenderMaster, unlike onMusicListReceived.
            mOnPlaylistChangedListener.onPlaylistAdded((SongInfo[]) ByteArrayUtils.convertToObject(byteMusiclist), false);
        }
    }

    @Override
    public void onReqMusicList(String strGuid) {
        iLog.d(TAG, "onReqMusicList");

        if (mOnPlaylistChangedListener != null) {
            mOnPlaylistChangedListener.onGetPlaylistRequested(strGuid);
        }
    }

    @Override
    public void onMusicListReceived(byte[] byteMusiclist) {
        iLog.d(TAG, "onMusicListReceived");
        if (mOnPlaylistChangedListener != null) {
            // Passes true as isSenderMaster, so the listener can tell this list apart from one
            // delivered through onMusicListAdded.
            mOnPlaylistChangedListener.onPlaylistAdded((SongInfo[]) ByteArrayUtils.convertToObject(byteMusiclist), true);
        }
    }

    @Override
    public void onRemoveMusicListRequested(byte[] byteMusiclist) {
        iLog.d(TAG, "onRemoveMusicListRequested()");
        if (mOnPlaylistChangedListener != null) {
            // Deserialized as a long array of song ids, the type sendRemovedPlaylist serializes.
            mOnPlaylistChangedListener.onRemovePlaylistRequested((long[])ByteArrayUtils.convertToObject(byteMusiclist));
        }

        // The same bytes are passed back to the native removeMusicList after the listener runs,
        // and even when no listener is set.
        mMusicShareNativeManager.removeMusicList(byteMusiclist);
    }

    @Override
    public void onMusicListRemoved(byte[] byteMusiclist) {
        iLog.d(TAG, "onMusicListRemoved()");
        if (mOnPlaylistChangedListener != null) {
            // Same long-array payload as a removal request, reported as already done.
            mOnPlaylistChangedListener.onPlaylistRemoved((long[]) ByteArrayUtils.convertToObject(byteMusiclist));
        }
    }

    @Override
    public void onExistedDeviceConnected(int groupId, MusicShareNativeMgr.AVDevice avDevice) {
        iLog.d(TAG, "onExistedDeviceConnected()");

        if (mOnDeviceConnectionListener != null) {
            // Unlike onJoinDeviceInfo, a rejoin is announced without checking whether DeviceUtils
            // already lists the slave as connected.
            mOnDeviceConnectionListener.onSlaveReJoined(makeDeviceInfo(avDevice));
        }
    }

    @Override
    public void onMediaSyncFrameworkError(int param1, int param2) {
        iLog.e(TAG, "onMediaSyncFrameworkError() - param1: " + param1 + " param2: " + param2);

        // Only the master-change error code reaches a listener; every other code, and param2 in
        // all cases, is only logged.
        if (mOnDeviceStatusListener != null && param1 == MEDIASYNC_ERROR_CODE_ILLEGAL_STATE_MASTER_CHANGE) {
            mOnDeviceStatusListener.onChangeMasterFailed();
        }
    }

    @Override
    public void onMasterlessEnded() {
        iLog.d(TAG, "onMasterlessEnded()");
        if (mOnDeviceStatusListener != null) {
            // Relays the end of the session that endMusicLiveShare asks for.
            mOnDeviceStatusListener.onMusicLiveShareEnded();
        }
    }

    @Override
    public void onHeartBeatExpireSlave(String deviceGuid) {
        iLog.d(TAG, "onHeartBeatExpireSlave()");

        // Slaves that DeviceUtils does not report as connected are ignored.
        if (mOnDeviceConnectionListener != null && DeviceUtils.connectedSlave(deviceGuid, mContext)) {
            mOnDeviceConnectionListener.onSlaveDied(deviceGuid);
        }
    }

    @Override
    public void onHeartBeatExpireMaster() {
        iLog.d(TAG, "onHeartBeatExpireMaster()");

        if (mOnDeviceConnectionListener != null) {
            // A master heartbeat expiry is always passed on, with no stored-state check.
            mOnDeviceConnectionListener.onMasterDied();
        }
    }

    @Override
    public void onMusicInfoReceived(byte[] byteMusicInfo) {
        iLog.d(TAG, "onMusicInfoReceived()");
        if (mOnAlbumArtReceivedListener != null) {
            // The bytes are decoded into a Bitmap only when a listener is set.
            mOnAlbumArtReceivedListener.onReceivedAlbumArt(ByteArrayUtils.convertToBitmap(byteMusicInfo));
        }
    }
}

/*
 * Runs a music share between devices as a bound service. It holds the native playback manager, the
 * slave control manager, the playlist manager and the audio manager, and routes both the screens'
 * calls (through the in-process binder stub) and the managers' callbacks into one shared set of
 * fields. The device's role lives in mDeviceType, which is set by the master search, by
 * startMusicLiveShare and by the master hand-over callbacks; most methods branch on it, asking the
 * slave control manager for playback facts on a slave and the native and playlist managers on a
 * master. Device and playlist rows are kept through DeviceUtils and PlaylistUtils, and each change
 * is announced by a broadcast so the screens re-read state through the binder.
 * initializeDeviceInfo has to run before searchMasterAsync and startMusicLiveShare, since both
 * build the local device row from the stored name, and endShare tears everything down on close or
 * destroy.
 */
package com.sec.android.app.mediasync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.IBinder;
import android.widget.Toast;

import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.framework.MlsNativeManager;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;
import com.sec.android.app.mediasync.framework.SlaveControlManager;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.util.AlbumArtUtils;
import com.sec.android.app.mediasync.util.ByteArrayUtils;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.MlsIntent;
import com.sec.android.app.mediasync.util.PlaylistUtils;

/**
 * Runs the share: owns the native managers and the playlist on its main thread, keeps the share's
 * state, writes the device rows and tells the screens what changed through broadcasts.
 */
public class MlsService extends Service implements MlsNativeManager.OnNativeErrorListener,
        MlsNativeManager.OnPlayNativeErrorListener, MlsNativeManager.OnPlaylistChangedListener,
        MlsNativeManager.OnDeviceConnectionListener, MlsNativeManager.OnDeviceStatusListener,
        MlsNativeManager.OnCompletionListener, MlsNativeManager.OnAlbumArtReceivedListener,
        SlaveControlManager.OnSlaveDeviceStatusListener, SlaveControlManager.OnSessionIdChangedListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = MlsService.class.getSimpleName();

    private MlsNativeManager mNativeManager;
    private SlaveControlManager mSlaveControlManager;
    private PlaylistControlManager mPlaylistControlManager;
    private MlsAudioManager mAudioManager;
    private final ServiceStub mBinder = new ServiceStub();

    /**
     * True from startMusicLiveShare until endShare. It gates the volume receiver and
     * onSearchMasterCompleted, and it decides whether endShare stops the slave control manager and
     * sends the leave notice.
     */
    private boolean mStarted = false;
    /**
     * -1 means no role has been chosen yet. Otherwise it holds DeviceInfo.DeviceType.MASTER or
     * SLAVE, set by the search result, by startMusicLiveShare or by a hand-over callback, and
     * endShare resets it to -1.
     */
    private int mDeviceType = -1;
    /**
     * True while a master hand-over is being rebuilt, so that screens polling isInChangeDeviceType
     * can wait. It is cleared by the completion and failure callbacks, and inside
     * onChangeMasterRequested just before the handed-over song is opened.
     */
    private boolean mInChangeDeviceType = false;
    /**
     * True once toggleStereo has backed up every speaker type and forced stereo. Any join, leave
     * or manual speaker change clears it through cancelRestore, so a stale backup is never
     * restored.
     */
    private boolean mAvailableRestore = false;
    /**
     * -1 means no preset; any other value is given to newly joined slaves for both the 2ch and the
     * 5ch layout in place of stereo.
     */
    private int mPreDefinedSpeakerType = -1;
    private String mDeviceName;
    private String mGroupPlayId;
    /**
     * Set by initializeDeviceInfo and replaced by setSpeakerStyle or by the slave control
     * callback. It is kept even on a slave, so that it can be applied if this device later takes
     * over as master.
     */
    private int mSpeakerStyle;
    /**
     * The screens can switch this off through setMediaVolumeListenerEnabled, and the receiver then
     * ignores local music-volume changes.
     */
    private boolean mVolumeListenerEnabled = true;
    /**
     * The last volume applied from the master, -1 until one arrives. The receiver drops a volume
     * broadcast carrying exactly this value, so the change set in onVolumeChanged is not reported
     * back; for example, the master sends 9, setVolume(9) fires a broadcast with 9, and that
     * broadcast is ignored.
     */
    private int mVolumeFromMaster = -1;
    // A receiver's own songs, which are sent to the master once this device is connected.
    private long[] mPendingPlaylist;
    /**
     * The current album art, either loaded by open on a master or received from the master on a
     * slave. onGetPlaylistRequested forwards it to a device that asks for the playlist.
     */
    private Bitmap mAlbumArt;

    /**
     * Handles two actions: the close command, and the system's volume change broadcast.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MlsIntent.ACTION_CMD_CLOSE.equals(intent.getAction())) {
                // Passing true treats Wi-Fi as connected, so a master with other devices still
                // sends the end-of-share message before tearing down.
                mBinder.stopService(true);
                return;
            }

            // Both extras default to -1, so a broadcast without a stream type fails the
            // STREAM_MUSIC test below and is dropped.
            int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            if (!mStarted || !mVolumeListenerEnabled || volume == mVolumeFromMaster
                    || intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC) {
                return;
            }

            // A master pushes the volume to all devices and refreshes its own screens; a slave
            // only reports the change through the slave control manager.
            if (mDeviceType == DeviceInfo.DeviceType.MASTER) {
                mNativeManager.setAllDeviceVolume(volume, true);
                notifyChange(MlsIntent.ACTION_MY_DEVICE_VOLUME_CHANGED);
            } else {
                mSlaveControlManager.setVolume(volume, true);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        iLog.d(TAG, "onCreate()");

        // The managers are built and their listeners set before the receiver is registered,
        // because the receiver's close path reaches endShare, which uses every manager.
        mAudioManager = MlsAudioManager.getInstance(this);
        mPlaylistControlManager = new PlaylistControlManager(this);
        mSlaveControlManager = new SlaveControlManager(this);
        mSlaveControlManager.setOnSlaveDeviceListener(this);
        mSlaveControlManager.setOnSessionIdChangedListener(this);
        mNativeManager = new MlsNativeManager(this);
        mNativeManager.setOnNativeErrorListener(this);
        mNativeManager.setOnPlayErrorListener(this);
        mNativeManager.setOnPlaylistChangedListener(this);
        mNativeManager.setOnDeviceConnectionListener(this);
        mNativeManager.setOnDeviceStatusListener(this);
        mNativeManager.setOnCompletionListener(this);
        mNativeManager.setOnAlbumArtReceivedListener(this);

        IntentFilter filter = new IntentFilter(MlsIntent.ACTION_CMD_CLOSE);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done with start commands. START_NOT_STICKY keeps the system from recreating
        // the service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        iLog.d(TAG, "onDestroy()");
        // The receiver is removed first, so no close or volume broadcast can reach the managers
        // while endShare releases them.
        unregisterReceiver(mReceiver);
        endShare();
        super.onDestroy();
    }

    /**
     * Both onDestroy and stopService call this, so it can run twice on one service; on the second
     * run the started block is skipped because mStarted is already false. Playback is stopped only
     * when the native manager reports that it was initialized, but both managers are always
     * released and the playlist and device rows are always deleted.
     */
    private void endShare() {
        if (mStarted) {
            mSlaveControlManager.stop();
            CommonUtils.notifyMlsLeaved(this);
        }
        if (mNativeManager.isInitalized()) {
            mNativeManager.stop(false);
        }
        mNativeManager.release();
        mSlaveControlManager.release();
        PlaylistUtils.deletePlaylistDb(this);
        DeviceUtils.deleteAllDeviceDb(this);
        mAudioManager.abandonAudioFocus(this);
        mStarted = false;
        mDeviceType = -1;
    }

    /**
     * Sends the bare action with no extras; receivers re-query the binder for the new state.
     */
    private void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * The name comes from initializeDeviceInfo, so it is null if that call has not been made yet.
     * IP, MAC and GUID come from the slave control manager.
     */
    private DeviceInfo newMyDeviceInfo() {
        DeviceInfo myDevice = new DeviceInfo();
        myDevice.deviceName = mDeviceName;
        myDevice.ip = mSlaveControlManager.getMyIp();
        myDevice.mac = mSlaveControlManager.getMyMac();
        myDevice.guid = mSlaveControlManager.getMyGuid();
        return myDevice;
    }

    /**
     * Finds this device's row by matching the IP reported by DeviceUtils. The master uses it for
     * its own speaker type and speaker order.
     */
    private DeviceInfo getMyDeviceRow() {
        return DeviceUtils.getDeviceInfo(DeviceUtils.getDeviceId("ip", DeviceUtils.getMyIp(this), this), this);
    }

    private boolean isPlaying() {
        return mNativeManager.getState() == PlayState.PLAYING;
    }

    /**
     * Broadcasts only when a restore was actually pending, so repeated calls stay silent.
     */
    private void cancelRestore() {
        if (mAvailableRestore) {
            mAvailableRestore = false;
            notifyChange(MlsIntent.ACTION_RESTORE_SPEAKER_TYPE_CHANGED);
        }
    }

    /**
     * Removes songs on behalf of the network; when the current song goes, playback stops and the
     * new current song is opened.
     */
    private void removeSongs(long[] ids) {
        // The current song id is read before and after the removal to see whether the current song
        // went. Only a master touches playback: it opens the new current song with playImmediately
        // false, which moves the index and broadcasts song info but starts nothing. An id of 0 or
        // below (for example, when the playlist has been emptied) opens nothing.
        long oldSongId = mPlaylistControlManager.getCurrentSongId();
        mPlaylistControlManager.removePlaylist(ids, true);
        long newSongId = mPlaylistControlManager.getCurrentSongId();
        if (mDeviceType == DeviceInfo.DeviceType.MASTER && oldSongId != newSongId) {
            mNativeManager.stop(true);
            if (newSongId > 0) {
                mBinder.open(newSongId, 0, false, -1);
            }
        }
    }

    private void joinToGroup(DeviceInfo deviceInfo) {
        // The current channel picks which stored speaker type the slave gets, the 5ch one only for
        // channel 6. If the master is already playing, the slave is also told to start at once
        // with its stored volume, so it joins mid-song.
        int channel = mBinder.getCurrentChannel();
        mNativeManager.makeSlaveJoinGroup(deviceInfo.ip, deviceInfo.mac,
                (channel == 2) ? deviceInfo.speakerType2ch : deviceInfo.speakerType5ch,
                deviceInfo.speakerOrder, false);
        if (isPlaying()) {
            mNativeManager.makeSlaveStartPlayback(deviceInfo.ip, deviceInfo.mac, channel, deviceInfo.volume);
        }
    }

    private void removeMember(String guid) {
        // The row is read before it is deleted so that its IP and MAC are still available for the
        // leave call.
        DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(DeviceUtils.getDeviceId("guid", guid, this), this);
        mNativeManager.makeSlaveLeaveGroup(deviceInfo.ip, deviceInfo.mac);
        DeviceUtils.deleteDeviceDb(guid, this);

        // Null means the leaving device added no songs. Otherwise its songs are removed here,
        // which may change or stop the current song, and the removal is sent to the remaining
        // devices.
        long[] ids = PlaylistUtils.getSongIdsFromPlaylistDb(guid, this);
        if (ids != null) {
            removeSongs(ids);
            mNativeManager.sendRemovedPlaylist(ids);
        }

        // The remaining speakers are reordered for the current channel, and any pending stereo
        // restore is dropped because the backup still lists the departed device.
        mNativeManager.reorderAllSpeaker(mBinder.getCurrentChannel());
        cancelRestore();
        notifyChange(MlsIntent.ACTION_GROUP_MEMBER_CHANGED);
    }

    // The callbacks of MlsNativeManager.OnNativeErrorListener follow.
    @Override
    public void onInitializeFailed() {
        iLog.d(TAG, "onInitializeFailed()");
        notifyChange(MlsIntent.ACTION_MLS_INIT_FAILED);
    }

    // The callbacks of MlsNativeManager.OnPlayNativeErrorListener follow.
    @Override
    public void onError(int action, int result) {
        iLog.e(TAG, "onError() - action: " + action + " result: " + result);
        // Only open failures are shown to the user; every other action and result is just logged.
        if (action == MlsNativeManager.PlayNativeError.OPEN_FAILED) {
            Toast.makeText(this, R.string.unable_to_play, Toast.LENGTH_SHORT).show();
        }
    }

    // The callbacks of MlsNativeManager.OnPlaylistChangedListener follow.
    @Override
    public void onAddPlaylistRequested(SongInfo[] infoList) {
        iLog.d(TAG, "onAddPlaylistRequested() - infoList length: " + (infoList == null ? "null" : infoList.length));
        // A slave asked the master to add songs. The master stores them as MASTER and sends
        // whatever setPlaylist returns to the other devices.
        mNativeManager.sendPlaylist(mPlaylistControlManager.setPlaylist(infoList, false, DeviceInfo.DeviceType.MASTER));
    }

    @Override
    public void onPlaylistAdded(SongInfo[] infoList, boolean isSenderMaster) {
        iLog.d(TAG, "onPlaylistAdded() - infoList length: " + (infoList == null ? "null" : infoList.length)
                + " isSenderMaster: " + isSenderMaster);
        // The master's list is stored on this slave, and isSenderMaster is passed through
        // unchanged.
        mPlaylistControlManager.setPlaylist(infoList, isSenderMaster, DeviceInfo.DeviceType.SLAVE);
    }

    @Override
    public void onRemovePlaylistRequested(long[] idList) {
        iLog.d(TAG, "onRemovePlaylistRequested() - idList length: " + (idList == null ? "null" : idList.length));
        removeSongs(idList);
    }

    @Override
    public void onPlaylistRemoved(long[] idList) {
        iLog.d(TAG, "onPlaylistRemoved() - idList length: " + (idList == null ? "null" : idList.length));
        // The slave side removes the songs from its local list only; playback is left to the
        // master.
        mPlaylistControlManager.removePlaylist(idList, true);
    }

    @Override
    public void onGetPlaylistRequested(String guid) {
        iLog.d(TAG, "onGetPlaylistRequested() - guid: " + guid);
        // The requesting device, identified by GUID, gets the whole stored playlist followed by
        // the last album art.
        mNativeManager.sendPlaylist(guid, PlaylistUtils.getSongInfoListFromPlaylistDb(this));
        mNativeManager.sendAlbumArt(guid, mAlbumArt);
    }

    // The callbacks of MlsNativeManager.OnDeviceConnectionListener follow.
    @Override
    public void onConnectedAsSlave() {
        iLog.d(TAG, "onConnectedAsSlave()");
        int oldDeviceType = mDeviceType;
        // The old type is kept so that the role broadcast fires only on a real change.
        mDeviceType = DeviceInfo.DeviceType.SLAVE;
        mNativeManager.requestPlaylist();
        // Songs picked before the connection existed are resolved against the media store, tagged
        // with this device's IP and sent once; clearing the field stops them from being resent on
        // a later connection.
        if (mPendingPlaylist != null) {
            mNativeManager.sendPlaylist(PlaylistUtils.getSongInfoListFromMediaDb(mPendingPlaylist, null,
                    DeviceUtils.getMyIp(this), this));
            mPendingPlaylist = null;
        }
        if (oldDeviceType != DeviceInfo.DeviceType.SLAVE) {
            notifyChange(MlsIntent.ACTION_DEVICE_TYPE_CHANGED);
        }
    }

    @Override
    public void onSlaveJoined(DeviceInfo deviceInfo) {
        iLog.d(TAG, "onSlaveJoined() - guid: " + deviceInfo.guid);
        // A new slave gets the preset type (or stereo) for both layouts, a speaker order that
        // DeviceUtils derives for that type at the current channel, and the master's current
        // volume as masterVolume. Its row is written before it is joined.
        int speakerType = (mPreDefinedSpeakerType != -1) ? mPreDefinedSpeakerType : DeviceInfo.SpeakerType.STEREO;
        deviceInfo.speakerType2ch = speakerType;
        deviceInfo.speakerType5ch = speakerType;
        deviceInfo.speakerOrder = DeviceUtils.getMaxSpeakerOrder(mBinder.getCurrentChannel(), speakerType, this);
        deviceInfo.masterVolume = mAudioManager.getVolume();
        DeviceUtils.insertDeviceDb(deviceInfo, this);
        joinToGroup(deviceInfo);
        cancelRestore();
        notifyChange(MlsIntent.ACTION_GROUP_MEMBER_CHANGED);
    }

    @Override
    public void onSlaveLeaved(String guid) {
        iLog.d(TAG, "onSlaveLeaved() - guid: " + guid);
        removeMember(guid);
    }

    @Override
    public void onSlaveReJoined(DeviceInfo deviceInfo) {
        iLog.d(TAG, "onSlaveReJoined() - guid: " + deviceInfo.guid);
        long id = DeviceUtils.getDeviceId("guid", deviceInfo.guid, this);
        // -1 means the GUID has no stored row, so the rejoin is handled as a first join.
        if (id == -1) {
            onSlaveJoined(deviceInfo);
            return;
        }

        // The stored row keeps its speaker types, order and volume, and only the IP and MAC are
        // taken from the new connection. The row is replaced by a delete and an insert, and unlike
        // a new join, a pending stereo restore is left in place.
        DeviceInfo storedInfo = DeviceUtils.getDeviceInfo(id, this);
        storedInfo.ip = deviceInfo.ip;
        storedInfo.mac = deviceInfo.mac;
        DeviceUtils.deleteDeviceDb(deviceInfo.guid, this);
        DeviceUtils.insertDeviceDb(storedInfo, this);
        joinToGroup(storedInfo);
        notifyChange(MlsIntent.ACTION_GROUP_MEMBER_CHANGED);
    }

    @Override
    public void onSlaveDied(String guid) {
        iLog.d(TAG, "onSlaveDied() - guid: " + guid);
        // A dead slave is removed exactly as if it had left.
        removeMember(guid);
    }

    @Override
    public void onMasterDied() {
        iLog.d(TAG, "onMasterDied()");
        // Only the screens are told; the role, the rows and the managers are left as they are.
        notifyChange(MlsIntent.ACTION_MASTER_DIED);
    }

    // The callbacks of MlsNativeManager.OnDeviceStatusListener follow.
    @Override
    public void onSlaveVolumeChanged(String guid, int volume) {
        iLog.d(TAG, "onSlaveVolumeChanged() - guid: " + guid + " volume: " + volume);
        // The row is located by GUID, and the screens re-read the stored volume after the
        // broadcast.
        DeviceUtils.updateDeviceVolumeInfo(DeviceUtils.getDeviceId("guid", guid, this), volume, this);
        notifyChange(MlsIntent.ACTION_SLAVE_VOLUME_CHANGED);
    }

    @Override
    public void onMasterPlayStateChanged(int state) {
        iLog.d(TAG, "onMasterPlayStateChanged() - state: " + state);
        // Audio focus is given up only when playback stops fully; a pause keeps it.
        if (state == PlayState.STOPPED) {
            mAudioManager.abandonAudioFocus(this);
        }
        notifyChange(MlsIntent.ACTION_PLAY_STATE_CHANGED);
    }

    /**
     * This device takes over as master, with the group, playlist state and position the old
     * master handed over.
     */
    @Override
    public void onChangeMasterRequested(ByteArrayUtils.MasterInfo masterInfo) {
        iLog.d(TAG, "onChangeMasterRequested() - currentSongId: " + masterInfo.currentSongId);
        // The flag stays set while the rows, the group and the slaves are rebuilt below.
        mInChangeDeviceType = true;

        // This device's GUID is read before the rows are wiped, because the handed-over list
        // includes this device and it must not be joined to itself.
        String myGuid = DeviceUtils.getMyGuid(this);
        // All device rows are replaced by the old master's list, so the speaker types, orders and
        // volumes carry over.
        DeviceUtils.deleteAllDeviceDb(this);
        for (DeviceInfo deviceInfo : masterInfo.deviceInfoList) {
            DeviceUtils.insertDeviceDb(deviceInfo, this);
        }

        // Play mode, shuffle order and index are restored before anything is opened, so the next
        // and previous songs follow the old master's sequence.
        mPlaylistControlManager.setPlayMode(masterInfo.playMode);
        mPlaylistControlManager.setShufflePlaylist(masterInfo.shufflePlaylist);
        mPlaylistControlManager.setPlaylistIndex(masterInfo.currentSongId);

        // The role is switched in both the field and the native manager, the slave control manager
        // is restarted as master, and the group is created under the same group play id with the
        // stored speaker style before each other device is joined back.
        mDeviceType = DeviceInfo.DeviceType.MASTER;
        mNativeManager.setDeviceType(DeviceInfo.DeviceType.MASTER);
        mSlaveControlManager.stop();
        mSlaveControlManager.start(DeviceInfo.DeviceType.MASTER);
        mNativeManager.createMlsGroup(mGroupPlayId);
        mNativeManager.setSpeakerStyle(mSpeakerStyle);
        for (DeviceInfo deviceInfo : masterInfo.deviceInfoList) {
            if (!deviceInfo.guid.equals(myGuid)) {
                joinToGroup(deviceInfo);
            }
        }

        mInChangeDeviceType = false;
        // Playback resumes at the handed-over song and position, and it starts only if the old
        // master was playing.
        mBinder.open(masterInfo.currentSongId, masterInfo.currentPosition,
                masterInfo.playState == PlayState.PLAYING, -1);

        notifyChange(MlsIntent.ACTION_MLS_PROVIDER_SYNC_COMPLETED);
        notifyChange(MlsIntent.ACTION_DEVICE_TYPE_CHANGED);
        notifyChange(MlsIntent.ACTION_GROUP_MEMBER_CHANGED);
    }

    @Override
    public void onMasterChanged() {
        iLog.d(TAG, "onMasterChanged()");
        // Another device became master. The slave control manager is restarted only when this
        // device was not already a slave, but the playlist is always requested again.
        if (mDeviceType != DeviceInfo.DeviceType.SLAVE) {
            mDeviceType = DeviceInfo.DeviceType.SLAVE;
            mNativeManager.setDeviceType(DeviceInfo.DeviceType.SLAVE);
            mSlaveControlManager.stop();
            mSlaveControlManager.start(DeviceInfo.DeviceType.SLAVE);
        }
        mNativeManager.requestPlaylist();
        notifyChange(MlsIntent.ACTION_DEVICE_TYPE_CHANGED);
        notifyChange(MlsIntent.ACTION_GROUP_MEMBER_CHANGED);
    }

    @Override
    public void onSearchMasterCompleted(int result) {
        iLog.d(TAG, "onSearchMasterCompleted() - result: " + result);
        // A started share gets here from a search of checkDuplicatedMaster that found no other master.
        if (mStarted) {
            return;
        }

        // A result of 1 means that a master was found, so this device becomes a slave; any other
        // value makes it master.
        mDeviceType = (result == 1) ? DeviceInfo.DeviceType.SLAVE : DeviceInfo.DeviceType.MASTER;
        notifyChange(MlsIntent.ACTION_MASTER_SEARCH_COMPLETED);
    }

    @Override
    public void onDuplicateMasterDetected() {
        iLog.d(TAG, "onDuplicateMasterDetected()");
        // Sent sticky, so that a screen registering later still receives the detection.
        sendStickyBroadcast(new Intent(MlsIntent.ACTION_DUPLECATE_MASTER_DETECTED));
    }

    @Override
    public void onChangeMasterCompleted() {
        iLog.d(TAG, "onChangeMasterCompleted()");
        // The completion callback clears the flag and announces the role change, while the failure
        // callback below only clears it. Neither one changes mDeviceType.
        mInChangeDeviceType = false;
        notifyChange(MlsIntent.ACTION_DEVICE_TYPE_CHANGED);
    }

    @Override
    public void onChangeMasterFailed() {
        iLog.d(TAG, "onChangeMasterFailed()");
        mInChangeDeviceType = false;
    }

    @Override
    public void onMusicLiveShareEnded() {
        iLog.d(TAG, "onMusicLiveShareEnded()");
        notifyChange(MlsIntent.ACTION_MUSIC_LIVE_SHARE_ENDED);
    }

    // The callbacks of MlsNativeManager.OnCompletionListener follow.
    @Override
    public void onCompletion() {
        iLog.d(TAG, "onCompletion()");
        // Repeat-one is checked first, so a single song repeats even when it is the last one.
        // Otherwise the last song stops playback, and any other song advances the index and plays
        // the next song from 0.
        if (mPlaylistControlManager.getRepeatMode() == PlaylistControlManager.PlayMode.REPEAT_ONE) {
            mBinder.open(mPlaylistControlManager.getCurrentSongId(), 0, true, -1);
        } else if (mPlaylistControlManager.isLastSong()) {
            mNativeManager.stop(true);
        } else {
            mBinder.open(mPlaylistControlManager.getNextSongId(true), 0, true, -1);
        }
    }

    // The callbacks of MlsNativeManager.OnAlbumArtReceivedListener follow.
    @Override
    public void onReceivedAlbumArt(Bitmap bitmap) {
        iLog.d(TAG, "onReceivedAlbumArt() - bitmap: " + bitmap);
        // Stored so that it can be forwarded to devices that later ask for the playlist.
        mAlbumArt = bitmap;
        sendBroadcast(new Intent(MlsIntent.ACTION_ALBUM_ART_CHANGED).putExtra(MlsIntent.EXTRA_ALBUM_ART, bitmap));
    }

    // The callbacks of SlaveControlManager.OnSlaveDeviceStatusListener follow.
    @Override
    public void onConnectionIntialized() {
        iLog.d(TAG, "onConnectionIntialized()");
        // The join is sent only after the slave control connection reports that it is ready.
        mSlaveControlManager.join();
    }

    @Override
    public void onSpeakerTypeChanged(int speakerType, boolean isChanged) {
        iLog.d(TAG, "onSpeakerTypeChanged() - speakerType: " + speakerType + " isChanged: " + isChanged);
        notifyChange(MlsIntent.ACTION_DEVICE_SPEAKER_TYPE_CHANGED);
        // Every speaker type change refreshes the screens; isChanged additionally asks them to
        // show a message.
        if (isChanged) {
            notifyChange(MlsIntent.ACTION_SHOW_CHANGE_SPEAKER_TYPE_MESSAGE);
        }
    }

    @Override
    public void onSpeakerStyleChanged(int speakerStyle) {
        iLog.d(TAG, "onSpeakerStyleChanged() - speakerStyle: " + speakerStyle);
        mSpeakerStyle = speakerStyle;
        sendBroadcast(new Intent(MlsIntent.ACTION_SPEAKER_STYLE_CHANGED)
                .putExtra(MlsIntent.EXTRA_SPEAKER_STYLE, speakerStyle));
    }

    @Override
    public void onVolumeChanged(int volume) {
        iLog.d(TAG, "onVolumeChanged() - volume: " + volume);
        // The master's volume is applied here and is not sent back to the master.
        mVolumeFromMaster = volume;
        mAudioManager.setVolume(volume);
    }

    @Override
    public void onMediaInfoChanged() {
        iLog.d(TAG, "onMediaInfoChanged()");
        notifyChange(MlsIntent.ACTION_SONG_INFO_CHANGED);
    }

    @Override
    public void onSlavePlayStateChanged(int state) {
        iLog.d(TAG, "onSlavePlayStateChanged() - state: " + state);
        notifyChange(MlsIntent.ACTION_PLAY_STATE_CHANGED);
    }

    @Override
    public void onStopSharing() {
        iLog.d(TAG, "onStopSharing()");
        // The end of sharing reported by the slave control manager is surfaced with the same
        // broadcast as the native share-end callback.
        notifyChange(MlsIntent.ACTION_MUSIC_LIVE_SHARE_ENDED);
    }

    // The callbacks of SlaveControlManager.OnSessionIdChangedListener follow.
    @Override
    public void onSessionIdChanged(int sessionId) {
        iLog.d(TAG, "onSessionIdChanged() - sessionId: " + sessionId);
        sendBroadcast(new Intent(MlsIntent.ACTION_SESSION_ID_CHANGED)
                .putExtra(MlsIntent.EXTRA_SESSION_ID, sessionId));
    }

    // The callbacks of AudioManager.OnAudioFocusChangeListener follow.
    @Override
    public void onAudioFocusChange(int focusChange) {
        iLog.d(TAG, "onAudioFocusChange() - focusChange: " + focusChange);
        // Only a permanent loss of focus pauses playback, and only on a playing master; transient
        // losses are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mDeviceType == DeviceInfo.DeviceType.MASTER && isPlaying()) {
            mNativeManager.pause();
        }
    }

    /**
     * The interface the screens call through ServiceUtils. Runs in this process, so every call
     * comes on the caller's (main) thread.
     */
    private class ServiceStub extends IMlsService.Stub {

        @Override
        public void stopService(boolean wifiConnected) {
            iLog.d(TAG, "stopService() - wifiConnected: " + wifiConnected);
            // The end-of-share message goes out only from a master with Wi-Fi up and at least one
            // device row besides its own. Teardown and stopSelf follow in every case.
            if (mDeviceType == DeviceInfo.DeviceType.MASTER && wifiConnected
                    && DeviceUtils.getOtherDeviceCount(DeviceUtils.getMyGuid(MlsService.this), MlsService.this) > 0) {
                mNativeManager.endMusicLiveShare();
            }
            endShare();
            stopSelf();
        }

        @Override
        public void initializeDeviceInfo(String deviceName, String groupPlayId, int speakerStyle) {
            iLog.d(TAG, "initializeDeviceInfo() - deviceName: " + deviceName + " groupPlayId: " + groupPlayId
                    + " speakerStyle: " + speakerStyle);
            mDeviceName = deviceName;
            mGroupPlayId = groupPlayId;
            mSpeakerStyle = speakerStyle;
            // The native manager gets the name and the group play id joined by a backtick, and the
            // local row is written at once so it exists before any search.
            mNativeManager.setDeviceName(deviceName + "`" + groupPlayId);
            DeviceUtils.insertMyDeviceDb(newMyDeviceInfo(), MlsService.this);
        }

        @Override
        public void startMusicLiveShare(int deviceType, long[] playlist) {
            iLog.d(TAG, "startMusicLiveShare() - deviceType: " + deviceType);
            // The started flag and the role are set before the managers are initialized with that
            // role.
            mStarted = true;
            mDeviceType = deviceType;

            mNativeManager.initialize();
            mNativeManager.setDeviceType(deviceType);
            mSlaveControlManager.initialize(mDeviceName, deviceType);

            // This device starts as stereo in both layouts, with the music-stream volume as both
            // volume and masterVolume. The rows are cleared before its speaker order is derived,
            // so the order is computed from an empty table for stereo at channel 2.
            DeviceInfo myDevice = newMyDeviceInfo();
            myDevice.deviceType = deviceType;
            myDevice.speakerType2ch = DeviceInfo.SpeakerType.STEREO;
            myDevice.speakerType5ch = DeviceInfo.SpeakerType.STEREO;
            myDevice.volume = mAudioManager.getVolume();
            myDevice.masterVolume = myDevice.volume;
            DeviceUtils.deleteAllDeviceDb(MlsService.this);
            myDevice.speakerOrder = DeviceUtils.getMaxSpeakerOrder(2, DeviceInfo.SpeakerType.STEREO, MlsService.this);
            DeviceUtils.insertDeviceDb(myDevice, MlsService.this);

            // A master creates the group, starts control and applies the style, then adds the
            // chosen songs with clear-and-play so that the first song starts. A slave keeps its
            // songs until onConnectedAsSlave sends them.
            if (deviceType == DeviceInfo.DeviceType.MASTER) {
                mNativeManager.createMlsGroup(mGroupPlayId);
                mSlaveControlManager.start(DeviceInfo.DeviceType.MASTER);
                mNativeManager.setSpeakerStyle(mSpeakerStyle);
                if (playlist != null) {
                    addPlaylist(playlist, true, null);
                }
            } else {
                mPendingPlaylist = playlist;
                mSlaveControlManager.start(DeviceInfo.DeviceType.SLAVE);
            }

            CommonUtils.notifyMlsJoined(MlsService.this);
        }

        @Override
        public boolean isMusicLiveShareStarted() {
            iLog.d(TAG, "isMusicLiveShareStarted()");
            return mStarted;
        }

        @Override
        public int getCurrentDeviceType() {
            iLog.d(TAG, "getCurrentDeviceType()");
            return mDeviceType;
        }

        @Override
        public void searchMasterAsync(int msec) {
            iLog.d(TAG, "searchMasterAsync() - msec: " + msec);
            DeviceUtils.insertMyDeviceDb(newMyDeviceInfo(), MlsService.this);
            mNativeManager.searchMasterAsync(msec);
        }

        @Override
        public void checkDuplicatedMaster() {
            iLog.d(TAG, "checkDuplicatedMaster()");
            // Only a master searches, with a timeout of 0. The result reaches
            // onSearchMasterCompleted, which returns early because the share has started.
            if (mDeviceType == DeviceInfo.DeviceType.MASTER) {
                mNativeManager.searchMasterAsync(0);
            }
        }

        @Override
        public void open(long songId, long startPosition, boolean playImmediately, int listPosition) {
            iLog.d(TAG, "open() - songId: " + songId + " pos: " + startPosition + " play: " + playImmediately);
            // During a call, nothing changes, not even the playlist index; the screens are only
            // told.
            if (CommonUtils.isCalling(MlsService.this)) {
                notifyChange(MlsIntent.ACTION_PLAY_SONG_DURING_THE_CALL);
                return;
            }

            // A non-negative list position sets the index directly; -1 looks the index up by song
            // id.
            if (listPosition >= 0) {
                mPlaylistControlManager.setPlaylistIndex(listPosition);
            } else {
                mPlaylistControlManager.setPlaylistIndex(songId);
            }

            SongInfo songInfo = PlaylistUtils.getSongInfo(songId, MlsService.this);
            // Without playImmediately, or for a song with no row, only the index moves and song
            // info is broadcast.
            if (playImmediately && songInfo != null) {
                // A file whose content channel is 6 is treated as 6, and anything else as 2. The
                // value is stored on the song row, where getCurrentChannel reads it back.
                int channel = (mNativeManager.getContentChannel(songInfo.filePath) == 6) ? 6 : 2;
                PlaylistUtils.updateChannelInfo(songId, channel, MlsService.this);
                mAudioManager.requestAudioFocus(MlsService.this);
                // start is called only when open returns 0. The album art is loaded, sent and
                // broadcast whether or not the open succeeded.
                if (mNativeManager.open(songInfo.filePath, songInfo.id + "_" + songInfo.title, songInfo.mimeType,
                        channel, mAudioManager.getVolume(), startPosition, true) == 0) {
                    mNativeManager.start();
                }

                int size = getResources().getDimensionPixelSize(R.dimen.list_item_album_art_size);
                mAlbumArt = AlbumArtUtils.getArtworkQuick(MlsService.this, songInfo.albumId, size, size);
                mNativeManager.sendAlbumArt(mAlbumArt);
                sendBroadcast(new Intent(MlsIntent.ACTION_ALBUM_ART_CHANGED)
                        .putExtra(MlsIntent.EXTRA_ALBUM_ART, mAlbumArt));
            }

            notifyChange(MlsIntent.ACTION_SONG_INFO_CHANGED);
        }

        /**
         * A playing device opens the target song and keeps playing. A stopped or paused one is
         * stopped first and then only selects the song without starting it.
         */
        private void moveTo(long songId) {
            boolean playing = isPlaying();
            if (!playing) {
                mNativeManager.stop(true);
            }
            open(songId, 0, playing, -1);
        }

        @Override
        public void prev() {
            iLog.d(TAG, "prev()");
            moveTo(mPlaylistControlManager.getPrevSongId(true));
        }

        @Override
        public void next() {
            iLog.d(TAG, "next()");
            moveTo(mPlaylistControlManager.getNextSongId(true));
        }

        @Override
        public void resume() {
            iLog.d(TAG, "resume()");
            mNativeManager.resume();
        }

        @Override
        public void pause() {
            iLog.d(TAG, "pause()");
            mNativeManager.pause();
        }

        @Override
        public void stop() {
            iLog.d(TAG, "stop()");
            mNativeManager.stop(true);
        }

        @Override
        public void seek(long pos) {
            iLog.d(TAG, "seek() - pos: " + pos);
            mNativeManager.seek(pos);
        }

        @Override
        public int getCurrentPosition() {
            iLog.d(TAG, "getCurrentPosition()");
            // A slave reports the position it learned from the master, and a master reports its
            // own native player position.
            return (mDeviceType == DeviceInfo.DeviceType.SLAVE) ? mSlaveControlManager.getCurrentPosition() : mNativeManager.getCurrentPosition();
        }

        @Override
        public int getMediaSyncPlayerState() {
            iLog.d(TAG, "getMediaSyncPlayerState()");
            if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                return mSlaveControlManager.getState();
            }
            // An opened song that is not playing reads as stopped, so that the screens can start it.
            int state = mNativeManager.getState();
            return (state == PlayState.PLAYING || state == PlayState.PAUSED) ? state : PlayState.STOPPED;
        }

        @Override
        public void setDeviceSpeakerType(long[] deviceIds, int speakerType, int channel) {
            iLog.d(TAG, "setDeviceSpeakerType() - deviceIds length: " + (deviceIds == null ? "null" : deviceIds.length)
                    + " speakerType: " + speakerType + " channel: " + channel);
            mNativeManager.setDeviceSpeakerType(deviceIds, speakerType, channel);
            // A manual speaker change invalidates the stereo backup, so any pending restore is
            // dropped.
            cancelRestore();
        }

        @Override
        public void setAllDeviceVolume(int volume, boolean updateDb) {
            iLog.d(TAG, "setAllDeviceVolume() - volume: " + volume + " updateDb: " + updateDb);
            mNativeManager.setAllDeviceVolume(volume, updateDb);
        }

        @Override
        public void setDeviceVolume(long deviceId, int volume, boolean updateDb) {
            iLog.d(TAG, "setDeviceVolume() - deviceId: " + deviceId + " volume: " + volume + " updateDb: " + updateDb);
            mNativeManager.setDeviceVolume(deviceId, volume, updateDb);
        }

        @Override
        public void setSpeakerStyle(int speakerStyle) {
            iLog.d(TAG, "setSpeakerStyle() - speakerStyle: " + speakerStyle);
            // The style is always stored, but it is pushed to the native manager only on a master.
            mSpeakerStyle = speakerStyle;
            if (mDeviceType == DeviceInfo.DeviceType.MASTER) {
                mNativeManager.setSpeakerStyle(speakerStyle);
            }
        }

        @Override
        public boolean existPlaylist() {
            iLog.d(TAG, "existPlaylist()");
            return mPlaylistControlManager.existPlaylist();
        }

        @Override
        public int getSongCount() {
            iLog.d(TAG, "getSongCount()");
            return mPlaylistControlManager.getSongCount();
        }

        @Override
        public long getCurrentSongId() {
            iLog.d(TAG, "getCurrentSongId()");
            // A slave reports the song the master is playing, and a master reports its own
            // playlist index.
            return (mDeviceType == DeviceInfo.DeviceType.SLAVE) ? mSlaveControlManager.getCurrentPlayingSongId()
                    : mPlaylistControlManager.getCurrentSongId();
        }

        @Override
        public String getCurrentSongTitle() {
            iLog.d(TAG, "getCurrentSongTitle()");
            if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                return mSlaveControlManager.getCurrentPlayingTitle();
            }
            // A master looks the title up in its playlist rows and returns null for an unknown
            // song.
            SongInfo songInfo = PlaylistUtils.getSongInfo(getCurrentSongId(), MlsService.this);
            return (songInfo != null) ? songInfo.title : null;
        }

        @Override
        public int getCurrentSpeakerType() {
            iLog.d(TAG, "getCurrentSpeakerType()");
            if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                return mSlaveControlManager.getSpeakerType();
            }
            DeviceInfo myDevice = getMyDeviceRow();
            // Channel 6 selects the stored 5ch speaker type; any other channel selects the 2ch
            // one.
            return (getCurrentChannel() == 6) ? myDevice.speakerType5ch : myDevice.speakerType2ch;
        }

        @Override
        public String getCurrentSpeakerName() {
            iLog.d(TAG, "getCurrentSpeakerName()");
            // The speaker name and the speaker order are joined by a space.
            return CommonUtils.getSpeakerName(getResources(), getCurrentSpeakerType(), true) + " " + getSpeakerOrder();
        }

        @Override
        public int getCurrentChannel() {
            iLog.d(TAG, "getCurrentChannel()");
            SongInfo songInfo = PlaylistUtils.getSongInfo(getCurrentSongId(), MlsService.this);
            // The channel comes from the song row that open updated; an unknown song, or any value
            // other than 6, gives 2.
            return (songInfo != null && songInfo.channel == 6) ? 6 : 2;
        }

        @Override
        public long getPrevSongId(boolean moveIndex) {
            iLog.d(TAG, "getPrevSongId() - moveIndex: " + moveIndex);
            return mPlaylistControlManager.getPrevSongId(moveIndex);
        }

        @Override
        public long getNextSongId(boolean moveIndex) {
            iLog.d(TAG, "getNextSongId() - moveIndex: " + moveIndex);
            return mPlaylistControlManager.getNextSongId(moveIndex);
        }

        @Override
        public void addPlaylist(long[] mediaIds, boolean clearPlaylistAndPlay, String appName) {
            iLog.d(TAG, "addPlaylist() - mediaIds length: " + (mediaIds == null ? "null" : mediaIds.length)
                    + " clearPlaylistAndPlay: " + clearPlaylistAndPlay + " appName: " + appName);
            String myIp = DeviceUtils.getMyIp(MlsService.this);
            // On a master, clear-and-play reads the old list before setPlaylist replaces it, so
            // its ids can be sent as removed; for example, old songs 4, 7 and 9 give oldIds [4, 7,
            // 9]. The new songs are then sent, and the current song is opened and played.
            if (mDeviceType == DeviceInfo.DeviceType.MASTER) {
                SongInfo[] oldList = clearPlaylistAndPlay ? PlaylistUtils.getSongInfoListFromPlaylistDb(MlsService.this) : null;
                SongInfo[] addedList = mPlaylistControlManager.setPlaylist(mediaIds, !clearPlaylistAndPlay, null, myIp);
                if (oldList != null) {
                    long[] oldIds = new long[oldList.length];
                    for (int i = 0; i < oldList.length; i++) {
                        oldIds[i] = oldList[i].id;
                    }
                    mNativeManager.sendRemovedPlaylist(oldIds);
                }
                mNativeManager.sendPlaylist(addedList);
                if (clearPlaylistAndPlay) {
                    open(mPlaylistControlManager.getCurrentSongId(), 0, true, -1);
                }
            } else {
                // A slave leaves its local list alone and sends the songs, resolved from the media
                // store and tagged with its IP, to the master.
                mNativeManager.sendPlaylist(PlaylistUtils.getSongInfoListFromMediaDb(mediaIds, null, myIp, MlsService.this));
            }
            notifyChange(MlsIntent.ACTION_ADD_PLAYLIST_COMPLETED);
        }

        @Override
        public int removePlaylist(long[] songIds) {
            iLog.d(TAG, "removePlaylist() - songIds length: " + (songIds == null ? "null" : songIds.length));
            int removedCount = mPlaylistControlManager.removePlaylist(songIds, true);
            // The ids are sent to the other devices even when none were removed locally, and the
            // local count is returned.
            mNativeManager.sendRemovedPlaylist(songIds);
            return removedCount;
        }

        @Override
        public void setPreDefinedSpeakerType(int speakerType) {
            iLog.d(TAG, "setPreDefinedSpeakerType() - speakerType: " + speakerType);
            // Affects only slaves that join after this call; existing rows keep their types.
            mPreDefinedSpeakerType = speakerType;
        }

        @Override
        public int getSpeakerOrder() {
            iLog.d(TAG, "getSpeakerOrder()");
            // A slave reports the order the master assigned it, and a master reads it from its own
            // row.
            return (mDeviceType == DeviceInfo.DeviceType.SLAVE) ? mSlaveControlManager.getSpeakerOrder() : getMyDeviceRow().speakerOrder;
        }

        @Override
        public int getCurrentSessionId() {
            iLog.d(TAG, "getCurrentSessionId()");
            return mSlaveControlManager.getCurrentSessionId();
        }

        @Override
        public boolean isInChangeDeviceType() {
            iLog.d(TAG, "isInChangeDeviceType()");
            return mInChangeDeviceType;
        }

        @Override
        public void setShuffle(boolean shuffle) {
            iLog.d(TAG, "setShuffle() - shuffle: " + shuffle);
            mPlaylistControlManager.setShuffle(shuffle);
        }

        @Override
        public boolean getShuffle() {
            iLog.d(TAG, "getShuffle()");
            return mPlaylistControlManager.getShuffle();
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            iLog.d(TAG, "setRepeatMode() - repeatMode: " + repeatMode);
            mPlaylistControlManager.setRepeatMode(repeatMode);
        }

        @Override
        public int getRepeatMode() {
            iLog.d(TAG, "getRepeatMode()");
            return mPlaylistControlManager.getRepeatMode();
        }

        @Override
        public boolean toggleStereo() {
            iLog.d(TAG, "toggleStereo()");
            // The first call backs up every speaker type, sets all devices to stereo at the
            // current channel and returns true. The next call restores the backup, reorders the
            // speakers and returns false.
            int channel = getCurrentChannel();
            if (!mAvailableRestore) {
                DeviceUtils.backupSpeakerTypeInfo(MlsService.this);
                mNativeManager.setDeviceSpeakerType(DeviceUtils.getDeviceIds(MlsService.this),
                        DeviceInfo.SpeakerType.STEREO, channel);
                mAvailableRestore = true;
            } else {
                DeviceUtils.restoreSpeakerTypeInfo(MlsService.this);
                mNativeManager.reorderAllSpeaker(channel);
                mAvailableRestore = false;
            }
            return mAvailableRestore;
        }

        @Override
        public boolean isAvailableRestoreSpeakerType() {
            iLog.d(TAG, "isAvailableRestoreSpeakerType()");
            return mAvailableRestore;
        }

        @Override
        public void setMediaVolumeListenerEnabled(boolean enabled) {
            iLog.d(TAG, "setMediaVolumeListenerEnabled() - enabled: " + enabled);
            // Applies at once to the receiver's volume path; nothing else reads this flag.
            mVolumeListenerEnabled = enabled;
        }
    }
}

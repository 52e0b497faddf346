/*
 * Static front end to the remote MlsService, shared by every screen through one IMlsService proxy.
 * bindToService starts and binds the service and records each binding in sConnectionMap;
 * ServiceBinder stores the proxy in sService when the connection arrives. Most other methods
 * forward one call to sService when it is non-null, and return a fixed default when it is null or
 * the call throws RemoteException. Callers must bind and wait for onServiceConnected before these
 * calls do anything. They must then pass the returned token to unbindFromService, which clears
 * sService once no binding remains.
 */
package com.sec.android.app.mediasync.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.mediasync.IMlsService;
import com.sec.android.app.mediasync.MlsFeature;
import com.sec.android.app.mediasync.MlsService;
import com.sec.android.app.mediasync.PlaylistControlManager;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.songlibrary.SongInfo;

import java.util.HashMap;

public class ServiceUtils {

    private static final String TAG = ServiceUtils.class.getSimpleName();

    /**
     * One proxy shared by all bindings; whichever ServiceBinder connects or disconnects last
     * decides its value.
     */
    private static IMlsService sService = null;

    /**
     * Keyed by the ContextWrapper instance made in bindToService. Only a token holding that same
     * instance can find and remove its ServiceBinder.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    private ServiceUtils() {
    }

    /**
     * Returns null when bindService fails, though the service has already been started by then. On
     * success the callback runs later, asynchronously, after sService has been set.
     */
    public static ServiceToken bindToService(Activity activity, ServiceConnection callback) {
        iLog.d(TAG, "bindToService");

        // An embedded child activity is replaced by its parent, so the binding follows the outer
        // activity.
        Activity realActivity = activity.getParent();
        if (realActivity == null) {
            realActivity = activity;
        }

        ContextWrapper cw = new ContextWrapper(realActivity);
        // The bind below passes flag 0, not BIND_AUTO_CREATE, so it does not create the service
        // itself. Starting the service first makes sure it exists, and it keeps running after
        // unbinding until it is stopped.
        cw.startService(new Intent(cw, MlsService.class));

        ServiceToken serviceToken = null;
        ServiceBinder sb = new ServiceBinder(callback);
        // The binder is recorded only on success, so a failed bind leaves nothing to unbind.
        if (cw.bindService((new Intent()).setClass(cw, MlsService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            iLog.d(TAG, "bindToService() - sb: " + sb + " cw: " + cw);
            serviceToken = new ServiceToken(cw);
        } else {
            iLog.e(TAG, "Failed to bind to service");
        }

        return serviceToken;
    }

    /**
     * A null token, or one whose wrapper is no longer mapped, only logs. A second unbind with the
     * same token therefore does nothing.
     */
    public static void unbindFromService(ServiceUtils.ServiceToken token) {
        if (token == null) {
            Log.d(TAG, " Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mContextWrapper;
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            Log.d(TAG, " Trying to unbind for unknown Context");
            return;
        }
        iLog.d(TAG, "cw.unbindService() - sb: " + sb + " cw: " + cw);
        cw.unbindService(sb);
        iLog.d(TAG, "sConnectionMap.isEmpty(): " + sConnectionMap.isEmpty());
        // Other contexts may still be bound to the same shared proxy, so it is dropped only when
        // the last mapping is gone.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    /**
     * This builds a new wrapper that is not a key in sConnectionMap. The unbind step therefore
     * only logs, and only the Context.stopService call takes effect.
     */
    public static void stopService(Activity activity) {
        ContextWrapper cw = new ContextWrapper(activity);
        ServiceToken token = new ServiceToken(cw);

        stopService(token);
    }

    /**
     * token must be non-null, because its wrapper is read before the null check inside
     * unbindFromService. It unbinds first, then asks the system to stop the service.
     */
    public static void stopService(ServiceToken token) {
        ContextWrapper cw = token.mContextWrapper;

        ServiceUtils.unbindFromService(token);
        cw.stopService(new Intent(cw, MlsService.class));
    }

    /**
     * Unlike the token overloads, this asks the running service itself to stop through the proxy,
     * with the toast flag true. It does nothing when not bound.
     */
    public static void stopService() {
        stopService(true);
    }

    public static void stopService(boolean showWifiDisconnectedToast) {
        if (sService != null) {
            try {
                sService.stopService(showWifiDisconnectedToast);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the provider instead of the binder, so it works without binding. Any non-null cursor
     * counts as running, even with zero rows.
     */
    public static boolean isServiceRunning(Context context) {
        boolean result = false;
        Cursor cursor = ContentResolverWrapper.query(context,
                MlsContents.getMlsServiceRunningContentUri(), null, null, null, null);
        if (cursor != null) {
            result = true;
            cursor.close();
        }

        return result;
    }

    public static void initializeDeviceInfo(String targetAddress, String targetUuid,
            int deviceType) {
        if (sService != null) {
            try {
                sService.initializeDeviceInfo(targetAddress, targetUuid, deviceType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void startMusicLiveShare(int connectDeviceType) {
        if (sService != null) {
            try {
                sService.startMusicLiveShare(connectDeviceType, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void startMusicLiveShare(int connectDeviceType, long[] playlist) {
        if (sService != null) {
            try {
                sService.startMusicLiveShare(connectDeviceType, playlist);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMusicLiveShareStarted() {
        boolean result = false;
        if (sService != null) {
            try {
                result = sService.isMusicLiveShareStarted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static int getCurrentDeviceType() {
        // -1 is returned both when not bound and when the remote call fails, so callers cannot
        // tell these apart.
        int deviceType = -1;
        if (sService != null) {
            try {
                deviceType = sService.getCurrentDeviceType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return deviceType;
    }

    public static void searchMasterAsync(int msec) {
        if (sService != null) {
            try {
                iLog.d(TAG, "searchDeviceAsync() - msec: " + msec);
                sService.searchMasterAsync(msec);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkDuplicatedMaster() {
        if (sService != null) {
            try {
                sService.checkDuplicatedMaster();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes direction -1 to the service.
     */
    public static void open(long songId, long startPlayPosition, boolean playImmediately) {
        if (sService != null) {
            try {
                sService.open(songId, startPlayPosition, playImmediately, -1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void open(long songId, long startPlayPosition, boolean playImmediately,
            int direction) {
        if (sService != null) {
            try {
                sService.open(songId, startPlayPosition, playImmediately, direction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void prev() {
        if (sService != null) {
            try {
                sService.prev();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void next() {
        if (sService != null) {
            try {
                sService.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resume() {
        if (sService != null) {
            try {
                sService.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if (sService != null) {
            try {
                sService.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stop() {
        if (sService != null) {
            try {
                sService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void seek(long pos) {
        if (sService != null) {
            try {
                sService.seek(pos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getCurrentPosition() {
        // Stays -1 when not bound or on RemoteException.
        int currentPostion = -1;
        if (sService != null) {
            try {
                currentPostion = sService.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentPostion;
    }

    public static int getMediaSyncPlayerState() {
        int playerState = -1;
        if (sService != null) {
            try {
                playerState = sService.getMediaSyncPlayerState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return playerState;
    }

    public static void setDeviceSpeakerType(long[] changedDeviceIds, int speakerType, int channel) {
        if (sService != null) {
            try {
                sService.setDeviceSpeakerType(changedDeviceIds, speakerType, channel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setAllDeviceVolume(int volume, boolean userInput) {
        if (sService != null) {
            try {
                sService.setAllDeviceVolume(volume, userInput);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDeviceVolume(long deviceId, int deviceVolume, boolean userInput) {
        if (sService != null) {
            try {
                sService.setDeviceVolume(deviceId, deviceVolume, userInput);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The style is saved locally before the remote call, so it stays saved even if that call
     * throws. When not bound, neither the save nor the call happens.
     */
    public static void setSpeakerStyle(int speakerStyle, Context context) {
        if (sService != null) {
            try {
                CommonUtils.saveSpeakerStyle(speakerStyle, context);
                sService.setSpeakerStyle(speakerStyle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean existPlaylist() {
        boolean existPlaylist = false;
        if (sService != null) {
            try {
                existPlaylist = sService.existPlaylist();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return existPlaylist;
    }

    public static int getSongCount() {
        // 0 means empty, unbound and failed alike.
        int playListSize = 0;
        if (sService != null) {
            try {
                playListSize = sService.getSongCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return playListSize;
    }

    public static long getCurrentSongId() {
        long currentSongId = -1;
        if (sService != null) {
            try {
                currentSongId = sService.getCurrentSongId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentSongId;
    }

    public static String getCurrentSongTitle() {
        String title = null;
        if (sService != null) {
            try {
                title = sService.getCurrentSongTitle();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return title;
    }

    /**
     * Makes one remote call for the current id, then resolves song data through PlaylistUtils with
     * the given context. This returns null when not bound.
     */
    public static SongInfo getCurrentSongInfo(Context context) {
        SongInfo songInfo = null;
        if (sService != null) {
            songInfo = PlaylistUtils.getSongInfo(getCurrentSongId(), context);
        }

        return songInfo;
    }

    public static int getCurrentSpeakerType() {
        int currentSpeakerType = 0;
        if (sService != null) {
            try {
                currentSpeakerType = sService.getCurrentSpeakerType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentSpeakerType;
    }

    public static String getCurrentSpeakerName() {
        // Empty string, not null, when unavailable.
        String currentSpeakerName = "";
        if (sService != null) {
            try {
                currentSpeakerName = sService.getCurrentSpeakerName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentSpeakerName;
    }

    public static int getCurrentChannel() {
        // The fallback channel is 2 when not bound or the call fails.
        int currentChannel = 2;
        if (sService != null) {
            try {
                currentChannel = sService.getCurrentChannel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentChannel;
    }

    public static long getPrevSongId(boolean moveIndex) {
        long prevSongId = -1;
        if (sService != null) {
            try {
                prevSongId = sService.getPrevSongId(moveIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return prevSongId;
    }

    public static String getPrevSongTitle(Context context) {
        String tilte = null;
        if (sService != null) {
            // Passing false reads the previous id without moving the service's playlist index.
            SongInfo songInfo = PlaylistUtils.getSongInfo(getPrevSongId(false), context);
            if (songInfo != null) {
                tilte = songInfo.title;
            }
        }

        return tilte;
    }

    public static long getNextSongId(boolean moveIndex) {
        long nextSongId = -1;
        if (sService != null) {
            try {
                nextSongId = sService.getNextSongId(moveIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return nextSongId;
    }

    public static String getNextSongTitle(Context context) {
        String tilte = null;
        if (sService != null) {
            // false peeks at the next id, as getPrevSongTitle does.
            SongInfo songInfo = PlaylistUtils.getSongInfo(getNextSongId(false), context);
            if (songInfo != null) {
                tilte = songInfo.title;
            }
        }

        return tilte;
    }

    public static void addPlaylist(long[] mediaIds, boolean clearPlaylistAndPlay, String appName) {
        if (sService != null) {
            try {
                sService.addPlaylist(mediaIds, clearPlaylistAndPlay, appName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static int removePlaylist(long[] playListOfSongIds) {
        int playListRemoveCount = 0;
        if (sService != null) {
            try {
                playListRemoveCount = sService.removePlaylist(playListOfSongIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return playListRemoveCount;
    }

    public static void setPreDefinedSpeakerType(int speakerType) {
        if (sService != null) {
            try {
                sService.setPreDefinedSpeakerType(speakerType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getSpeakerOrder() {
        int speakerOrder = -1;
        if (sService != null) {
            try {
                speakerOrder = sService.getSpeakerOrder();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return speakerOrder;
    }

    public static int getCurrentSessionId() {
        int currentSessionId = 0;
        // Also requires the visualizer session feature flag; without it this always returns 0.
        if (sService != null && MlsFeature.SUPPORT_VISUALIZER_SESSION_ID) {
            try {
                currentSessionId = sService.getCurrentSessionId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return currentSessionId;
    }

    public static boolean isInChangeDeviceType() {
        boolean isInChangeDeviceType = false;
        if (sService != null) {
            try {
                isInChangeDeviceType = sService.isInChangeDeviceType();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isInChangeDeviceType;
    }

    public static void setShuffle(boolean shuffle) {
        if (sService != null) {
            try {
                sService.setShuffle(shuffle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getShuffle() {
        boolean shuffle = false;
        if (sService != null) {
            try {
                shuffle = sService.getShuffle();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return shuffle;
    }

    public static void setRepeatMode(int repeatMode) {
        if (sService != null) {
            try {
                sService.setRepeatMode(repeatMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getRepeatMode() {
        // REPEAT_OFF is the fallback when the service cannot be asked.
        int repeatMode = PlaylistControlManager.PlayMode.REPEAT_OFF;
        if (sService != null) {
            try {
                repeatMode = sService.getRepeatMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return repeatMode;
    }

    /**
     * A RemoteException is dropped without logging, and the method returns false.
     */
    public static boolean toggleStereo() {
        boolean toggleResult = false;
        if (sService != null) {
            try {
                toggleResult = sService.toggleStereo();
            } catch (RemoteException e) {
            }
        }

        return toggleResult;
    }

    public static boolean isAvailableRestoreSpeakerType() {
        boolean isAvailableRestoreSpeakerType = false;
        if (sService != null) {
            try {
                // Same as toggleStereo: a RemoteException yields false with nothing logged.
                isAvailableRestoreSpeakerType = sService.isAvailableRestoreSpeakerType();
            } catch (RemoteException e) {
            }
        }

        return isAvailableRestoreSpeakerType;
    }

    public static void setMediaVolumeListenerEnabled(boolean enable) {
        if (sService != null) {
            try {
                sService.setMediaVolumeListenerEnabled(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the caller's ServiceConnection so the shared proxy is updated around every connection
     * event.
     */
    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            iLog.d(TAG, "onServiceConnected");
            // The proxy is set before the callback runs, so the callback can already use
            // ServiceUtils methods.
            sService = IMlsService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            iLog.d(TAG, "onServiceDisconnected");
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared after the callback, so the callback still sees the old proxy while it
            // handles the disconnect.
            sService = null;
        }
    }

    /**
     * The constructor is package-private, so outside code gets tokens only from bindToService. It
     * passes them back to unbindFromService or stopService without reading them.
     */
    public static class ServiceToken {
        ContextWrapper mContextWrapper;

        ServiceToken(ContextWrapper context) {
            mContextWrapper = context;
        }
    }
}

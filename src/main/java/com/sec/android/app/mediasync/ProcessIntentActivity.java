/*
 * Routes an incoming launch intent to the right screen once the service connection is reported. A
 * help action opens the help list. Otherwise the playlist, device name and group id extras are
 * read into fields; if sharing is already running, the playlist is added and the main screen
 * opens. If sharing is not running, a receiver action starts this device as SLAVE, and any other
 * action shows a loading dialog and searches for a master; the search-completed broadcast then
 * calls launch again with the device type the service reports. An init-failed broadcast, low
 * battery or lost Wi-Fi closes the activity with a toast.
 */
package com.sec.android.app.mediasync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.help.HelpListActivity;
import com.sec.android.app.mediasync.songlibrary.SongLibraryActivity;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

import java.util.ArrayList;

public class ProcessIntentActivity extends MlsBaseActivity {
    public static final String TAG = ProcessIntentActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onServiceConnected; the playlist extra carries a list of content
     * URIs, not ids.
     */
    public static final String EXTRA_PLAYLIST = "PlayList";
    public static final String EXTRA_DEVICENAME = "DeviceName";
    public static final String EXTRA_GROUP_PLAY_ID = "GroupId";

    /**
     * Media ids parsed from the playlist URIs. It stays null when the extra is missing or empty,
     * and both onServiceConnected and launch use the null check to decide whether a list came in.
     */
    private long[] mPlaylist;
    private String mDeviceName;
    private String mGroupPlayId;

    /**
     * Registered only while a master search runs. On completion it unregisters itself first, so a
     * repeated broadcast is not received again, and then launches with the device type the search
     * left in the service.
     */
    private final BroadcastReceiver mSearchDeviceListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =  intent.getAction();
            iLog.d(TAG, "mSearchDeviceListener" + " - action: " + action);

            if ("samsung.musicliveshare.intent.action.MASTER_SEARCH_COMPLETED".equals(action)) {
                unregisterSearchDeviceTypeListener();
                hideLoadingProgressDialog();
                launch(ServiceUtils.getCurrentDeviceType());
            }
        }
    };

    /**
     * Registered from onCreate for the whole life of the activity, so a failed init at any stage
     * hides the dialog and ends the flow with a toast.
     */
    private final BroadcastReceiver mMlsInitStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            iLog.d(TAG, "mMlsInitStateListener - action: " + action);

            if ("samsung.musicliveshare.intent.action.MLS_INIT_FAILED".equals(action)) {
                hideLoadingProgressDialog();
                Toast.makeText(ProcessIntentActivity.this, R.string.failed_enter_share_music,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        Intent i = getIntent();
        String action = i.getAction();

        // The help action skips all extras and sharing state and just hands over to the help list.
        if ("com.sec.musicliveshare.serverhelper".equals(action)) {
            startActivity(new Intent(this, HelpListActivity.class));
            finish();
        } else {
            ArrayList<Uri> pList = i.getParcelableArrayListExtra(EXTRA_PLAYLIST);
            // An empty list is treated like a missing one and leaves mPlaylist null.
            if (pList != null && pList.size() > 0) {
                int len = pList.size();
                mPlaylist = new long[len];
                for (int j = 0; j < len; j++) {
                    // Each URI's trailing numeric path segment becomes an id; for example, a URI
                    // ending in /media/42 gives 42.
                    mPlaylist[j] = ContentUris.parseId(pList.get(j));
                }
            }
            mDeviceName = i.getStringExtra(EXTRA_DEVICENAME);
            mGroupPlayId = i.getStringExtra(EXTRA_GROUP_PLAY_ID);

            final boolean hasList = mPlaylist != null;

            // adding list after service started
            if (ServiceUtils.isMusicLiveShareStarted()) {
                // When sharing is already running, the ids go to addPlaylist with true and no
                // callback. The main screen then opens with the current device type rather than
                // one derived from the action.
                if (hasList) {
                    ServiceUtils.addPlaylist(mPlaylist, true, null);
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_device_type", ServiceUtils.getCurrentDeviceType());
                startActivity(intent);
                finish();
            } else {
                // For a new session, the receiver action fixes the role as SLAVE. Any other action
                // uses -1, which launch treats as an unknown role and answers with a master
                // search.
                final int deviceType;
                if ("com.sec.musicliveshare.receiver".equals(action)) {
                    deviceType = DeviceInfo.DeviceType.SLAVE;
                } else {
                    deviceType = -1;
                }
                launch(deviceType);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        iLog.d(TAG, "onServiceDisconnected");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);

        registerMlsInitStateListener();
    }

    @Override
    protected boolean shouldCheckForPermission() {
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Do not populate accessibility events from this activity's content.
        return true;
    }

    @Override
    protected void onDestroy() {
        iLog.d(TAG, "onDestroy()");

        unregisterSearchDeviceTypeListener();
        unregisterMlsInitStateListener();

        super.onDestroy();
    }

    /**
     * Acts on one role. -1 starts an async master search and waits for mSearchDeviceListener.
     * SLAVE initialises device info and starts sharing at once. MASTER starts sharing only when a
     * playlist is present; otherwise it opens the song library in add-song mode with the name,
     * group id and own GUID. Each branch that opens a screen also finishes this activity.
     */
    private void launch(int deviceType) {
        final boolean hasList = mPlaylist != null;

        iLog.d(TAG, "launch() - deviceType: " + deviceType + " hasList: " + hasList);

        switch (deviceType) {
            case -1:
                showLoadingProgressDialog(R.string.loading);
                // The listener is registered before the search starts, so a completion broadcast
                // that arrives early is not missed.
                registerSearchDeviceTypeListener();
                ServiceUtils.searchMasterAsync(0);
                break;

            case DeviceInfo.DeviceType.SLAVE:
                // Device info is set before sharing starts; for a slave, mPlaylist may be null and
                // is passed as it is.
                ServiceUtils.initializeDeviceInfo(mDeviceName, mGroupPlayId,
                        CommonUtils.getSpeakerStyle(mContext));
                ServiceUtils.startMusicLiveShare(deviceType, mPlaylist);
                Intent receiver = new Intent(this, MainActivity.class);
                receiver.putExtra("extra_device_type", deviceType);
                startActivity(receiver);
                finish();
                break;

            case DeviceInfo.DeviceType.MASTER:
                Intent master;
                if (hasList) {
                    ServiceUtils.initializeDeviceInfo(mDeviceName, mGroupPlayId,
                            CommonUtils.getSpeakerStyle(mContext));
                    ServiceUtils.startMusicLiveShare(deviceType, mPlaylist);
                    master = new Intent(this, MainActivity.class);
                    master.putExtra("extra_device_type", deviceType);
                } else {
                    master = new Intent(this, SongLibraryActivity.class);
                    master.putExtra("list_mode", SongLibraryActivity.ListMode.ADD_SONG);
                    master.putExtra("from_main_activity", false);
                    master.putExtra("device_name", mDeviceName);
                    master.putExtra("group_play_id", mGroupPlayId);
                    master.putExtra("my_device_guid",
                            DeviceUtils.getMyGuid(mContext));
                }
                startActivity(master);
                finish();
                break;
        }
    }

    private void registerSearchDeviceTypeListener() {
        IntentFilter f = new IntentFilter("samsung.musicliveshare.intent.action.MASTER_SEARCH_COMPLETED");
        registerReceiver(mSearchDeviceListener, f);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Swallowing it lets this run from onDestroy, the low-battery and Wi-Fi hooks and the search
     * listener, in any order and more than once.
     */
    private void unregisterSearchDeviceTypeListener() {
        try {
            unregisterReceiver(mSearchDeviceListener);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void registerMlsInitStateListener() {
        registerReceiver(mMlsInitStateListener,
                new IntentFilter("samsung.musicliveshare.intent.action.MLS_INIT_FAILED"));
    }

    private void unregisterMlsInitStateListener() {
        try {
            unregisterReceiver(mMlsInitStateListener);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Both connectivity-loss hooks end the flow the same way: the dialog is hidden, the search
     * listener is dropped, a toast is shown, and the activity finishes.
     */
    @Override
    protected void onLowBattery() {
        iLog.d(TAG, "onLowBattery()");
        hideLoadingProgressDialog();
        // Dropping the search listener before finishing keeps a late search-completed broadcast
        // from launching another screen.
        unregisterSearchDeviceTypeListener();
        Toast.makeText(this, R.string.low_battery, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onWifiDisconnected() {
        iLog.d(TAG, "onWifiDisconnected()");
        hideLoadingProgressDialog();
        unregisterSearchDeviceTypeListener();
        Toast.makeText(this, R.string.failed_to_connect_network, Toast.LENGTH_SHORT).show();
        finish();
    }
}

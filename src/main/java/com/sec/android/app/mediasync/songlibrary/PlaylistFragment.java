/*
 * Lists the shared playlist with a play/pause marker on the current song, lets the local device
 * change playback by tapping rows, and offers add and remove actions limited to songs this device
 * owns. Playback state reaches the adapter through updateUiAll, which the broadcast receiver calls
 * on song or play-state changes. After recreation, the saved song id and play state are pushed
 * into the adapter in onInitializeView, and mHasSavedInstanceState blocks live refreshes in
 * updateUiAll until onLoadFinished clears it. Ownership is judged by comparing a row's guid with
 * DeviceUtils.getMyGuid.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.LaunchAddListOptionImpl;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.UiUpdater;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.PlaylistUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;
import com.sec.android.app.mediasync.widget.CustomListView;

public class PlaylistFragment extends CheckableActionModeListFragment implements UiUpdater, CustomListView.OnDisabledItemClickListener {
    private static final String ARGS_MY_DEVICE_GUID = "args_my_device_guid";
    private static final String ARGS_SHOW_ACTION_BAR_DISPLAY = "args_show_action_bar_display";

    private static final String SAVE_INSTANCE_STATE_CURRENT_SONG_ID = "save_instance_state_current_song_id";
    private static final String SAVE_INSTANCE_STATE_PLAY_STATUS = "save_instance_state_play_status";

    public static final String TAG = PlaylistFragment.class.getSimpleName();

    private Toast mToast;

    /**
     * Last known play state and current song id, copied into the adapter and saved across
     * recreation.
     */
    private int mPlayState;
    private long mCurrentSongId;

    /**
     * True from a restore in onCreate until the first load finishes; while set, updateUiAll keeps
     * the restored values instead of querying ServiceUtils.
     */
    private boolean mHasSavedInstanceState = false;

    private final BroadcastReceiver mUiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            iLog.d(TAG, "mUiUpdateReceiver() - action: " + action);
            // Both actions just trigger a full refresh; other actions are ignored.
            if ("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED".equals(action)
                    || "samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED".equals(action)) {
                updateUiAll();
            }
        }
    };

    public static PlaylistFragment newInstance(String myDeviceGuid) {
        // Shows the action bar display options by default.
        return newInstance(myDeviceGuid, true);
    }

    public static PlaylistFragment newInstance(String myDeviceGuid, boolean showActionBarDisplay) {
        iLog.d(TAG, "newInstance()");
        PlaylistFragment fg = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MY_DEVICE_GUID, myDeviceGuid);
        args.putBoolean(ARGS_SHOW_ACTION_BAR_DISPLAY, showActionBarDisplay);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);
        return fg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate; the flag itself isn't saved, since a non-null bundle sets it
        // there.
        outState.putLong(SAVE_INSTANCE_STATE_CURRENT_SONG_ID, mCurrentSongId);
        outState.putInt(SAVE_INSTANCE_STATE_PLAY_STATUS, mPlayState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mHasSavedInstanceState = true;
            mCurrentSongId = savedInstanceState.getLong(SAVE_INSTANCE_STATE_CURRENT_SONG_ID);
            mPlayState = savedInstanceState.getInt(SAVE_INSTANCE_STATE_PLAY_STATUS);
        }
        setUiUpdater(this);
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter,
            int screenMode) {
        // The guid and _id column names given here must appear in the projection from
        // onCreateQueryArgs, because the adapter looks them up with getColumnIndexOrThrow.
        PlaylistAdapter playlistAdapter = new PlaylistAdapter
                .Builder(mContext)
                .setMainTextColumn("title")
                .setSubTextColumn("artist")
                .setAlbumIdColumn("album_id")
                .setGuidColumn("guid")
                .setSongIdColumn("_id")
                .setOwnerGuid(getArguments().getString(ARGS_MY_DEVICE_GUID))
                .build();

        // Seeds the new adapter with the restored values, since updateUiAll skips live queries
        // while the flag is set.
        if (mHasSavedInstanceState) {
            playlistAdapter.updateCurrentSongId(mCurrentSongId);
            playlistAdapter.updatePlayState(mPlayState);
        }

        if (getArguments().getBoolean(ARGS_SHOW_ACTION_BAR_DISPLAY)) {
            // setDisplayOptions with one argument replaces every display flag; for example, under
            // AMERICANO with SELECT_ALL the result is SHOW_TITLE | SHOW_HOME | HOME_AS_UP, and
            // with neither condition only SHOW_TITLE.
            int options = ActionBar.DISPLAY_SHOW_TITLE;
            if (mUxVersion == UxVersion.AMERICANO) {
                options |= ActionBar.DISPLAY_SHOW_HOME;
            }
            if (mUiType == SelectOptionUiType.SELECT_ALL) {
                options |= ActionBar.DISPLAY_HOME_AS_UP;
            }
            getActivity().getActionBar().setDisplayOptions(options);
        }
        // The built playlistAdapter is passed on in place of the adapter argument.
        super.onInitializeView(playlistAdapter, screenMode);
        // Taps on disabled rows come back to onDisabledItemClick.
        mListView.setOnDisabledItemClickListener(this);

    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        QueryArgs args = new QueryArgs();
        args.uri = MlsContents.Playlist.CONTENT_URI;
        // Includes guid and _id for the adapter's play marker and owner check, and guid for
        // selectAllItems.
        args.projection = new String[] {
                "_id",
                "title",
                "artist",
                "album",
                "album_id",
                "guid",
                "name", };

        return args;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Rebuilds the menu so the remove item's enabled state reflects the new owner song count.
        getActivity().invalidateOptionsMenu();
        // Once the first load after a restore completes, later updateUiAll calls query
        // ServiceUtils again.
        if (mHasSavedInstanceState) {
            mHasSavedInstanceState = false;
        }
    }

    @Override
    protected void onUpdateItemCountView(int count, int formatId) {
        // Always uses the song plural, whatever format id the caller passes.
        super.onUpdateItemCountView(count, R.plurals.NNNsong);
    }

    @Override
    protected void setCreateOptions(ICreateOptions createOptions) {
        // These overrides ignore their argument and install this fragment's fixed add/remove menu
        // and listeners.
        super.setCreateOptions(new CreateAddRemoveOptionsImpl());
    }

    @Override
    public void setFirstOptionClickListener(OnOptionClickListener listener) {
        super.setFirstOptionClickListener(new LaunchAddListOptionImpl());
    }

    @Override
    public void setSecondOptionClickListener(OnOptionClickListener listener) {
        super.setSecondOptionClickListener(new LaunchActionModeRemoveOptionImpl());
    }

    @Override
    protected MlsBaseFragment.ICreateOptions getActionModeOptions() {
        return new CreateActionModeRemoveOptionImpl();
    }

    @Override
    protected OnOptionClickListener getFirstActionModeOptionClickListener() {
        return new RemoveOptionImpl();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        iLog.d(TAG, "onItemClick() - position: " + position + " id: " + id);

        // In action mode a tap is handled by the base class instead of controlling playback.
        if (mActionMode != null) {
            super.onItemClick(parent, view, position, id);
            return;
        }

        // Only the local device may change the playing song
        if (ServiceUtils.getCurrentDeviceType() != DeviceInfo.DeviceType.MASTER) {
            Toast.makeText(getActivity(), R.string.unable_to_change_music, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Tapping the current song steps its playback: stopped opens it again, playing pauses,
        // paused resumes, and any other state does nothing. Any other song is opened.
        if (id == ServiceUtils.getCurrentSongId()) {
            switch (ServiceUtils.getMediaSyncPlayerState()) {
                case PlayState.STOPPED:
                    ServiceUtils.open(id, 0, true, position);
                    break;
                case PlayState.PLAYING:
                    ServiceUtils.pause();
                    break;
                case PlayState.PAUSED:
                    ServiceUtils.resume();
                    break;
            }
        } else {
            ServiceUtils.open(id, 0, true, position);
        }
    }

    @Override
    public void onDisabledItemClick(View view, int position, long id) {
        iLog.d(TAG, "onDisabledItemClick() - position: " + position + " id: " + id);
        showSelectionDisabledToast();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SongInfo song = PlaylistUtils.getSongInfo(id, mContext);
        // Returning true consumes the long click, so the base class never sees it for songs owned
        // by another device.
        if (!DeviceUtils.getMyGuid(mContext).equals(song.ownerGuid)) {
            showSelectionDisabledToast();
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    protected void setListFragmentLayoutMargin(View itemCountLayout) {
    }

    @Override
    protected void selectAllItems(boolean isChecked) {
        // Only rows owned by this device are checked or unchecked; other rows keep whatever state
        // they had. The loop moves the adapter's shared cursor, leaving it at position count - 1
        // when count is positive.
        Cursor c = mAdapter.getCursor();
        if (c != null) {
            String myGuid = DeviceUtils.getMyGuid(mContext);
            int guidColumIndex = c.getColumnIndex("guid");

            int count = getCount();
            for (int position = 0; position < count; position++) {
                c.moveToPosition(position);
                if (myGuid.equals(c.getString(guidColumIndex))) {
                    mListView.setItemChecked(position, isChecked);
                }
            }
        }
    }

    @Override
    public void updateUiAll() {
        iLog.d(TAG, "updateUiAll: " + mHasSavedInstanceState);
        // Skipped while restored values are still pending; otherwise pulls the live song id and
        // state, pushes them into the adapter and redraws the list.
        if (!mHasSavedInstanceState) {
            mCurrentSongId = ServiceUtils.getCurrentSongId();
            mPlayState = ServiceUtils.getMediaSyncPlayerState();
            if (mAdapter != null) {
                // The cast relies on onInitializeView having built a PlaylistAdapter.
                PlaylistAdapter adapter = (PlaylistAdapter) mAdapter;
                adapter.updateCurrentSongId(mCurrentSongId);
                adapter.updatePlayState(mPlayState);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void registerUiUpdateReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED");
        f.addAction("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED");
        mContext.registerReceiver(mUiUpdateReceiver, f);

    }

    @Override
    public void unregisterUiUpdateReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException when the receiver isn't
        // registered, so calling this twice or before registering is tolerated.
        try {
            mContext.unregisterReceiver(mUiUpdateReceiver);
        } catch (IllegalArgumentException e) {
            // Empty on purpose
        }
    }

    @Override
    protected int getOwnerSongCount() {
        // Counts playlist songs owned by this device; the remove menu item is enabled only when it
        // is positive.
        return PlaylistUtils.getOwnerSongCount(DeviceUtils.getMyGuid(mContext), mContext);
    }

    private void showSelectionDisabledToast() {
        // One Toast is created lazily and reused, so repeated taps re-show it rather than stacking
        // new toasts.
        if (mToast == null) {
            mToast = Toast.makeText(mContext,
                    R.string.cannot_select_other_users_music, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void showMenuAlwaysWithText(MenuItem menuItem) {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private class CreateAddRemoveOptionsImpl implements ICreateOptions {

        @Override
        public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fg) {
            inflater.inflate(R.menu.actionbar_add_remove_menu, menu);

            MenuItem addMenuItem = menu.findItem(R.id.first_option);
            MenuItem removeMenuItem = menu.findItem(R.id.second_option);

            // Queried every time the menu is built, which is why onLoadFinished invalidates the
            // menu.
            removeMenuItem.setEnabled(getOwnerSongCount() > 0);

            // SELECT_ALL pins both items to the action bar only in landscape; DROP_DOWN_TOGGLE
            // always pins them but hides remove; any other type keeps the menu resource's
            // settings.
            switch (mUiType) {
                case SelectOptionUiType.SELECT_ALL:
                    if (CommonUtils.isLandscapeScreen(mContext)) {
                        showMenuAlwaysWithText(addMenuItem);
                        showMenuAlwaysWithText(removeMenuItem);
                    }
                    break;
                case SelectOptionUiType.DROP_DOWN_TOGGLE:
                    showMenuAlwaysWithText(addMenuItem);
                    showMenuAlwaysWithText(removeMenuItem);
                    removeMenuItem.setVisible(false);
                    break;
            }
        }

        @Override
        public void onPrepareOptions(Menu menu, MlsBaseFragment fg) {

        }

    }

    /**
     * Inflates the action mode menu; its click handler is the RemoveOptionImpl returned by
     * getFirstActionModeOptionClickListener.
     */
    private class CreateActionModeRemoveOptionImpl implements ICreateOptions {
        @Override
        public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fg) {
            inflater.inflate(R.menu.actionmode_remove_menu, menu);
        }

        @Override
        public void onPrepareOptions(Menu menu, MlsBaseFragment fg) {
        }
    }

    private class LaunchActionModeRemoveOptionImpl implements OnOptionClickListener {
        @Override
        public void onClick(MlsBaseFragment fg) {
            // Enters action mode for choosing songs to remove; RemoveOptionImpl then acts on the
            // checked items.
            startActionMode(false);
        }
    }
}

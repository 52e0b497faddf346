/*
 * Hosts the song library screen and picks its content from the list-mode intent extra. In add mode
 * it builds four action bar tabs, and each tab's listener adds or removes a list fragment in one
 * shared container. Remove and playlist modes add a single fragment once. Every list fragment is
 * tagged with its list type as a string, and a sub list uses that value plus one. Back handling,
 * tab switching and permission-driven reloads all find fragments by these tags, using
 * mCurrentListType as the visible list. The selected tab index is saved across recreation and
 * restored before the tabs are built.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sec.android.app.mediasync.MlsBaseActivity;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.dialog.StartManagePermissionsDialog;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;
import com.sec.android.app.mediasync.util.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SongLibraryActivity extends MlsBaseActivity {
    private static final String TAG = SongLibraryActivity.class.getSimpleName();
    
    /**
     * Bundle key for the selected tab index; onCreate reads it back into mTabPosition.
     */
    private static final String SAVED_STATE_TAB = "saved_state_tab";
    
    // Intent extras
    public static final String EXTRA_LIST_MODE = "list_mode";
    public static final String EXTRA_FROM_MAIN_ACTIVITY = "from_main_activity";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_GROUP_PLAY_ID = "group_play_id";
    public static final String EXTRA_MY_DEVICE_GUID = "my_device_guid";

    // List types; a list's sub list uses the next value as its tag
    private static class ListType {
        /**
         * Values leave a gap so that value plus one is free for a sub-list tag: ALBUM 1 gives 2,
         * ARTIST 3 gives 4 and FOLDER 5 gives 6. TRACK, PLAYLIST and REMOVE_LIST have no sub list,
         * so 7 and 8 can be adjacent.
         */
        public static final int TRACK        = 0;
        public static final int ALBUM        = 1;
        public static final int ARTIST       = 3;
        public static final int FOLDER       = 5;
        public static final int PLAYLIST     = 7;
        public static final int REMOVE_LIST  = 8;
    }

    // Values of EXTRA_LIST_MODE
    public interface ListMode {
        public static final int ADD_SONG     = 0;
        public static final int REMOVE_SONG  = 1;
        public static final int PLAYLIST     = 2;
    }
    
    /**
     * Replaced in onCreate; a missing extra there yields true, not this false.
     */
    private boolean mFromMainActivity = false;
    
    private String mDeviceName;
    private String mGroupPlayId;
    private String mMyDeviceGuid;
    /**
     * Stays 0 (TRACK) until a tab is selected or makeFragment sets it. Back handling and
     * updateList use it as the tag of the list on screen.
     */
    private int mCurrentListType;
    /**
     * Holds -1 when the intent has no list mode; then makeFragment builds nothing and updateList
     * reloads nothing.
     */
    private int listMode;
    
    /**
     * Tab index selected in add mode; it is 0 unless restored from saved state.
     */
    private int mTabPosition = 0;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {        
        // Saving the selected navigation index lets onCreate reselect the same tab after the
        // activity is recreated.
        outState.putInt(SAVED_STATE_TAB, getActionBar().getSelectedNavigationIndex());
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);
        Intent intent = getIntent();
        listMode = intent.getIntExtra(SongLibraryActivity.EXTRA_LIST_MODE, -1);
        // The theme must be set before super.onCreate and setContentView, or the sub-tab action
        // bar style would not apply in add mode.
        if (listMode == ListMode.ADD_SONG) {
            setTheme(R.style.MlsDefault_ActionBar_SubTab);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_library_activity);
        
        if (savedInstanceState != null) {
            mTabPosition = savedInstanceState.getInt(SAVED_STATE_TAB, 0);
        }
        
        // A missing extra defaults to true, which skips the service stop in onBackPressed.
        mFromMainActivity = intent.getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, true);
        mDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
        mGroupPlayId = intent.getStringExtra(EXTRA_GROUP_PLAY_ID);
        mMyDeviceGuid = intent.getStringExtra(EXTRA_MY_DEVICE_GUID);
        
        // Runs after the extras are read, because the fragments it creates use mMyDeviceGuid and
        // the tab listeners use mFromMainActivity.
        makeFragment(listMode);
    }
    
    @Override
    protected void onDestroy() {
        iLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The service is stopped only when back leaves a top-level list. If that list's sub list
        // is present, back closes the sub list instead. mCurrentListType follows the selected tab,
        // or is the list that makeFragment added outside ADD_SONG.
        if (!mFromMainActivity) {
            // Example: on the Albums tab (type 1) with the sub list tagged "2" present, the
            // service keeps running and super.onBackPressed closes the sub list. With no sub list,
            // the service is stopped first.
            Fragment listFragment = getFragmentManager().findFragmentByTag(String.valueOf(mCurrentListType));
            if (listFragment != null) {
                if (hasSubList(mCurrentListType)) {
                    Fragment subListFragment = getFragmentManager().findFragmentByTag(getSubListTag(mCurrentListType));
                    if (subListFragment == null) {
                        ServiceUtils.stopService();
                    }
                } else {
                    ServiceUtils.stopService();
                }
            }
        }
        super.onBackPressed();
    }
    
    /**
     * The home button behaves exactly like back, so it takes the same service-stop path. Other
     * items go to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;    
        
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }    
        
        return ret;
    }

    /**
     * Sets the action bar icon by UX version, then builds the content for the mode. An unknown
     * mode, such as -1 from a missing extra, leaves the container empty.
     */
    private void makeFragment(int listMode) {
        ActionBar bar = getActionBar();
        
        if (mUxVersion == UxVersion.AMERICANO) {
            bar.setIcon(R.mipmap.groupcast_main_music);
        } else {
            bar.setIcon(null);
        }
        
        switch (listMode) {
        case ListMode.ADD_SONG: {
            // Tabs are added unselected so no listener fires during setup; the one selection
            // happens below through mTabPosition.
            bar.addTab(bar.newTab().setText(R.string.songs).setTabListener(new TabListener(ListType.TRACK)), false);
            bar.addTab(bar.newTab().setText(R.string.albums).setTabListener(new TabListener(ListType.ALBUM)), false);
            bar.addTab(bar.newTab().setText(R.string.artists).setTabListener(new TabListener(ListType.ARTIST)), false);
            bar.addTab(bar.newTab().setText(R.string.folders).setTabListener(new TabListener(ListType.FOLDER)), false);
            
            int tabCount = bar.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Tab tab = bar.getTabAt(i);
                // Each tab starts with unselected talkback text. Example: Albums at position 1
                // reads as 2 of 4. The selected tab's text is later replaced by onTabSelected.
                tab.setContentDescription(getUnselectedTabTalkback(tab, tabCount));                        
            }
            
            // Tab navigation must be on before selecting an item. setSelectedNavigationItem then
            // fires onTabSelected, which adds the fragment for the restored or default tab.
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            bar.setTitle(R.string.add);
            bar.setSelectedNavigationItem(mTabPosition);
            
            // Passing false asks the action bar implementation not to embed the tabs in the action
            // bar row.
            setHasEmbeddedTabs(false);
            break;
        }
        case ListMode.REMOVE_SONG: {
            String tag = String.valueOf(ListType.REMOVE_LIST);
            // Looks up the tag first, so a fragment restored after recreation is reused rather
            // than added a second time.
            RemoveSongListFragment removeSongListFragment = (RemoveSongListFragment)getFragmentManager().findFragmentByTag(tag);
            if (removeSongListFragment == null) {
            	removeSongListFragment = RemoveSongListFragment.newInstance(mMyDeviceGuid);
            	removeSongListFragment.setHasOptionsMenu(true);
                getFragmentManager().beginTransaction().add(R.id.list_fragment, removeSongListFragment, tag).commit();
            }
            bar.setTitle(R.string.remove);
            // Lets onBackPressed find this fragment. REMOVE_LIST has no sub list, so back stops
            // the service whenever the screen was not opened from the main activity.
            mCurrentListType = ListType.REMOVE_LIST;
            break;
        }
        case ListMode.PLAYLIST: {
            String tag = String.valueOf(ListType.PLAYLIST);
            PlaylistFragment playlistFragment = (PlaylistFragment)getFragmentManager().findFragmentByTag(tag);
            if (playlistFragment == null) {
            	playlistFragment = PlaylistFragment.newInstance(mMyDeviceGuid);
            	playlistFragment.setHasOptionsMenu(true);
                getFragmentManager().beginTransaction().add(R.id.list_fragment, playlistFragment, tag).commit();
            }
            bar.setTitle(R.string.playlist);
            // Same role as in remove mode: back finds the playlist by this tag, and having no sub
            // list, it stops the service.
            mCurrentListType = ListType.PLAYLIST;
            break;
        }
        default:
            break;
        }
    }
    
	public void initializeDeviceInfo() {
	    iLog.d(TAG, "initializeDeviceInfo()");
		// Device name and group play id come from the launching intent and are null if those
		// extras were absent.
		ServiceUtils.initializeDeviceInfo(mDeviceName, mGroupPlayId, CommonUtils.getSpeakerStyle(mContext));
	}    
    
    /**
     * True only for album, artist and folder lists, the only ones that open a sub list.
     */
    private boolean hasSubList(int listType) {
        return (listType == ListType.ALBUM || 
                listType == ListType.ARTIST ||
                listType == ListType.FOLDER);
    }
    
    private String getSubListTag(int listType) {
        // Example: ARTIST 3 yields the tag "4".
        return String.valueOf(listType + 1);
    }
    
    /**
     * One listener per tab owns that tab's list fragment. Selecting adds or reuses it, and
     * unselecting removes it and pops any open sub list. The listener works inside the transaction
     * the action bar supplies.
     */
    private class TabListener implements ActionBar.TabListener {
        private final int mListType;
        private final String mTag;
        private Fragment mFragment;
        
        public TabListener(int listType) {
            mListType = listType;
            mTag = String.valueOf(listType);
            // Picks up a fragment already registered under this tag, such as one restored after
            // recreation, so onTabSelected does not add a duplicate.
            mFragment = getFragmentManager().findFragmentByTag(mTag);
        }
        
        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            iLog.d(TAG, "onTabSelected - mTag: " + mTag + " mFragment: " + mFragment);
            // The first selection creates the fragment for this type; only the four tab types have
            // a case.
            if (mFragment == null) {
                switch (mListType) {
                case ListType.TRACK:
                    mFragment = SongListFragment.newInstance(mFromMainActivity);
                    break;
                case ListType.ALBUM:
                    mFragment = AlbumListFragment.newInstance(mFromMainActivity);
                    break;
                case ListType.ARTIST:
                    mFragment = ArtistListFragment.newInstance(mFromMainActivity);
                    break;
                case ListType.FOLDER:
                    mFragment = FolderListFragment.newInstance(mFromMainActivity);
                    break;
                                
                default:
                    throw new NullPointerException("mFragment is NULL");
                }
                

                mFragment.setHasOptionsMenu(true);
                // The list-type tag is what onBackPressed and updateList search for.
                ft.add(R.id.list_fragment, mFragment, mTag);
            } else {
                // When the fragment already exists and a sub list is registered under type plus
                // one, the sub list takes over the container.
                if (hasSubList(mListType)) {
                    String subTag = getSubListTag(mListType);
                    Fragment fg = getFragmentManager().findFragmentByTag(subTag);
                    if (fg != null) {
                        iLog.d(TAG, "onTabSelected() - subTag attach - subTag: " + subTag);
                        ft.replace(R.id.list_fragment, fg, subTag);
                    }
                }
            }
            
            // Recorded on every selection, including the initial or restored one, so back and
            // reload act on the visible tab.
            mCurrentListType = mListType;
            
            tab.setContentDescription(getSelectedTabTalkback(tab, getActionBar().getTabCount()));
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
            // Do nothing
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            iLog.d(TAG, "onTabUnselected - mTag: " + mTag + " mFragment: " + mFragment);
            // Clearing mFragment after removal makes the next selection create a fresh fragment.
            if (mFragment != null) {
                ft.remove(mFragment);
                
                mFragment = null;
            }
            
            if (hasSubList(mListType)) {
                String subTag = getSubListTag(mListType);
                Fragment fg = getFragmentManager().findFragmentByTag(subTag);
                if (fg != null) {
                    iLog.d(TAG, "onTabUnselected() - subTag detach - subTag: " + subTag);
                    // Immediately pops back stack entries down to and including the one named by
                    // the sub-list tag, so that sub list is not carried over to another tab.
                    getFragmentManager().popBackStackImmediate(subTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            
            // Resets talkback to the unselected form so only the current tab reads as selected.
            tab.setContentDescription(getUnselectedTabTalkback(tab, getActionBar().getTabCount()));
        }
    }
    
    /**
     * Looks the method up by reflection on the runtime action bar class, because it is not in the
     * public ActionBar API. If the lookup or call fails, the error is only logged and the tab
     * layout is left unchanged.
     */
    private void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {
        iLog.d(TAG, "setHasEmbeddedTabs() - hasEmbeddedTabs: " + hasEmbeddedTabs);
        ActionBar actionBarImpl = getActionBar();
        Method setHasEmbeddedTabs;
        try {
            setHasEmbeddedTabs = actionBarImpl.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
            if (setHasEmbeddedTabs != null) {
                setHasEmbeddedTabs.setAccessible(true);
                setHasEmbeddedTabs.invoke(actionBarImpl, hasEmbeddedTabs);
            }
        } catch (NoSuchMethodException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - IllegalAccessException");
        } catch (InvocationTargetException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - InvocationTargetException");
        }
    }
    
    private String getSelectedTabTalkback(Tab tab, int tabCount) {
        // Joins two formatted strings: the tab text in the current-tab form, then its 1-based
        // position and the tab count. Example: position 0 of 4 tabs gives 1 and 4.
        return String.format(getString(R.string.SSS_tab_currently_set), tab.getText()) + 
                " " + String.format(getString(R.string.NNN_tab_n_of_total), tab.getPosition() + 1, tabCount);
    }
    
    private String getUnselectedTabTalkback(Tab tab, int tabCount) {
        // Same position text as the selected form, but with the plain tab-name format.
        return String.format(getString(R.string.SSS_tab), tab.getText()) + 
                " " + String.format(getString(R.string.NNN_tab_n_of_total), tab.getPosition() + 1, tabCount);
    }
    
    @Override
    protected void onRequestRequiredPermissionGranted(int result, String[] permissions) {
        // Granted reloads the visible lists, denied closes the screen, and never-ask-again offers
        // the manage-permissions dialog. Any other result is ignored.
        switch (result) {
        case PermisionResult.GRANTED:
            updateList();
            break;
        case PermisionResult.DENYED:
            finish();
            break;
        case PermisionResult.CHECKED_NEVER_ASK_AGAIN:
            showStartManagePermissionDialog(permissions);
            break;
        }
    }
    
    private void showStartManagePermissionDialog(String[] permissions) {
        FragmentManager fm = getFragmentManager();
        final String tag = "start_manager_permissions_activity_dialog";
        Fragment fg = fm.findFragmentByTag(tag);
        // Shows a dialog only if none under this tag is currently showing, so repeated results do
        // not stack dialogs.
        if (!(fg instanceof DialogFragment) || !((DialogFragment)fg).getShowsDialog()) {
            StartManagePermissionsDialog.newInstance(permissions).show(fm, tag);
        }
    }    
    
    /**
     * Reloads whatever the current mode shows, found by the same tags used when the fragments were
     * added.
     */
    private void updateList() {
        switch (listMode) {
        case ListMode.ADD_SONG: {
            // In add mode the visible tab's list is reloaded, along with its open sub list for
            // album, artist or folder. Nothing happens if that tab's fragment has not been added
            // yet.
            Fragment listFragment = getFragmentManager().findFragmentByTag(String.valueOf(mCurrentListType));
            Fragment subListFragment = null;
            if (listFragment != null) {
                if (hasSubList(mCurrentListType)) {
                    subListFragment = getFragmentManager().findFragmentByTag(getSubListTag(mCurrentListType));
                }
                
                if (listFragment instanceof CommonListFragment) {
                    ((CommonListFragment) listFragment).reloadList();
                }
                if (subListFragment != null && subListFragment instanceof CommonListFragment) {
                    ((CommonListFragment) subListFragment).reloadList();
                }
            }
            break;
        }
        case ListMode.REMOVE_SONG: {
            String tag = String.valueOf(ListType.REMOVE_LIST);
            RemoveSongListFragment removeSongListFragment = (RemoveSongListFragment)getFragmentManager().findFragmentByTag(tag);
            // The instanceof test also guards against null, since a missing fragment makes the
            // lookup return null.
            if (removeSongListFragment instanceof CommonListFragment) {
                removeSongListFragment.reloadList();
            }
            break;
        }
        case ListMode.PLAYLIST: {
            String tag = String.valueOf(ListType.PLAYLIST);
            PlaylistFragment playlistFragment = (PlaylistFragment)getFragmentManager().findFragmentByTag(tag);
            if (playlistFragment instanceof CommonListFragment) {
                playlistFragment.reloadList();
            }
            break;
        }
        default:
            break;
        }
    }
}

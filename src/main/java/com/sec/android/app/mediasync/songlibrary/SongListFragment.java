/*
 * Lists songs from the external media store, ordered by title with localized collation, as the
 * Songs tab of the add-song screen. newInstance stores the from-main-activity flag in the
 * arguments. onInitializeView builds a checkbox adapter showing title and artist, keyed by album
 * id, and the title column also drives the index.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils.UiType;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;

public class SongListFragment extends AddSongListFragment {
    private static final String TAG = SongListFragment.class.getSimpleName();
    
	/**
	 * The flag goes into the arguments, so onInitializeView can still read it after the fragment
	 * is recreated.
	 */
	public static SongListFragment newInstance(boolean fromMainActivity) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);
		SongListFragment fg = new SongListFragment();
		
        Bundle args = new Bundle();
        args.putBoolean(SongLibraryActivity.EXTRA_FROM_MAIN_ACTIVITY, fromMainActivity);
        
        fg.setArguments(args);
        
        fg.changeCommonListFragmentTag(TAG);
        
		return fg;
	}
	
    @Override
    protected void onInitializeView(CommonListAdapter adapter, int ignoredOption) {
        // Set adapter
        CommonListAdapter newAdapter = new CommonListAdapter.Builder(mContext)
                .setMainTextColumn(AudioColumns.TITLE)
                .setSubTextColumn(AudioColumns.ARTIST)
                .setAlbumIdColumn(AudioColumns.ALBUM_ID)
                .setCheckBoxEnabled(true)
                .build();
        // The adapter passed in is set aside for this one, and the index view option is always
        // requested.
        super.onInitializeView(newAdapter, Options.DISPLAY_INDEX_VIEW);
        
        switch (mUxVersion) {
        case UxVersion.AMERICANO:
        case UxVersion.LATTE:
            // Under AMERICANO or LATTE, home and up are turned off unless the screen came from the
            // main activity on a non-tablet UI. Other UX versions leave the action bar alone.
            if (getArguments().getBoolean(SongLibraryActivity.EXTRA_FROM_MAIN_ACTIVITY) && 
                    mUiType != UiType.TABLET) {
                break;
            }
            ActionBar bar = getActivity().getActionBar();
            bar.setDisplayHomeAsUpEnabled(false); 
            bar.setHomeButtonEnabled(false);
            break;
        default:
            // Do nothing
        }
    }
    
    @Override
    protected QueryArgs onCreateQueryArgs() {
        QueryArgs args = new QueryArgs();
        args.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        args.projection = new String[] {
                MediaStore.Audio.Media._ID,
                AudioColumns.TITLE,
                AudioColumns.ARTIST,
                AudioColumns.ALBUM,
                AudioColumns.ALBUM_ID
        };
        args.selection = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION;
        // Title order matches the column given to the indexer, so index jumps line up with the
        // sorted rows.
        args.orderBy = AudioColumns.TITLE + " COLLATE LOCALIZED ASC";
        args.selectionArgs = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS;
        return args;
    }
    
    @Override
    protected void onInitializeIndexer(Cursor c, String ignored) {
        // The passed column is ignored, and the index is built on TITLE.
        super.onInitializeIndexer(c, AudioColumns.TITLE);
    }
}

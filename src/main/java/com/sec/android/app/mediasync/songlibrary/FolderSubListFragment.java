/*
 * Lists the songs of one media folder, chosen by the bucket id in the arguments, sorted by display
 * name with an index scroller and check boxes. The query reuses the shared music filter and adds a
 * bucket_id placeholder.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sec.android.app.mediasync.framework.iLog;

public class FolderSubListFragment extends AddSongListFragment {
    private static final String TAG = FolderSubListFragment.class.getSimpleName();

    /**
     * id is the folder's bucket_id, read back in onCreateQueryArgs.
     */
    public static FolderSubListFragment newInstance(boolean fromMainActivity, long id) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);
        FolderSubListFragment fg = new FolderSubListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_FROM_MAIN_ACTIVITY, fromMainActivity);
        args.putLong(ARGS_ID, id);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);
        return fg;
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {

        // Ignores the passed adapter and options in favour of a check box adapter on display name
        // and artist, plus the index scroller.
        super.onInitializeView(new CommonListAdapter.Builder(mContext)
                .setMainTextColumn(MediaStore.Audio.Media.DISPLAY_NAME)
                .setSubTextColumn(MediaStore.Audio.Media.ARTIST)
                .setAlbumIdColumn(MediaStore.Audio.Media.ALBUM_ID)
                .setCheckBoxEnabled(true)
                .build(), Options.DISPLAY_INDEX_VIEW);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        QueryArgs qArgs  = new QueryArgs();
        qArgs.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        qArgs.projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // Adds a third placeholder after the two mime type placeholders, so the argument order
        // below must match.
        qArgs.selection = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION + " and bucket_id=?";
        // For bucket id 42 this gives {"audio/mpeg", "audio/x-wav", "42"}.
        qArgs.selectionArgs = new String[] { DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[0],
                DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[1], String.valueOf(getArguments().getLong(ARGS_ID)) };
        StringBuilder sortBy = new StringBuilder();
        sortBy.append(MediaStore.Audio.Media.DISPLAY_NAME);
        sortBy.append(" COLLATE LOCALIZED ASC");
        qArgs.orderBy = sortBy.toString();
        return qArgs;
    }

    @Override
    protected void onInitializeIndexer(Cursor cursor, String column) {
        // Indexes on display name, matching the sort order, so scroller letters line up with the
        // rows.
        super.onInitializeIndexer(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
    }

}

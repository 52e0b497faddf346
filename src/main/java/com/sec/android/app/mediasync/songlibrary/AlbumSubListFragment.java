/*
 * Lists the songs of one album straight from MediaStore, with check boxes. The album id comes from
 * the arguments set by newInstance. Done and the option buttons are inherited from
 * AddSongListFragment, which sends the checked song ids on.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.os.Bundle;
import android.provider.MediaStore;

import com.sec.android.app.mediasync.framework.iLog;

/**
 * Songs of one album, selectable by checkbox and in track order.
 */
public class AlbumSubListFragment extends AddSongListFragment {
    private static final String TAG = AlbumSubListFragment.class.getSimpleName();

    /**
     * The id stored here is read back in onCreateQueryArgs() as the album filter.
     */
    public static AlbumSubListFragment newInstance(boolean fromMainActivity, long id) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);

        AlbumSubListFragment fg = new AlbumSubListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_FROM_MAIN_ACTIVITY, fromMainActivity);
        args.putLong(ARGS_ID, id);
        fg.setArguments(args);
        // The fragment tag is changed before the fragment is returned, just as in the top-level
        // lists.
        fg.changeCommonListFragmentTag(TAG);

        return fg;
    }

    /**
     * Unlike the top-level lists, this keeps the options passed in. It enables check boxes, so
     * getCheckedItemIds has rows to report.
     */
    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        super.onInitializeView(new CommonListAdapter.Builder(mContext)
                .setMainTextColumn("title")
                .setSubTextColumn("artist")
                .setAlbumIdColumn("album_id")
                .setCheckBoxEnabled(true)
                .build(),
                options);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        QueryArgs args = new QueryArgs();

        // MediaStore is queried directly because no grouping is needed. Each row's _id is
        // therefore a song id, which is what the Done action sends.
        args.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        args.projection = new String[] {
                "_id",
                "title",
                "album_id",
                "artist",
        };

        // The two default arguments fill the default selection's placeholders and the album id
        // fills the appended one.
        args.selection = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION + " and "
                + MediaStore.Audio.Media.ALBUM_ID + "=?";
        // The order of this array must follow the placeholders: the two defaults first, then the
        // album. For example, album id 42 binds as the string "42".
        args.selectionArgs = new String[] {
                DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[0],
                DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[1],
                String.valueOf(getArguments().getLong(ARGS_ID))
        };

        // Album order, then title for songs without a track number.
        args.orderBy = "track, "
                + "title COLLATE LOCALIZED ASC";

        return args;
    }
}

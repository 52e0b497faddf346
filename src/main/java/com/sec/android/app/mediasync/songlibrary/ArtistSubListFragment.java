/*
 * Lists the songs of one artist with check boxes. newInstance stores the artist id in the fragment
 * arguments, and onCreateQueryArgs reads it back to add an ARTIST_ID filter to the inherited
 * default MediaStore audio selection. Results are ordered by album, then track, then title.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.os.Bundle;
import android.provider.MediaStore;

import com.sec.android.app.mediasync.framework.iLog;

public class ArtistSubListFragment extends AddSongListFragment {
    private static final String TAG = ArtistSubListFragment.class.getSimpleName();

    /**
     * The arguments bundle is the only link between the caller and the query: the id stored here
     * is read back in onCreateQueryArgs.
     */
    public static ArtistSubListFragment newInstance(boolean fromMainActivity, long id) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);

        ArtistSubListFragment fg = new ArtistSubListFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_main_activity", fromMainActivity);
        args.putLong("id", id);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);

        return fg;
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        // The adapter passed in is ignored and replaced by one whose column names must all appear
        // in the projection built in onCreateQueryArgs.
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

        args.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        args.projection = new String[] {
                "_id",
                "title",
                "album_id",
                "artist",
        };

        args.selection = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION + " and "
                + MediaStore.Audio.Media.ARTIST_ID + "=?";
        // The order must match the placeholders: the two default arguments fill the inherited
        // selection, then the artist id fills the appended "?" (an id of 42 becomes "42").
        args.selectionArgs = new String[] {
                DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[0],
                DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS[1],
                String.valueOf(getArguments().getLong("id"))
        };

        // Sorting by album_id after the album name keeps two albums that share a name from mixing
        // their tracks.
        args.orderBy = "album COLLATE LOCALIZED ASC, "
                + "album_id, "
                + "track, "
                + "title COLLATE LOCALIZED ASC";

        return args;
    }
}

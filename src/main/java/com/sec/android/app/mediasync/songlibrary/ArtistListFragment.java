/*
 * Lists artists through a raw SQL query over audio_meta, grouped by artist_id, in an indexed list.
 * The overrides fix the adapter, the empty text, the count plural and the indexer to artist
 * values, whatever their callers pass. A tap reads artist_id from the tapped row and pushes
 * ArtistSubListFragment onto the back stack, passing on the from-main-activity flag.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

/**
 * One row per artist (artist_id) that holds music. Tapping a row opens ArtistSubListFragment for
 * that artist.
 */
public class ArtistListFragment extends HasSubListFragment {

    private static final String TAG = ArtistListFragment.class.getSimpleName();

    /**
     * The stored flag is passed to ArtistSubListFragment in onItemClick, where it decides what
     * Done does.
     */
    public static ArtistListFragment newInstance(boolean fromMainActivity) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);
        ArtistListFragment fg = new ArtistListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_FROM_MAIN_ACTIVITY, fromMainActivity);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);
        return fg;
    }

    /**
     * The adapter and options passed in are replaced with this artist adapter and
     * DISPLAY_INDEX_VIEW.
     */
    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        // No sub text column, so the row's sub text is hidden.
        super.onInitializeView(new CommonListAdapter.Builder(mContext)
                .setMainTextColumn("artist")
                .setAlbumIdColumn("album_id").build(), Options.DISPLAY_INDEX_VIEW);
    }

    /**
     * The passed text is ignored, and the artist empty message is always used.
     */
    @Override
    protected void onInitalizeEmptyText(TextView emptyTextView, String text) {
        super.onInitalizeEmptyText(emptyTextView, getString(R.string.no_artists));
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Raw SQL in the path of RAW_SQL_URI, as in FolderListFragment: only artists who have a
        // song the default selection lets through are listed. The selection's two placeholders
        // are bound from selectionArgs.
        QueryArgs qArgs = new QueryArgs();
        StringBuilder selectionBuffer = new StringBuilder();
        // artist_id is aliased as _id, so each row's id is the artist id. album_id comes from one
        // song in the group and supplies the row's art.
        selectionBuffer.append("SELECT artist_id AS _id, artist_id, artist, album_id");
        selectionBuffer.append(" FROM audio_meta WHERE ");
        selectionBuffer.append(DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION);
        // Grouping by artist_id gives one row per artist, however many songs and albums that
        // artist has.
        selectionBuffer.append(" GROUP BY artist_id");
        // The order matches the indexer column, artist.
        selectionBuffer.append(" ORDER BY artist COLLATE LOCALIZED");

        // The SQL goes into the path as already encoded, so it reaches the provider unchanged.
        qArgs.uri = RAW_SQL_URI.buildUpon().appendEncodedPath(selectionBuffer.toString()).build();
        qArgs.projection = new String[] {
                "_id",
                "artist_id",
                "artist",
                "album_id"
        };
        // These arguments bind the two placeholders of the default selection embedded in the SQL.
        qArgs.selectionArgs = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS;
        return qArgs;
    }

    /**
     * The passed resource id is ignored, and the artist plural is always used.
     */
    @Override
    protected void onUpdateItemCountView(int cursorCount, int resId) {
        super.onUpdateItemCountView(cursorCount, R.plurals.NNNartist);
    }

    /**
     * The column argument is ignored; the indexer always reads artist, which is also the sort
     * column, so the index sections follow the row order.
     */
    @Override
    protected void onInitializeIndexer(Cursor cursor, String column) {
        super.onInitializeIndexer(cursor, "artist");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's artist_id is read from the cursor by column name.
        Cursor cursor = (Cursor) getListAdapater().getItem(position);
        long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
        Fragment fg = ArtistSubListFragment.newInstance(getArguments().getBoolean(ARGS_FROM_MAIN_ACTIVITY), artistId);
        // This lets the sub list contribute to the options menu.
        fg.setHasOptionsMenu(true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // ListType.ARTIST_SUB gives the tag "4", used as both fragment tag and back stack name.
        String tag = String.valueOf(ListType.ARTIST_SUB);
        // The sub list replaces the artist list in the same container, and the back stack entry
        // makes Back return to the artists.
        ft.replace(R.id.list_fragment, fg, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
}

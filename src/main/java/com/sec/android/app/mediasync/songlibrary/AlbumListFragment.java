/*
 * Lists albums through a raw SQL query over audio_meta, grouped by album_id. The results are bound
 * to a CommonListAdapter with an index view. The overrides fix the empty text, the count plural
 * and the indexer column to album values. A tap pushes AlbumSubListFragment onto the back stack in
 * R.id.list_fragment and carries the from-main-activity flag down to it.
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
 * One row per album (album_id) that holds music. Tapping a row opens AlbumSubListFragment for
 * that album.
 */
public class AlbumListFragment extends HasSubListFragment {

    private static final String TAG = AlbumListFragment.class.getSimpleName();

    /**
     * The stored flag is read again in onItemClick and handed to the sub list, where it decides
     * what Done does.
     */
    public static AlbumListFragment newInstance(boolean fromMainActivity) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);
        AlbumListFragment fg = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_FROM_MAIN_ACTIVITY, fromMainActivity);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);
        return fg;
    }

    /**
     * The adapter and options passed in are replaced: this list always uses its own album adapter
     * and DISPLAY_INDEX_VIEW.
     */
    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        super.onInitializeView(new CommonListAdapter.Builder(mContext)
                .setMainTextColumn("album")
                .setSubTextColumn("artist")
                .setAlbumIdColumn("album_id").build(), Options.DISPLAY_INDEX_VIEW);
    }

    /**
     * The passed text is ignored, and the album-specific empty message is always used.
     */
    @Override
    protected void onInitalizeEmptyText(TextView emptyTextView, String text) {
        super.onInitalizeEmptyText(emptyTextView, getString(R.string.no_albums));
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Raw SQL in the path of RAW_SQL_URI, as in FolderListFragment: only albums that hold a
        // song the default selection lets through are listed. The selection's two placeholders
        // are bound from selectionArgs.
        QueryArgs qArgs = new QueryArgs();
        StringBuilder selectionBuffer = new StringBuilder();
        // album_id is aliased as _id so each row's id is the album id. album_id is also kept under
        // its own name for the art column and for onItemClick.
        selectionBuffer.append("SELECT album_id AS _id, album_id, album, artist");
        selectionBuffer.append(" FROM audio_meta WHERE ");
        selectionBuffer.append(DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION);
        // Grouping collapses every song of an album into one row. In SQLite, the bare artist
        // column of a group comes from one of its rows, so a multi-artist album shows a single
        // artist.
        selectionBuffer.append(" GROUP BY album_id");
        // The order matches the indexer column, album.
        selectionBuffer.append(" ORDER BY album COLLATE LOCALIZED");

        // The SQL is appended as an already-encoded path, so the builder does not re-encode its
        // spaces or quotes.
        qArgs.uri = RAW_SQL_URI.buildUpon().appendEncodedPath(selectionBuffer.toString()).build();
        qArgs.projection = new String[] {
                "_id",
                "album_id",
                "album",
                "artist"
        };
        // The shared default arguments bind the placeholders of
        // DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION, which is embedded in the SQL above.
        qArgs.selectionArgs = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS;
        return qArgs;
    }

    /**
     * The passed resource id is ignored, so the count always uses the album plural.
     */
    @Override
    protected void onUpdateItemCountView(int cursorCount, int resId) {
        super.onUpdateItemCountView(cursorCount, R.plurals.NNNalbum);
    }

    /**
     * The column argument is ignored; the indexer always uses album, which is also the ORDER BY
     * column, so the index letters follow the row order.
     */
    @Override
    protected void onInitializeIndexer(Cursor cursor, String column) {
        super.onInitializeIndexer(cursor, "album");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the cursor moved to the tapped row, and album_id is read from it by
        // column name.
        Cursor cursor = (Cursor) getListAdapater().getItem(position);
        long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        Fragment fg = AlbumSubListFragment.newInstance(getArguments().getBoolean(ARGS_FROM_MAIN_ACTIVITY), albumId);
        // With this set, the sub list adds its own entries to the options menu.
        fg.setHasOptionsMenu(true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // ListType.ALBUM_SUB gives the tag "2", used as both fragment tag and back stack name.
        String tag = String.valueOf(ListType.ALBUM_SUB);
        // The sub list replaces the album list in the same container. Because of the back stack
        // entry, Back restores the album list.
        ft.replace(R.id.list_fragment, fg, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
}

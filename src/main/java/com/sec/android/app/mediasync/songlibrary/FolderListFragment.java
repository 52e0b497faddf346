/*
 * Lists one row per media folder, grouped by bucket_id, through a raw SQL query on the media
 * provider, with an index scroller on the folder name. Tapping a row replaces this fragment with a
 * FolderSubListFragment for that bucket and adds it to the back stack.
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

public class FolderListFragment extends HasSubListFragment {

    private static final String TAG = FolderListFragment.class.getSimpleName();

    /**
     * Stores whether the screen was opened from the main activity, for the action bar setup and
     * the sub list.
     */
    public static FolderListFragment newInstance(boolean fromMainActivity) {
        iLog.d(TAG, "newInstance() - fromMainActivity: " + fromMainActivity);
        FolderListFragment fg = new FolderListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_FROM_MAIN_ACTIVITY, fromMainActivity);
        fg.setArguments(args);
        fg.changeCommonListFragmentTag(TAG);
        return fg;
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        // Ignores the passed adapter and options; it always supplies a folder adapter keyed on
        // folder name and path, and turns on the index scroller.
        super.onInitializeView(new FolderListAdapter.Builder(mContext)
                .setMainTextColumn("bucket_display_name")
                .setSubTextColumn("_data")
                .setAlbumIdColumn("album_id").build(), Options.DISPLAY_INDEX_VIEW);
    }

    @Override
    protected void onInitalizeEmptyText(TextView emptyTextView, String text) {
       // Ignores the given text and always shows the no-folders message.
       super.onInitalizeEmptyText(emptyTextView, getString(R.string.no_folders));
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // The whole statement travels in the URI, so selection and orderBy stay null and mOrderBy
        // becomes null.
        QueryArgs qArgs = new QueryArgs();
        StringBuilder selectionBuffer = new StringBuilder();
        selectionBuffer.append("SELECT ");
        selectionBuffer.append("*");
        selectionBuffer.append(" FROM ");
        // With SQLite's min() aggregate in a grouped query, the bare columns come from the row
        // whose display name sorts first, so each folder is represented by one of its songs.
        selectionBuffer.append("   (SELECT _id, "
                + "bucket_id"
                + ", " + "bucket_display_name"
                + ", " + "album_id"
                + ", " + "_data"
                + ", " + "min(" + "_display_name"
                + " COLLATE " + "LOCALIZED"
                + ") as dummy ");
        selectionBuffer.append("    FROM " + "audio_meta" + " WHERE ");
        // Its two placeholders are filled from selectionArgs below, even though the SQL travels in
        // the URI.
        selectionBuffer.append(DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION);
        selectionBuffer.append("    GROUP BY "
    + "bucket_id"
    + " ORDER BY " + "_display_name"
                + " COLLATE " + "LOCALIZED" + " ) ");

        // The outer query sorts the folders by name; the inner ORDER BY has no effect on this
        // final order.
        selectionBuffer.append(" ORDER BY ");
        selectionBuffer.append("bucket_display_name"
                + " COLLATE " + "LOCALIZED");

        qArgs.uri = RAW_SQL_URI.buildUpon().appendEncodedPath(selectionBuffer.toString()).build();

        qArgs.projection = new String[] {
                "_id",
                "album_id",
                "bucket_display_name",
                "bucket_id",
                "_data"
        };
        qArgs.selectionArgs = DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS;
        return qArgs;
    }

    @Override
    protected void onUpdateItemCountView(int cursorCount, int resId) {
        // Swaps in the folder plural so the count reads as folders rather than songs.
        super.onUpdateItemCountView(cursorCount, R.plurals.NNNfolder);
    }

    @Override
    protected void onInitializeIndexer(Cursor cursor, String column) {
        // Indexes on folder name, the column the outer query sorts by.
        super.onInitializeIndexer(cursor, "bucket_display_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is the cursor moved to the tapped row, so bucket_id is read from that
        // row.
        Cursor cursor = (Cursor) getListAdapater().getItem(position);
        long folderId = cursor.getLong(cursor
                .getColumnIndex("bucket_id"));
        Fragment fg = FolderSubListFragment.newInstance(getArguments().getBoolean(ARGS_FROM_MAIN_ACTIVITY), folderId);
        fg.setHasOptionsMenu(true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Used as both the fragment tag and the back stack entry name, so Back returns to this
        // list.
        String tag = String.valueOf(ListType.FOLDER_SUB);
        ft.replace(R.id.list_fragment, fg, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
}

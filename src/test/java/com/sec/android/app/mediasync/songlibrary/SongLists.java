/*
 * Two helpers the song library tests share: one taps a list row and one reads the shared
 * playlist's titles straight from the app's content provider.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.database.Cursor;

import com.sec.android.app.mediasync.provider.MlsContents;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the song library tests share: a tap on a list row and the shared playlist's titles. */
final class SongLists {
    static void clickRow(CommonListFragment list, int position) {
        // Passes the row's own view and item id, as a real tap does; a position past the laid-out
        // children gives a null view.
        list.mListView.performItemClick(list.mListView.getChildAt(position), position,
                list.mListView.getItemIdAtPosition(position));
    }

    static List<String> playlistTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MlsContents.Playlist.CONTENT_URI, new String[] { "title" }, null, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }
}

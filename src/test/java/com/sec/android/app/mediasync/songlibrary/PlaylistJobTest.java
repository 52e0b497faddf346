/*
 * Covers the shared playlist screen. setUp adds three mp3 songs, launches the sender with all
 * three as its playlist, taps the list button on the screen that opens, and keeps the playlist
 * fragment tagged 7. One test taps the same row twice and checks the current song and player state
 * after each tap. The other enters the multi-select mode from the second menu item, checks two
 * rows and removes them, then checks the toast, the remaining title, and that play moved to the
 * song that is left.
 */
package com.sec.android.app.mediasync.songlibrary;

import static com.sec.android.app.mediasync.songlibrary.SongLists.clickRow;
import static com.sec.android.app.mediasync.songlibrary.SongLists.playlistTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.ServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shared playlist screen plays a tapped song and removes own songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobTest {
    private Activity mScreen;
    private PlaylistFragment mList;

    @Before
    public void setUp() {
        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<>();
        songs.add(Host.addSong("Alpha", "Ann", "A", "/sdcard/Music/alpha.mp3", 180000, "audio/mpeg"));
        songs.add(Host.addSong("Beta", "Bob", "B", "/sdcard/Music/beta.mp3", 200000, "audio/mpeg"));
        songs.add(Host.addSong("Gamma", "Gil", "G", "/sdcard/Music/gamma.mp3", 150000, "audio/mpeg"));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", songs));
        Host.run(Duration.ofSeconds(2)).findViewById(R.id.controller_button_list).performClick();
        mScreen = Host.run(Duration.ofSeconds(1));
        mList = (PlaylistFragment) mScreen.getFragmentManager().findFragmentByTag("7");
    }

    @Test
    public void tappingASongPlaysItAndTappingItAgainPausesIt() {
        assertEquals(3, mList.getCount());
        // Row 0 must carry this device's label from R.string.mine in its device column.
        assertEquals(mScreen.getString(R.string.mine),
                ((TextView) mList.mListView.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        clickRow(mList, 1);
        Host.run(Duration.ofMillis(500));
        // The service's current song id must equal the tapped row's item id, so the list's ids are
        // the ids the service plays by.
        assertEquals(mList.mListView.getItemIdAtPosition(1), ServiceUtils.getCurrentSongId());
        assertEquals(1, ServiceUtils.getMediaSyncPlayerState());
        assertEquals(View.VISIBLE,
                mList.mListView.getChildAt(1).findViewById(R.id.play_pause_button).getVisibility());

        clickRow(mList, 1);
        Host.run(Duration.ofMillis(500));
        // Tapping the same row again must move the state from 1 to 2.
        assertEquals(2, ServiceUtils.getMediaSyncPlayerState());
    }

    @Test
    public void removesCheckedOwnSongsAndOpensTheNextWhenTheCurrentOneGoes() {
        // Before any tap, the first song is already current with state 1.
        assertEquals(mList.mListView.getItemIdAtPosition(0), ServiceUtils.getCurrentSongId());
        assertEquals(1, ServiceUtils.getMediaSyncPlayerState());
        long last = mList.mListView.getItemIdAtPosition(2);
        // After the second menu item, mActionMode is set and the row clicks below check rows
        // instead of playing them.
        shadowOf(mScreen).getOptionsMenu().performIdentifierAction(R.id.second_option, 0);
        clickRow(mList, 0);
        clickRow(mList, 1);
        Host.run(Duration.ofMillis(200));
        mList.mActionMode.getMenu().performIdentifierAction(R.id.first_option, 0);
        Host.run(Duration.ofSeconds(1));

        assertNull(mList.mActionMode);
        // The plural text for quantity 2, with 2 as its format argument.
        assertEquals(mScreen.getResources().getQuantityString(R.plurals.NNNsong_have_been_removed, 2, 2),
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Gamma"), playlistTitles());
        assertEquals(1, mList.getCount());
        // Rows 0 and 1, including the current song, are gone, so Gamma (old position 2) becomes
        // current and the state must drop to 0.
        assertEquals(last, ServiceUtils.getCurrentSongId());
        assertEquals(0, ServiceUtils.getMediaSyncPlayerState());
    }
}

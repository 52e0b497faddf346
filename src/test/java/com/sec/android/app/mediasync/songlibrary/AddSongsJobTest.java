/*
 * Exercises the song library. setUp resets the host and adds four songs, of which only Alpha and
 * Beta are expected in the lists. The first two tests start the sender with no playlist, which
 * opens SongLibraryActivity; checking rows enables the first menu item, and pressing it moves on
 * to MainActivity with the checked songs in the shared playlist, read through SongLists. The third
 * test starts with Alpha already shared and adds Beta from the playlist screen. The last refuses
 * the microphone permission, checks that the library closes, and then checks that the next start
 * lists the refused permission with a way to the app's settings.
 */
package com.sec.android.app.mediasync.songlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.sec.android.app.mediasync.songlibrary.SongLists.clickRow;
import static com.sec.android.app.mediasync.songlibrary.SongLists.playlistTitles;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.MainActivity;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.ServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Songs picked in the song library go into the shared playlist; the library needs its permissions. */
@RunWith(RobolectricTestRunner.class)
public class AddSongsJobTest {
    /**
     * Alpha's media URI, used as the starting playlist in addsCheckedSongsToARunningShare.
     */
    private Uri mAlpha;

    @Before
    public void setUp() {
        Host.setUp();
        mAlpha = Host.addSong("Alpha", "Ann", "A", "/sdcard/Music/alpha.mp3", 180000, "audio/mpeg");
        Host.addSong("Beta", "Bob", "B", "/sdcard/Music/beta.wav", 200000, "audio/x-wav");
        // Left out of the lists: not mp3 or wav, and of zero length.
        Host.addSong("Gamma", "Gil", "G", "/sdcard/Music/gamma.ogg", 150000, "audio/ogg");
        Host.addSong("Delta", "Dan", "D", "/sdcard/Music/delta.mp3", 0, "audio/mpeg");
    }

    @Test
    public void senderWithoutPlaylistPicksSongsAndStartsTheShare() {
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", null));
        Activity library = Host.run(Duration.ofSeconds(2));
        assertTrue(library instanceof SongLibraryActivity);
        // The fragment tagged 0 is the songs tab; it must count 2 of the 4 songs added in setUp.
        SongListFragment songs = (SongListFragment) library.getFragmentManager().findFragmentByTag("0");
        assertEquals(2, songs.getCount());
        Menu menu = shadowOf(library).getOptionsMenu();
        assertFalse(menu.findItem(R.id.first_option).isEnabled());

        // Row 1 is Beta, as the playlist check below shows, so Alpha is listed first.
        clickRow(songs, 1);
        Host.run(Duration.ofMillis(200));
        assertTrue(menu.findItem(R.id.first_option).isEnabled());
        menu.performIdentifierAction(R.id.first_option, 0);

        assertTrue(Host.run(Duration.ofSeconds(2)) instanceof MainActivity);
        assertEquals(0, ServiceUtils.getCurrentDeviceType());
        assertEquals(List.of("Beta"), playlistTitles());
    }

    @Test
    public void songsOfAnAlbumPickedOnTheAlbumsTabStartTheShare() {
        // A second song on album A makes that album hold two rows, while the album list still
        // counts 2 (A and B).
        Host.addSong("Alpha Two", "Ann", "A", "/sdcard/Music/alpha2.mp3", 190000, "audio/mpeg");
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", null));
        Activity library = Host.run(Duration.ofSeconds(2));
        // Tab 1 is the albums tab; its fragment is tagged 1, and the album opened from it is
        // tagged 2.
        library.getActionBar().selectTab(library.getActionBar().getTabAt(1));
        Host.run(Duration.ofMillis(500));
        CommonListFragment albums = (CommonListFragment) library.getFragmentManager().findFragmentByTag("1");
        assertEquals(2, albums.getCount());

        // Row 0 is album A, the one holding Alpha and Alpha Two.
        clickRow(albums, 0);
        Host.run(Duration.ofMillis(500));
        CommonListFragment album = (CommonListFragment) library.getFragmentManager().findFragmentByTag("2");
        assertEquals(2, album.getCount());
        clickRow(album, 0);
        clickRow(album, 1);
        Host.run(Duration.ofMillis(200));
        shadowOf(library).getOptionsMenu().performIdentifierAction(R.id.first_option, 0);

        assertTrue(Host.run(Duration.ofSeconds(2)) instanceof MainActivity);
        // Both songs of the album in playlist _id order, which is the order playlistTitles reads
        // them.
        assertEquals(List.of("Alpha", "Alpha Two"), playlistTitles());
    }

    @Test
    public void addsCheckedSongsToARunningShare() {
        ArrayList<Uri> list = new ArrayList<>(List.of(mAlpha));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", list));
        Activity main = Host.run(Duration.ofSeconds(2));
        // From MainActivity the list button opens the playlist screen, whose first menu item opens
        // the library again.
        main.findViewById(R.id.controller_button_list).performClick();
        Activity playlist = Host.run(Duration.ofSeconds(1));
        shadowOf(playlist).getOptionsMenu().performIdentifierAction(R.id.first_option, 0);
        Activity library = Host.run(Duration.ofSeconds(1));
        // Row 1 is Beta, since Alpha sorts first in the songs list.
        clickRow((SongListFragment) library.getFragmentManager().findFragmentByTag("0"), 1);
        Host.run(Duration.ofMillis(200));
        shadowOf(library).getOptionsMenu().performIdentifierAction(R.id.first_option, 0);

        // Finishing the library must return to the same playlist activity rather than start a new
        // one, and its list must now count both songs.
        assertSame(playlist, Host.run(Duration.ofSeconds(1)));
        assertEquals(List.of("Alpha", "Beta"), playlistTitles());
        assertEquals(2, ((CommonListFragment) playlist.getFragmentManager().findFragmentByTag("7")).getCount());
    }

    @Test
    public void aPermissionRefusedForGoodIsListedAndSettingsOpensThisAppsDetails() {
        // Only RECORD_AUDIO is denied; Host.setUp granted the others, so the request below names
        // it alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", null));
        Activity library = Host.run(Duration.ofSeconds(2));
        // The permission request intent names no activity of this app, so Host.run records it
        // among otherScreens instead of launching it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.otherScreens().get(0).getAction());

        // the user refuses and is not to be asked again: the song library closes
        ShadowActivity.PermissionsRequest request = shadowOf(library).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Answering with the request's own code and names makes the activity take this as the
        // reply to that request.
        library.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Host.run(Duration.ofSeconds(1));
        assertTrue(library.isFinishing());

        // the next start lists the refused permission instead of asking again
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", null));
        // A fresh launch of the library must show the dialog instead of a new request, so the
        // refusal has to outlive the finished activity.
        library = Host.run(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.request_permission_dialog_content), shadowOf(dialog).getMessage());
        ViewGroup list = dialog.findViewById(R.id.dialog_permission_manage);
        assertEquals(1, list.getChildCount());
        // the system here gives the permission no label, so its name is shown
        assertEquals(Manifest.permission.RECORD_AUDIO,
                ((TextView) list.getChildAt(0).findViewById(R.id.permission_name)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofMillis(200));
        // The last entry is taken because the earlier permission request intent is still first in
        // the list.
        Intent details = Host.otherScreens().get(Host.otherScreens().size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data must point at this package, so the settings screen opens on this app's details.
        assertEquals("package:" + library.getPackageName(), details.getDataString());
    }
}

/*
 * Covers the user's quit and the share ending because the master is gone. quitDialog runs the main
 * looper and fetches the AlertDialog of the QuitDialogFragment. query and count read the app's
 * provider. share adds one 185 s song and launches a sender. The first test quits through back and
 * the positive button, checks the native side, tables and running flag, then shares again in the
 * same process. The second joins as a receiver and expires the master's heartbeat.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.QuitDialogFragment;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.ServiceUtils;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

/** The user's quit and the forced ends of the share. */
@RunWith(RobolectricTestRunner.class)
public class QuitJobTest {

    private static AlertDialog quitDialog(Activity a) {
        // Idling first lets the queued fragment transaction commit, so findFragmentByTag finds the
        // dialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((QuitDialogFragment) a.getFragmentManager()
                .findFragmentByTag(QuitDialogFragment.TAG)).getDialog();
    }

    private static Cursor query(Uri uri) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
    }

    private static int count(Uri uri) {
        // The cursor is closed by try-with-resources. count is used only on tables that return a
        // cursor.
        try (Cursor c = query(uri)) {
            return c.getCount();
        }
    }

    private static Activity share(String title) {
        ArrayList<Uri> songs = new ArrayList<>();
        songs.add(Host.addSong(title, "Ann", "One", "/sdcard/Music/" + title + ".mp3", 185000, "audio/mpeg"));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Host", "1", songs));
        return Host.run(Duration.ofSeconds(2));
    }

    @Test
    public void usersQuitEndsTheShareAndStopsTheServiceAndANewStartSharesAgain() {
        Host.setUp();
        Uri running = MlsContents.getMlsServiceRunningContentUri();
        // The running Uri gives a null cursor while no share is running and a cursor once one
        // starts, which is what the asserts here and after the quit check.
        assertNull(query(running));
        Activity main = share("Alpha");
        assertNotNull(query(running));
        // Back opens the quit dialog instead of closing the screen straight away.
        main.onBackPressed();
        AlertDialog dialog = quitDialog(main);
        assertEquals(main.getString(R.string.music_sharing_will_be_stopped), shadowOf(dialog).getMessage());
        // The user's own quit offers a cancel button. The master-lost dialog in the second test
        // does not.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofMillis(200));
        assertTrue(main.isFinishing());
        // The state is read from the shadow behind the live native manager.
        assertEquals(ShadowMusicShareNativeMgr.STOPPED,
                ((ShadowMusicShareNativeMgr) Shadow.extract(ShadowMusicShareNativeMgr.getLive())).getState());
        // Quitting empties both the playlist and device tables and clears the running flag.
        assertEquals(0, count(MlsContents.Playlist.CONTENT_URI));
        assertEquals(0, count(MlsContents.Device.CONTENT_URI));
        assertNull(query(running));

        // the host starts the share again in the same process
        assertTrue(share("Beta") instanceof MainActivity);
        // The second share plays its own song, "Beta", in state 1, so nothing from the first share
        // is left over.
        assertEquals("Beta", ServiceUtils.getCurrentSongTitle());
        assertEquals(1, ServiceUtils.getMediaSyncPlayerState());
    }

    @Test
    public void theMasterDyingShowsMusicHasStopped() {
        Host.setUp();
        // A receiver launch with no songs of its own.
        Host.launch(Host.groupIntent(Host.ACTION_RECEIVER, "Guest", "1", null));
        Activity main = Host.run(Duration.ofSeconds(1));
        assertTrue(main instanceof MainActivity);

        // No host run follows the expiry; quitDialog idles the main looper itself before looking
        // up the dialog.
        ShadowMusicShareNativeMgr.getLive().NotifyHeartBeatExpireMaster();
        AlertDialog dialog = quitDialog(main);
        assertEquals(main.getString(R.string.music_has_stopped), shadowOf(dialog).getMessage());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }
}

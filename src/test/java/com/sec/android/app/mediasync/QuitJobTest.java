package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.QuitDialogFragment;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Issue 17: the user's quit and the forced ends of the share. */
@RunWith(RobolectricTestRunner.class)
public class QuitJobTest {

    private static AlertDialog quitDialog(Activity a) {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((QuitDialogFragment) a.getFragmentManager()
                .findFragmentByTag(QuitDialogFragment.TAG)).getDialog();
    }

    @Test
    public void usersQuitEndsTheShareAndStopsTheService() {
        SenderJobTest.launchSender();
        Activity main = Host.run(Duration.ofSeconds(2));
        main.onBackPressed();
        AlertDialog dialog = quitDialog(main);
        assertEquals(main.getString(R.string.music_sharing_will_be_stopped), shadowOf(dialog).getMessage());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofMillis(200));
        assertTrue(main.isFinishing());
        assertEquals(ShadowMusicShareNativeMgr.STOPPED,
                ((ShadowMusicShareNativeMgr) Shadow.extract(ShadowMusicShareNativeMgr.getLive())).getState());
        try (Cursor c = main.getContentResolver().query(MlsContents.Playlist.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertNull(main.getContentResolver().query(MlsContents.getMlsServiceRunningContentUri(), null, null, null, null));
    }

    @Test
    public void theMasterDyingShowsMusicHasStopped() {
        Host.setUp();
        Host.launch(Host.groupIntent(Host.ACTION_RECEIVER, "Guest", "1", null));
        Activity main = Host.run(Duration.ofSeconds(1));
        assertTrue(main instanceof MainActivity);

        ShadowMusicShareNativeMgr.getLive().NotifyHeartBeatExpireMaster();
        AlertDialog dialog = quitDialog(main);
        assertEquals(main.getString(R.string.music_has_stopped), shadowOf(dialog).getMessage());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }
}

/*
 * Starts a share as the sender and checks what it sets up. launchSender adds two songs and sends
 * the host's sender intent, and the tests then run the host until MainActivity is in front. The
 * first test checks the device type, the song count, the DJ page, the device tables, and the
 * switch between the setting and DJ pages. The second test feeds results back from the system's
 * permission screen and counts how many request screens get opened.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Checkable;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;

/** The sender starts the share with the host's playlist and moves between its pages. */
@RunWith(RobolectricTestRunner.class)
public class SenderJobTest {

    /** Sends ProcessIntentActivity the host's sender intent with two songs of the media library. */
    public static void launchSender() {
        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<>();
        songs.add(Host.addSong("Alpha", "Ann", "One", "/sdcard/Music/alpha.mp3", 185000, "audio/mpeg"));
        songs.add(Host.addSong("Beta", "Bob", "Two", "/sdcard/Music/beta.mp3", 200000, "audio/mpeg"));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Host", "1", songs));
    }

    @Test
    public void senderWithPlaylistShowsDjPageAndSwitchesToSettingPage() {
        launchSender();
        // The progress dialog is already shown at launch, before any run.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Activity top = Host.run(Duration.ofSeconds(3));

        assertTrue(top instanceof MainActivity);
        // Device type 0 here is the sender's, matching the 0 read from its own row below.
        assertEquals(0, ServiceUtils.getCurrentDeviceType());
        assertEquals(2, ServiceUtils.getSongCount());
        assertEquals("Alpha", text(top, R.id.dj_song_info_title));
        assertEquals(top.getString(R.string.stereo_speaker) + " 1", text(top, R.id.dj_song_info_speaker_name));
        // this device's own row, and its row in the group as the master
        assertEquals("Host", DeviceUtils.getMyName(top));
        try (Cursor devices = top.getContentResolver().query(MlsContents.Device.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, devices.getCount());
        }
        // Looks up this device's row by its "guid" column, using its own guid.
        long myId = DeviceUtils.getDeviceId("guid", DeviceUtils.getMyGuid(top), top);
        assertEquals(0, DeviceUtils.getDeviceInfo(myId, top).deviceType);

        ViewPager pager = top.findViewById(R.id.view_pager);
        Checkable sw = top.findViewById(R.id.custom_actionbar_switch);
        assertEquals(MainActivity.Page.DJ, pager.getCurrentItem());

        top.findViewById(R.id.custom_actionbar_setting).performClick();
        // Only the queued main-thread work is run here; no time passes.
        ShadowLooper.idleMainLooper();
        // The action bar switch is checked while the setting page is shown.
        assertTrue(sw.isChecked());
        assertEquals(MainActivity.Page.SETTING, pager.getCurrentItem());
        assertTrue(text(top, R.id.setting_text_title).startsWith("Alpha"));
        // 185000 ms is 3 min 5 s, shown as "03:05".
        assertEquals("03:05", text(top, R.id.controller_text_duration));

        top.findViewById(R.id.custom_actionbar_djmode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.Page.DJ, pager.getCurrentItem());
    }

    /** The microphone is refused: an interrupted request is made again, a refused one is not. */
    @Test
    public void aRefusedPermissionIsNotRequestedAgainOnResume() {
        launchSender();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone is denied with a rationale allowed, so the first start opens one request
        // screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Activity main = Host.run(Duration.ofSeconds(3));
        assertEquals(1, Host.otherScreens().size());

        // A null result stands for an interrupted request, and resuming opens a second request
        // screen.
        returnFromTheSystemScreen(main, null);
        assertEquals(2, Host.otherScreens().size());

        // An explicit PERMISSION_DENIED result for RECORD_AUDIO is a refusal, so resuming opens no
        // further screen and the count stays at 2.
        returnFromTheSystemScreen(main, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        assertEquals(2, Host.otherScreens().size());
    }

    /** The system's permission screen closes with the given result (none when it was interrupted). */
    private static void returnFromTheSystemScreen(Activity a, Intent result) {
        // Pause, deliver the result to the latest screen opened, then resume. This matches the
        // lifecycle around a returning screen, so the resume check sees the result.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        shadowOf(a).receiveResult(Host.otherScreens().get(Host.otherScreens().size() - 1), Activity.RESULT_OK, result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        Host.run(Duration.ofMillis(200));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

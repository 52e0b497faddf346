/*
 * Receiver-side tests. join launches the receiver intent as "Phone B", and dj returns the
 * DjFragment that is still attached. The first test checks the receiver's reduced action bar and
 * menu, and the songs it sends when it connects. It then checks how master events set its speaker,
 * title and style. The second test hands the master role to this device and back again. It checks
 * that the switch and menu follow each change and that the style chooser closes.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.util.ByteArrayUtils;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.framework.mediasync.MusicShareReceiverControl;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;
import com.sec.android.framework.mediasync.ShadowMusicShareReceiverControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReceiverJobTest {

    /**
     * playList may be null, as in followsAChangeOfRole, when the receiver brings no songs.
     */
    private MainActivity join(ArrayList<Uri> playList) {
        Host.launch(Host.groupIntent(Host.ACTION_RECEIVER, "Phone B", "1", playList));
        return (MainActivity) Host.run(Duration.ofSeconds(1));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static DjFragment dj(Activity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // Only an added fragment counts, so a DjFragment that has been removed but is still
            // listed is skipped.
            if (f instanceof DjFragment && f.isAdded()) {
                return (DjFragment) f;
            }
        }
        return null;
    }

    @Test
    public void joinsAndShowsTheMastersSongSpeakerTypeAndStyle() {
        Host.setUp();
        ArrayList<Uri> mine = new ArrayList<Uri>();
        mine.add(Host.addSong("Mine", "A", "B", "/sdcard/Music/mine.mp3", 3000, "audio/mpeg"));
        MainActivity main = join(mine);
        // As a receiver, the action bar switch is hidden and only second_option is offered in the
        // menu.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.custom_switch_layout).getVisibility());
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.second_option).isVisible());
        assertFalse(menu.findItem(R.id.first_option).isVisible());
        assertFalse(menu.findItem(R.id.third_option).isVisible());

        // the master takes this device in; its own songs go to the master
        ShadowMusicShareNativeMgr.getLive().NotifySlaveConnected();
        Host.run(Duration.ofMillis(200));
        ShadowMusicShareNativeMgr net = Shadow.extract(ShadowMusicShareNativeMgr.getLive());
        // The shadow keeps the bytes sent under "addMusicList", and convertToObject turns them
        // back into the SongInfo array.
        SongInfo[] sent = (SongInfo[]) ByteArrayUtils.convertToObject((byte[]) net.getSent("addMusicList"));
        assertEquals("Mine", sent[0].title);

        // the master gives this device the left speaker (number 2), plays a song, picks the wave style
        MusicShareReceiverControl master = ShadowMusicShareReceiverControl.getLive();
        ((ShadowMusicShareReceiverControl) Shadow.extract(master)).setContentTitle("7_Song A");
        master.NotifyFromNative(MusicShareReceiverControl.RECEIVER_DEVICE_TYPE_CHANGED, 1, 2);
        master.NotifyFromNative(MusicShareReceiverControl.CON_PLAY, 0, 0);
        Host.run(Duration.ofMillis(200));
        assertEquals(main.getString(R.string.device_selected_as_the_left), ShadowToast.getTextOfLatestToast());
        // The title arrives as "7_Song A", and the part up to the underscore is dropped, leaving
        // "Song A". "Live_Mix" below keeps its underscore.
        assertEquals("Song A", text(main, R.id.dj_song_info_title));
        assertEquals(main.getString(R.string.left_speaker) + " 2", text(main, R.id.dj_song_info_speaker_name));

        // a title the master sends without a song id is shown as it is
        ((ShadowMusicShareReceiverControl) Shadow.extract(master)).setContentTitle("Live_Mix");
        master.NotifyFromNative(MusicShareReceiverControl.CON_PLAY, 0, 0);
        Host.run(Duration.ofMillis(200));
        assertEquals("Live_Mix", text(main, R.id.dj_song_info_title));

        // The test then expects speaker style 2 both in CommonUtils and on the DjFragment, so the
        // stored setting and the screen have to agree.
        master.NotifyFromNative(1004, 2, 0);
        Host.run(Duration.ofMillis(200));
        assertEquals(2, CommonUtils.getSpeakerStyle(main));
        assertEquals(2, dj(main).getSpeakerStyle());
    }

    private static void handOverTo(MainActivity main) {
        ByteArrayUtils.MasterInfo info = new ByteArrayUtils.MasterInfo();
        // The device list comes from this app's own tables. Its first row gets deviceType 0, the
        // value SenderJobTest reads for the master's own row.
        info.deviceInfoList = DeviceUtils.getDeviceInfoAll(main);
        info.deviceInfoList[0].deviceType = 0;
        ShadowMusicShareNativeMgr.getLive().NotifyChangeMaster(ByteArrayUtils.convertToByteArray(info));
        // The 500 ms run lets the role change reach the screen.
        Host.run(Duration.ofMillis(500));
    }

    @Test
    public void followsAChangeOfRole() {
        Host.setUp();
        MainActivity main = join(null);

        // the master hands the share over to this device
        handOverTo(main);
        // As master, the switch shows and first_option appears in the menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_switch_layout).getVisibility());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.first_option).isVisible());

        // another device becomes master while the main screen is in front: this one is a receiver again
        ShadowMusicShareNativeMgr.getLive().NotifyMasterChanged(null);
        // After the change, the same MainActivity is still in front, so becoming a receiver
        // updates the screen in place.
        assertEquals(main, Host.run(Duration.ofMillis(500)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.custom_switch_layout).getVisibility());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.first_option).isVisible());

        // master again, with the speaker style chooser open: the next change of master closes it
        handOverTo(main);
        // first_option opens the speaker style chooser, which Host.run then reports as the screen
        // in front.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(main).getOptionsMenu().findItem(R.id.first_option));
        Activity style = Host.run(Duration.ofMillis(500));
        assertTrue(style instanceof SpeakerStyleChooseActivity);
        ShadowMusicShareNativeMgr.getLive().NotifyMasterChanged(null);
        assertEquals(main, Host.run(Duration.ofMillis(500)));
        // The change of master finishes the chooser and returns to MainActivity, now with the
        // switch hidden.
        assertTrue(style.isFinishing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.custom_switch_layout).getVisibility());
    }
}

/*
 * Checks the volume dialog of a master with one member. openVolume starts the group as master,
 * joins one member, then opens the setting page and its volume button, giving each step host time.
 * Each bar in the dialog is found by its view tag: -1 for the bar that sets every device, and a
 * device id for one device's bar. drag replays the listener calls that a real drag makes. Results
 * are read back from MlsAudioManager and from each device's stored volume, looked up by address
 * through DeviceUtils. closesByItself waits four seconds and expects the dialog fragment to be
 * gone.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.VolumeDialogFragment;
import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VolumeJobTest {
    /**
     * Being a long, this boxes to Long -1 in findViewWithTag, which compares with equals, so it
     * only matches a bar whose tag is a Long, not an Integer.
     */
    private static final long MASTER_BAR = -1;

    /** A master (Phone A) with one member (Phone B), its volume dialog opened from the setting page. */
    private static MainActivity openVolume() {
        MainActivity main = Group.startAsMaster();
        Group.join("Phone B", "127.0.0.3");
        main.findViewById(R.id.custom_actionbar_setting).performClick();
        Host.run(Duration.ofMillis(200));
        main.findViewById(R.id.setting_button_volume).performClick();
        Host.run(Duration.ofMillis(300));
        return main;
    }

    private static View dialogView(MainActivity main) {
        DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag(VolumeDialogFragment.TAG);
        // Null once the fragment has been removed, which is what closesByItself checks for.
        return f == null ? null : f.getView();
    }

    /** The user drags the bar to the volume and lets go. */
    private static void drag(SeekBar bar, int volume) {
        // The calls follow the order of a real touch (start, progress change with fromUser true,
        // stop), so the dialog sees the same sequence as on a device.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(volume);
        l.onProgressChanged(bar, volume, true);
        l.onStopTrackingTouch(bar);
        // 100 ms of host time lets anything the listener queued run before the caller checks.
        Host.run(Duration.ofMillis(100));
    }

    private static int volume(MainActivity main, String ip) {
        return DeviceUtils.getDeviceInfo(DeviceUtils.getDeviceId("ip", ip, main), main).volume;
    }

    private static void closesByItself(MainActivity main) {
        Host.run(Duration.ofSeconds(4));
        assertNull(dialogView(main));
    }

    @Test
    public void theMasterBarSetsAllDevices() {
        MainActivity main = openVolume();
        drag((SeekBar) dialogView(main).findViewWithTag(MASTER_BAR), 4);
        // Dragging the master bar to 4 must reach this device's audio, both stored volumes, and
        // the member's own bar.
        assertEquals(4, MlsAudioManager.getInstance(main).getVolume());
        assertEquals(4, volume(main, DeviceUtils.getMyIp(main)));
        assertEquals(4, volume(main, "127.0.0.3"));
        long member = DeviceUtils.getDeviceId("ip", "127.0.0.3", main);
        assertEquals(4, ((SeekBar) dialogView(main).findViewWithTag(member)).getProgress());

        // the dialog closes by itself; a volume key steps this device's volume and opens it again
        closesByItself(main);
        // One volume-up key takes this device's bar from 4 to 5, so the key raises this device by
        // one step and reopens the dialog.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.run(Duration.ofMillis(300));
        long mine = DeviceUtils.getDeviceId("ip", DeviceUtils.getMyIp(main), main);
        assertEquals(5, ((SeekBar) dialogView(main).findViewWithTag(mine)).getProgress());
        closesByItself(main);
    }

    @Test
    public void anUnknownAudioPathIsNeitherEarjackNorHeadset() {
        MlsAudioManager audio = MlsAudioManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(audio.isAudioPathEarjack());
        assertFalse(audio.isAudioPathBTHeadset());
    }

    @Test
    public void aMembersBarSetsThatOne() {
        MainActivity main = openVolume();
        // This device's volume is saved first, to show that a member's bar leaves it unchanged.
        int mine = volume(main, DeviceUtils.getMyIp(main));
        long member = DeviceUtils.getDeviceId("ip", "127.0.0.3", main);
        drag((SeekBar) dialogView(main).findViewWithTag(member), 3);
        assertEquals(3, volume(main, "127.0.0.3"));
        assertEquals(mine, volume(main, DeviceUtils.getMyIp(main)));

        // the member turns its own volume up: its bar follows
        ShadowMusicShareNativeMgr.getLive().NotifyReceiverVolumeChanged(1, "127.0.0.3", "mac 127.0.0.3",
                "guid Phone B", "Phone B", 9);
        Host.run(Duration.ofMillis(300));
        assertEquals(9, ((SeekBar) dialogView(main).findViewWithTag(member)).getProgress());
        closesByItself(main);
    }
}

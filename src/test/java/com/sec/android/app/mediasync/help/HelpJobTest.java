/*
 * Walks the help tutorial under Robolectric. setUp turns on the NFC feature, resets the host and
 * launches the help action, expecting HelpListActivity on top. Each step of the tutorial shows a
 * dialog whose summary text, read by hint, names the next thing to do. The walk-through selects
 * all songs, presses done, opens the setting page, assigns a device to the left speaker and taps
 * volume, checking the hint after each step, until the finish toast shows and the activity
 * finishes. The second test touches the dialog away from its target and expects a wrong-input
 * toast while the dialog stays up.
 */
package com.sec.android.app.mediasync.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    private Activity mList;

    @Before
    public void setUp() {
        // The feature is declared before Host.setUp and the launch, so it is already set when the
        // help screen starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        Host.setUp();
        Host.launch(Host.groupIntent(Host.ACTION_HELP, "Phone1", "7", null));
        mList = Host.run(Duration.ofSeconds(1));
        assertTrue(mList instanceof HelpListActivity);
    }

    private static String hint() {
        // Idling first lets a dialog shown by the last step's queued work become the latest one.
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.help_summary_text)).getText().toString();
    }

    @Test
    public void walkThroughToTheFinishToast() {
        assertEquals(mList.getString(R.string.help_select_song_all), hint());
        // Done stays disabled until songs are checked.
        assertFalse(shadowOf(mList).getOptionsMenu().findItem(R.id.first_option).isEnabled());

        mList.getActionBar().getCustomView().findViewById(R.id.select_all_check_box).performClick();
        assertEquals(mList.getString(R.string.help_select_song_done), hint());
        ListView lv = mList.findViewById(android.R.id.list);
        // Select all checks every example row, ITEM_SIZE of them.
        assertEquals(ExampleArrayAdapter.ITEM_SIZE, lv.getCheckedItemCount());
        MenuItem done = shadowOf(mList).getOptionsMenu().findItem(R.id.first_option);
        assertTrue(done.isEnabled());
        mList.onOptionsItemSelected(done);

        Activity player = Host.run(Duration.ofSeconds(1));
        assertTrue(player instanceof HelpPlayerActivity);
        assertEquals(player.getString(R.string.help_switch_screen), hint());
        assertEquals(View.VISIBLE, player.findViewById(R.id.main_fragment_dj).getVisibility());

        player.findViewById(R.id.custom_actionbar_setting).performClick();
        Host.run(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, player.findViewById(R.id.main_fragment_setting).getVisibility());
        assertEquals(player.getString(R.string.help_select_speaker_channel), hint());

        View left = player.findViewById(R.id.setting_speaker2_left);
        left.findViewById(R.id.speaker_image).performClick();
        Host.run(Duration.ofMillis(100));
        AlertDialog speaker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView devices = speaker.findViewById(android.R.id.list);
        // Picks the first device in the speaker dialog; after the positive button the left
        // speaker's label reads the left string followed by (1).
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        speaker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(Duration.ofMillis(100));
        assertEquals(player.getString(R.string.left) + "(1)",
                ((TextView) left.findViewById(R.id.speaker_name)).getText().toString());
        assertEquals(player.getString(R.string.help_adjust_volume), hint());

        player.findViewById(R.id.setting_button_volume).performClick();
        // Just over three seconds pass before the toast is read, and one more second before the
        // activity must be finishing.
        Host.run(Duration.ofMillis(3100));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(player.getString(R.string.help_toast_finish), toast.getText().toString());
        Host.run(Duration.ofSeconds(1));
        assertTrue(player.isFinishing());
    }

    @Test
    public void touchOutsideTheHoleShowsWrongInput() {
        Dialog d = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        // A single down event at (300, 450), a point the test treats as outside the highlighted
        // hole, so only a toast should result.
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 450, 0));
        assertEquals(mList.getString(R.string.help_toast_wrong_input), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }
}

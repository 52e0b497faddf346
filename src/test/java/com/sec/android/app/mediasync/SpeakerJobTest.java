/*
 * Speaker assignment on the master's setting page. settingPageWithMember gives a master "Phone A"
 * with member "Phone B". openSetAsLeft taps the left speaker image twice and returns the one
 * set-as dialog. list, checked and tap work on that dialog's list, and press clicks a button and
 * runs the host. The tests check the left label's count after confirming or cancelling, and
 * switching to stereo and back, which a new member's join cancels.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.SetAsSpeakerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeakerJobTest {

    /** A master (Phone A) with one member (Phone B), on its setting page. */
    private static MainActivity settingPageWithMember() {
        MainActivity main = Group.startAsMaster();
        Group.join("Phone B", "127.0.0.3");
        main.findViewById(R.id.custom_actionbar_setting).performClick();
        Host.run(Duration.ofMillis(200));
        return main;
    }

    private static String leftLabel(MainActivity main) {
        // The label is the speaker_name text inside the left speaker view. In the tests it reads "
        // Left (n)" once devices are set, and plain Left in stereo.
        return ((TextView) main.findViewById(R.id.setting_speaker2_left).findViewById(R.id.speaker_name))
                .getText().toString();
    }

    /** Taps the left speaker image twice; one dialog opens. */
    private static AlertDialog openSetAsLeft(MainActivity main) {
        // The second tap comes while the dialog is already open and must not add another, so
        // exactly one fragment carries the TAG.
        main.findViewById(R.id.setting_speaker2_left).performClick();
        Host.run(Duration.ofMillis(300));
        main.findViewById(R.id.setting_speaker2_left).performClick();
        Host.run(Duration.ofMillis(300));
        return (AlertDialog) ((SetAsSpeakerDialogFragment) main.getFragmentManager()
                .findFragmentByTag(SetAsSpeakerDialogFragment.TAG)).getDialog();
    }

    private static ListView list(AlertDialog dialog) {
        return (ListView) dialog.findViewById(android.R.id.list);
    }

    private static boolean checked(ListView list, int position) {
        // A freshly bound row shows the checkbox state the adapter holds right now.
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.check_box)).isChecked();
    }

    private static void tap(ListView list, int position) {
        // Passes the row, position and item id the way a real tap on the list would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.run(Duration.ofMillis(300));
    }

    @Test
    public void twoDevicesSetAsLeft() {
        MainActivity main = settingPageWithMember();
        AlertDialog dialog = openSetAsLeft(main);
        // Two rows: the master itself and Phone B.
        assertEquals(2, list(dialog).getCount());
        tap(list(dialog), 0);
        tap(list(dialog), 1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Both devices are checked and confirmed, so the label counts 2, with a leading space.
        assertEquals(" " + main.getString(R.string.left) + " (2)", leftLabel(main));

        // opened again, both are checked; unchecking one and cancelling changes nothing
        dialog = openSetAsLeft(main);
        // Reopening shows the saved selection. Cancelling after unchecking one keeps the count at
        // 2.
        assertTrue(checked(list(dialog), 0) && checked(list(dialog), 1));
        tap(list(dialog), 1);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(" " + main.getString(R.string.left) + " (2)", leftLabel(main));
    }

    @Test
    public void toggleStereoAndRestore() {
        MainActivity main = settingPageWithMember();
        AlertDialog dialog = openSetAsLeft(main);
        // Only row 1 is tapped, so the rows start unchecked and one device is set as left.
        tap(list(dialog), 1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        String oneLeft = " " + main.getString(R.string.left) + " (1)";
        assertEquals(oneLeft, leftLabel(main));

        main.findViewById(R.id.setting_button_toggle_stereo_speaker).performClick();
        Host.run(Duration.ofMillis(300));
        // Switching to stereo clears the count from the label and shows the set_as_stereo_speaker
        // toast.
        assertEquals(main.getString(R.string.left), leftLabel(main));
        assertEquals(main.getString(R.string.set_as_stereo_speaker), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.setting_button_toggle_stereo_speaker).performClick();
        Host.run(Duration.ofMillis(300));
        // Pressing the button again restores the earlier one-left setting.
        assertEquals(oneLeft, leftLabel(main));

        // a member joining drops the restore option
        main.findViewById(R.id.setting_button_toggle_stereo_speaker).performClick();
        Host.run(Duration.ofMillis(300));
        // A join while in stereo drops the restore option, so the button's description reads
        // stereo_speaker again.
        Group.join("Phone C", "127.0.0.4");
        assertEquals(main.getString(R.string.stereo_speaker),
                main.findViewById(R.id.setting_button_toggle_stereo_speaker).getContentDescription());
    }
}

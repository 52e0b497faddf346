/*
 * Drives the speaker style choice end to end under Robolectric. startAndPickSpeakerStyle launches
 * through SenderJobTest.launchSender, runs the host until MainActivity is on top, and fires the
 * first option, which opens the chooser. On the default screen the chooser is its own activity,
 * and its result must be handed back to MainActivity by hand. With the sw600dp qualifier it is a
 * dialog fragment inside MainActivity. Both tests then read the style from CommonUtils and,
 * through djStyle, from the DJ fragment, so the stored setting and the rebuilt page must agree.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.SpeakerStyleChooseDialogFragment;
import com.sec.android.app.mediasync.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The speaker style chosen from the DJ menu rebuilds the DJ page in that style. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerStyleJobTest {

    private static MainActivity startAndPickSpeakerStyle() {
        SenderJobTest.launchSender();
        // The cast expects MainActivity to be on top after two seconds of host time; any other
        // activity fails here with a ClassCastException.
        MainActivity main = (MainActivity) Host.run(Duration.ofSeconds(2));
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(main).getOptionsMenu().findItem(R.id.first_option));
        return main;
    }

    /**
     * Only a DjFragment that is added counts, so one still known to the fragment manager but not
     * added is skipped.
     */
    private static int djStyle(Activity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof DjFragment && f.isAdded()) {
                return ((DjFragment) f).getSpeakerStyle();
            }
        }
        // -1 means no DjFragment is added, and it never equals a style the tests expect.
        return -1;
    }

    @Test
    public void choosingClassicOnThePhoneChooserRebuildsTheDjPageInClassic() {
        MainActivity main = startAndPickSpeakerStyle();
        Activity chooser = Host.run(Duration.ofMillis(200));
        assertTrue(chooser instanceof SpeakerStyleChooseActivity);
        // The chooser opens with Funky checked, so the Classic click below is a real change.
        assertTrue(((RadioButton) chooser.findViewById(R.id.speaker_style_radio_funky)).isChecked());

        chooser.findViewById(R.id.speaker_style_layout_classic).performClick();
        chooser.onOptionsItemSelected(shadowOf(chooser).getOptionsMenu().findItem(0)); // Apply
        assertTrue(chooser.isFinishing());
        // Host.run only ends the finishing chooser and resumes MainActivity; it never delivers the
        // activity result, hence the receiveResult call below.
        assertEquals(main, Host.run(Duration.ofMillis(200)));
        // the system hands the chooser's result to the activity that asked for it
        shadowOf(main).receiveResult(new Intent(main, SpeakerStyleChooseActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idling runs whatever the result handling queued on the main looper, so the rebuild is
        // done before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(0, CommonUtils.getSpeakerStyle(main));
        assertEquals(0, djStyle(main));
        ImageView djButton = main.findViewById(R.id.custom_actionbar_djmode);
        // Besides the stored style and the fragment, the action bar's DJ button must show the
        // classic drawable.
        assertEquals(R.drawable.actionbar_button_dj_classic,
                shadowOf(djButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void choosingWaveInTheTabletDialogRebuildsTheDjPageInWave() {
        MainActivity main = startAndPickSpeakerStyle();
        // A fragment commit runs later on the main looper, so without this idle findFragmentByTag
        // would return null.
        ShadowLooper.idleMainLooper();
        SpeakerStyleChooseDialogFragment f = (SpeakerStyleChooseDialogFragment) main.getFragmentManager()
                .findFragmentByTag(SpeakerStyleChooseDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) f.getDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition()); // funky

        // Position 2 with id 2 picks the third entry; after the positive button the test expects
        // that entry to be stored as style 2.
        dialog.getListView().performItemClick(null, 2, 2); // wave
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, CommonUtils.getSpeakerStyle(main));
        assertEquals(2, djStyle(main));
    }
}

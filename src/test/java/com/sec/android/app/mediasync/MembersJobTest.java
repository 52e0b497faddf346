/*
 * Checks the members dialog of a master with two members. rows flattens the dialog's list into one
 * string. The test joins two phones and opens the dialog twice, checking that only one copy
 * exists. It then reads the order and speaker numbers, the colour of this device's own row, the
 * renumbering after a member's heartbeat expires, and the dialog closing when the setting page
 * opens.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.dialog.MembersDialogFragment;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MembersJobTest {

    /**
     * Each row adds "main: sub; ", so two rows give "Phone A: Stereo speaker 1; Phone B: Stereo
     * speaker 2; ". A null convertView makes the adapter bind a fresh row for each position.
     */
    private static String rows(DialogFragment members) {
        ListView list = (ListView) members.getDialog().findViewById(R.id.connect_device_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.main_text)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.sub_text)).getText()).append("; ");
        }
        return s.toString();
    }

    @Test
    public void twoMembersJoinThenOneLeaves() {
        MainActivity main = Group.startAsMaster();
        // Phone C joins before Phone B, so C gets speaker 2 and B gets speaker 3, even though the
        // expected rows list B before C.
        Group.join("Phone C", "127.0.0.4");
        Group.join("Phone B", "127.0.0.3");

        Group.select(main, R.id.third_option);
        // A second selection while the dialog is open must not add another MembersDialogFragment;
        // the count below catches a duplicate.
        Group.select(main, R.id.third_option);
        int shown = 0;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            shown += (f instanceof MembersDialogFragment) ? 1 : 0;
        }
        assertEquals(1, shown);
        DialogFragment members = (DialogFragment) main.getFragmentManager().findFragmentByTag(MembersDialogFragment.TAG);
        assertEquals("Phone A: Stereo speaker 1; Phone B: Stereo speaker 3; Phone C: Stereo speaker 2; ", rows(members));
        ListView list = (ListView) members.getDialog().findViewById(R.id.connect_device_list);
        TextView me = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.main_text);
        // Row 0 is this device, and it is drawn in the my_device_text colour.
        assertEquals(main.getResources().getColor(R.color.my_device_text), me.getCurrentTextColor());

        // The guid matches the one Group.join built for "Phone C". After the expiry, Phone B moves
        // from speaker 3 to speaker 2.
        ShadowMusicShareNativeMgr.getLive().NotifyHeartBeatExpireSlave("guid Phone C");
        Host.run(Duration.ofMillis(200));
        assertEquals("Phone A: Stereo speaker 1; Phone B: Stereo speaker 2; ", rows(members));

        main.findViewById(R.id.custom_actionbar_setting).performClick();
        Host.run(Duration.ofMillis(200));
        // Moving to the setting page dismisses the open members dialog.
        assertNull(main.getFragmentManager().findFragmentByTag(MembersDialogFragment.TAG));
    }
}

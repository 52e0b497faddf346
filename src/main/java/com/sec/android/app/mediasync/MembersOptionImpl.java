/*
 * Option click handler that shows the members dialog, seeded with this device's IP address,
 * through the fragment's manager.
 */
package com.sec.android.app.mediasync;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.sec.android.app.mediasync.dialog.MembersDialogFragment;
import com.sec.android.app.mediasync.util.DeviceUtils;

public class MembersOptionImpl implements MlsBaseFragment.OnOptionClickListener {

    @Override
    public void onClick(MlsBaseFragment fg) {
        Context context = fg.getActivity().getApplicationContext();
        FragmentManager fm = fg.getFragmentManager();
        // Looking up the dialog by its tag first means a repeated click while the dialog is
        // already showing adds no second copy.
        Fragment memberDialogFg = fm.findFragmentByTag(MembersDialogFragment.TAG);
        if (memberDialogFg == null) {
            MembersDialogFragment.newInstance(DeviceUtils.getMyIp(context)).show(fm,
                    MembersDialogFragment.TAG);
        }
    }
}

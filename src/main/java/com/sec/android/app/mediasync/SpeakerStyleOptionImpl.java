/*
 * Opens the speaker style chooser in the form that fits the fragment's UI type: a full activity on
 * phones and a dialog fragment on tablets.
 */
package com.sec.android.app.mediasync;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.app.mediasync.dialog.SpeakerStyleChooseDialogFragment;
import com.sec.android.app.mediasync.util.CommonUtils;

public class SpeakerStyleOptionImpl implements MlsBaseFragment.OnOptionClickListener {
    @Override
    public void onClick(MlsBaseFragment fg) {
        Activity a = fg.getActivity();

        switch (fg.mUiType) {
            case CommonUtils.UiType.PHONE:
                Intent i = new Intent(a, SpeakerStyleChooseActivity.class);
                // Started from the host activity with request code 0, so the result goes to that
                // activity, not to the fragment.
                a.startActivityForResult(i, 0);
                break;

            case CommonUtils.UiType.TABLET:
                SpeakerStyleChooseDialogFragment.newInstance().show(
                        fg.getFragmentManager(), SpeakerStyleChooseDialogFragment.TAG);
                break;
        }
    }
}

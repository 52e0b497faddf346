/*
 * Handles a cancel option by finishing the host activity unless it is already finishing, first
 * stopping the service when the live share has not started.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.Activity;

import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.util.ServiceUtils;

class CancelOptionImpl implements MlsBaseFragment.OnOptionClickListener {
    @Override
    public void onClick(MlsBaseFragment fg) {
        Activity activity = fg.getActivity();
        if (!activity.isFinishing()) {
            if (!ServiceUtils.isMusicLiveShareStarted()) {
                ServiceUtils.stopService();
            }

            fg.getActivity().finish();
        }
    }
}

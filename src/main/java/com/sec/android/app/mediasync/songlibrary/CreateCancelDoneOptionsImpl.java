/*
 * Supplies an options menu inflated from the cancel and done action bar menu resource, for the
 * fragments that choose it.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.view.Menu;
import android.view.MenuInflater;

import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.R;

class CreateCancelDoneOptionsImpl implements MlsBaseFragment.ICreateOptions {
    @Override
    public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fg) {
        inflater.inflate(R.menu.actionbar_cancel_done_menu, menu);
    }

    /**
     * Leaves the menu unchanged each time it is prepared.
     */
    @Override
    public void onPrepareOptions(Menu menu, MlsBaseFragment fg) {
    }
}

/*
 * Menu-options hook that inflates the done menu for action mode when options are created and
 * leaves the menu unchanged when they are prepared.
 */
package com.sec.android.app.mediasync;

import android.view.Menu;
import android.view.MenuInflater;

public class CreateDoneOptionImpl implements MlsBaseFragment.ICreateOptions {

    @Override
    public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fg) {
        inflater.inflate(R.menu.actionmode_done_menu, menu);
    }

    @Override
    public void onPrepareOptions(Menu menu, MlsBaseFragment fg) {}
}

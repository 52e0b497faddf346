/*
 * Sets up the action bar and menu for list screens that open a sub list, choosing by UX version.
 * onInitializeView sets the home and up display options before the base view setup runs. The two
 * option hooks replace whatever is passed in with cancel/done or done handlers.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.ActionBar;

import com.sec.android.app.mediasync.CreateDoneOptionImpl;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.util.CommonUtils.UiType;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;

abstract class HasSubListFragment extends CommonListFragment {
    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {

        ActionBar bar = getActivity().getActionBar();
        int option = 0;

        // With AMERICANO or LATTE, opening from the main activity on a phone gives HOME_AS_UP plus
        // SHOW_HOME; otherwise the home button is disabled and only SHOW_HOME is set. CAPUCCINO
        // gives only HOME_AS_UP, and any other version leaves 0, clearing all display options.
        switch (mUxVersion) {
        case UxVersion.AMERICANO:
        case UxVersion.LATTE:
            if (getArguments().getBoolean(ARGS_FROM_MAIN_ACTIVITY)
                    && mUiType == UiType.PHONE) {
                option |= ActionBar.DISPLAY_HOME_AS_UP;
            } else {
                bar.setHomeButtonEnabled(false);
            }
            option |= ActionBar.DISPLAY_SHOW_HOME;
            break;
        case UxVersion.CAPUCCINO:
        	option |= ActionBar.DISPLAY_HOME_AS_UP;
            break;
        default:
            break;
        }
        bar.setDisplayOptions(option);
        super.onInitializeView(adapter, options);
    }

    @Override
    protected void setCreateOptions(MlsBaseFragment.ICreateOptions createOptions) {
        // The argument is ignored; AMERICANO and LATTE get cancel and done, CAPUCCINO gets done
        // only, and other versions set nothing.
        switch (mUxVersion) {
        case UxVersion.AMERICANO: 
        case UxVersion.LATTE:
            super.setCreateOptions(new CreateCancelDoneOptionsImpl());
            break;
        case UxVersion.CAPUCCINO:
            super.setCreateOptions(new CreateDoneOptionImpl());
            break;
        default:
        }
    }

    @Override
    public void setFirstOptionClickListener(MlsBaseFragment.OnOptionClickListener lsn) {
        // Only AMERICANO and LATTE install a cancel handler, ignoring the passed listener; other
        // versions install none.
        switch (mUxVersion) {
        case UxVersion.AMERICANO: 
        case UxVersion.LATTE:
            super.setFirstOptionClickListener(new CancelOptionImpl());
            break;
        default:
        }
    }  
}

/*
 * Base for the help screens. When the application reports portrait-only, it locks the screen to
 * portrait before the platform onCreate runs, then caches the application context and UI type for
 * subclasses.
 */
package com.sec.android.app.mediasync.help;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.sec.android.app.mediasync.MlsApplication;

public class HelpBaseActivity extends Activity {

    protected Context mContext;
    protected int mUiType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MlsApplication apps = (MlsApplication) getApplication();
        if (apps.isScreenOrientationPortraitOnly()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        // Subclasses can only read mUiType after calling super.onCreate, because it is assigned
        // here.
        mUiType = apps.getUiType();
    }

}

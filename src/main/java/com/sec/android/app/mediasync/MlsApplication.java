/*
 * Application subclass that computes UI flags once at process start, from resources and a feature
 * flag, and hands them out through getters. onCreate must run first; before it does, the getters
 * return int 0 and false defaults.
 */
package com.sec.android.app.mediasync;

import android.app.Application;
import android.content.Context;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.SelectOptionUiType;
import com.sec.android.app.mediasync.util.CommonUtils;

public class MlsApplication extends Application {
    private final static String TAG = MlsApplication.class.getSimpleName();
    private int mUiType;
    private int mSelectOptionUiType;
    private boolean mScreenOrientationPortraitOnly;
    private boolean mLightTheme;

    @Override
    public void onCreate() {
        super.onCreate();
        iLog.d(TAG, "onCreate()");

        Context c = getApplicationContext();
        // Applies the theme declared in the application's info to the application context.
        setTheme(c.getApplicationInfo().theme);

        // 1 = tablet UI, 0 = phone UI
        mUiType = c.getResources().getBoolean(R.bool.tablet_ui) ? CommonUtils.UiType.TABLET : CommonUtils.UiType.PHONE;
        // Any type other than phone, tablet included, gets the drop-down toggle select option, and
        // only phone gets select-all.
        mSelectOptionUiType = mUiType != CommonUtils.UiType.PHONE ? SelectOptionUiType.DROP_DOWN_TOGGLE
                : SelectOptionUiType.SELECT_ALL;
        // This is true only for the phone UI on a model where CAMERA_MODEL is false. A tablet or a
        // camera model gives false.
        mScreenOrientationPortraitOnly = !MlsFeature.CAMERA_MODEL && mUiType == CommonUtils.UiType.PHONE;
        mLightTheme = c.getResources().getBoolean(R.bool.light_theme);
    }

    public int getUiType() {
        return mUiType;
    }

    public int getSelectOptionUiType() {
        return mSelectOptionUiType;
    }

    public boolean isScreenOrientationPortraitOnly() {
        return mScreenOrientationPortraitOnly;
    }

    public boolean isLightTheme() {
        return mLightTheme;
    }
}

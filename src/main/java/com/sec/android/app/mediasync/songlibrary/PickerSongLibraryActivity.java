/*
 * Shows the song library as a narrow panel docked to the top and one side of the screen, sliding
 * in and out from that side. The side comes from an intent extra read in onCreate, which sizes the
 * window and chooses the enter animation. finish uses the same stored side to choose the exit
 * animation, so mPickerPosition must be set before either runs. A touch outside the window's decor
 * bounds is treated as a back press.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.ScreenSizeUtils;

public class PickerSongLibraryActivity extends SongLibraryActivity {
    public static final String EXTRA_PICKER_POSITION = "extra_picker_position";
    private int mPickerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to Gravity.LEFT when the extra is absent; only LEFT and RIGHT get a slide
        // animation below.
        mPickerPosition = getIntent().getIntExtra(EXTRA_PICKER_POSITION, Gravity.LEFT);

        Window window = getWindow();
        Resources resources = getResources();
        WindowManager.LayoutParams params = window.getAttributes();

        params.gravity = Gravity.TOP | mPickerPosition;
        params.width = resources.getDimensionPixelSize(R.dimen.picker_activity_width);
        params.height = resources.getDimensionPixelSize(R.dimen.picker_activity_height);

        ScreenSizeUtils.ScreenSizeInfo screenSizeInfo = ScreenSizeUtils.getScreenInfo(this);
        if (screenSizeInfo.mode != ScreenSizeUtils.SoftKey.NONE) {
            // Mode 1 leaves room for the soft keys
            if (screenSizeInfo.mode == ScreenSizeUtils.SoftKey.HORIZONTAL) {
                // For example, a 600 px height dimension with a 48 px soft key bar leaves a 552 px
                // window; other soft-key modes keep the full height.
                params.height -= screenSizeInfo.softKeySize;
            }
        }

        window.setAttributes(params);

        switch (mPickerPosition) {
            case Gravity.LEFT:
                overridePendingTransition(R.anim.slide_in_from_left, -1);
                break;
            case Gravity.RIGHT:
                overridePendingTransition(R.anim.slide_in_from_right, -1);
                break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect activityBounds = new Rect();
        getWindow().getDecorView().getHitRect(activityBounds);
        if (!activityBounds.contains((int)event.getX(), (int)event.getY())) {
            onBackPressed();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();

        switch (mPickerPosition) {
            case Gravity.LEFT:
                overridePendingTransition(-1, R.anim.slide_out_to_left);
                break;
            case Gravity.RIGHT:
                overridePendingTransition(-1, R.anim.slide_out_to_right);
                break;
        }

    }
}

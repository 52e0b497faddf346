/*
 * A ViewPager whose paging by touch drags and arrow keys stays off until setSwipeEnabled(true) is
 * called. While paging is off, the touch handler, the intercept handler and arrowScroll return
 * false without calling the pager. setFocusable is overridden so the pager can never become
 * focusable. A separate helper marks the pager as not important for accessibility.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts false, so a newly built pager ignores swipes and arrow keys until it is enabled.
     */
    private boolean mSwipeEnabled = false;

    public void setSwipeEnabled(boolean bEnabled) {
        mSwipeEnabled = bEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        if (!mSwipeEnabled) {
            return false;
        } else {
            return super.arrowScroll(direction);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The argument is ignored, so every call leaves the pager non-focusable, including calls
        // made with true.
        super.setFocusable(false);
    }

    public void setNoImportantForAccessibility() {
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}

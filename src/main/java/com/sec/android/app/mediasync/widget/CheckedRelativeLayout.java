/*
 * A RelativeLayout that acts as Checkable by passing isChecked, setChecked and toggle to one
 * child, whose id is read from a layout attribute when the view is built. Each call looks that
 * child up again by id. If no child matches, isChecked returns false and the other two calls do
 * nothing.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Pass a resource ID to the 'checkableId' attribute in your
 * CheckedRelativeLayout to define which child is checkable.
 */
public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
    private Checkable mCheckable;
    private int mCheckableId;
    private static final String ATTRIBUTE_CHECKABLE = "checkableId";
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res/com.sec.android.app.mediasync";

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value is 0 when the attribute is absent from the app namespace; findViewById then
        // finds no child, so the layout always reads as unchecked.
        mCheckableId = attrs.getAttributeResourceValue(NAME_SPACE, ATTRIBUTE_CHECKABLE, 0);
    }

    @Override
    public boolean isChecked() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        return mCheckable != null && mCheckable.isChecked();
    }

    @Override
    public void setChecked(boolean pChecked) {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.setChecked(pChecked);
        }
    }

    @Override
    public void toggle() {
        mCheckable = (Checkable) findViewById(mCheckableId);
        if (mCheckable != null) {
            mCheckable.toggle();
        }
    }
}

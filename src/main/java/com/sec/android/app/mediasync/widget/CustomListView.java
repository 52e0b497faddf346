package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CustomListView extends ListView {
    public CustomListView(Context context) {
        super(context);
    }
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean mActionModeEnabled = false;
    private int mChoiceMode = CHOICE_MODE_NONE;

    @Override
    public void setChoiceMode(int choiceMode) {
        // The raw mode is kept here, so mode 3 stays visible to performItemClick even though
        // ListView itself only runs in multiple choice for it.
        mChoiceMode = choiceMode;
        // Given the convoluted behavior of SEC multi selection, we attempt to
        // emulate it by forcing multiple choice and handling the initial call
        // to performItemClick() in a special manner.
        if (mChoiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
            super.setChoiceMode(CHOICE_MODE_MULTIPLE);
        } else {
            super.setChoiceMode(mChoiceMode);
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        // Check changes are dropped unless the list is in plain multiple choice or an action mode
        // is on; in mode 3 outside action mode no row can be checked.
        if ((mChoiceMode == CHOICE_MODE_MULTIPLE) || mActionModeEnabled) {
            super.setItemChecked(position, value);
        }
    }

    @Override
    public boolean performItemClick (View view, int position, long id) {
        boolean result = true;
        // Ids below 1 are swallowed: they are reported as handled without any click dispatch.
        if (id < 1) {
            return result;
        }
        if (view == null) {
            // Falls back to the row's child view when the caller passes no view.
            view = this.getChildAt(position - getFirstVisiblePosition());
        }
        // Disabled rows never reach ListView. Only the disabled-click listener hears them, and the
        // click still returns true.
        if (view != null && !view.isEnabled()) {
            if (mOnDisabledItemClickListener != null) {
                mOnDisabledItemClickListener.onDisabledItemClick(view, position, id);
            }
        } else {
            if ((mChoiceMode == CHOICE_MODE_MULTIPLE_MODAL) && (!mActionModeEnabled)) {
                // Temporarily force CHOICE_MODE_NONE so that we avoid coloring anything
                super.setChoiceMode(CHOICE_MODE_NONE);
                // Delegate to ListView.performItemClick()
                result = super.performItemClick(view, position, id);
                // Revert back to CHOICE_MODE_MULTIPLE
                super.setChoiceMode(CHOICE_MODE_MULTIPLE);
            } else {
                result = super.performItemClick(view, position, id);
            }
        }

        return result;
    }

    public void setActionModeEnabled(boolean bEnabled) {
        mActionModeEnabled = bEnabled;
    }

    /**
     * A callback interface for a disabled item click.
     */
    public interface OnDisabledItemClickListener {
        /**
         * Callback method to be invoked when a disabled item is
         * clicked.
         * @param view The view within the AdapterView that was clicked (this
         * will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id The row id of the item that was clicked.
         */
        public abstract void onDisabledItemClick(View view, int position, long id);
    }

    private OnDisabledItemClickListener mOnDisabledItemClickListener;

    /**
     * @param pListener The {@link OnDisabledItemClickListener} that will be
     *        called when a disabled list item is clicked.
     */
    public void setOnDisabledItemClickListener(OnDisabledItemClickListener pListener) {
        mOnDisabledItemClickListener = pListener;
    }

    /**
     * Callbacks of a pen-drag multi selection. Stock ListView has no such selection, so nothing
     * raises them here.
     */
    public interface OnTwMultiSelectedListener {
        void onTwMultiSelected(AdapterView<?> view, View child, int position, long id, boolean checked,
                boolean inValLongPress, boolean inBandSelect);

        void OnTwMultiSelectStart(int actionMode, int x);

        void OnTwMultiSelectStop(int actionMode, int x);
    }

    private OnTwMultiSelectedListener mOnTwMultiSelectedListener;

    public void setTwMultiSelectedListener(OnTwMultiSelectedListener listener) {
        mOnTwMultiSelectedListener = listener;
    }
}

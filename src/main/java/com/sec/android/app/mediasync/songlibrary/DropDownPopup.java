/*
 * A ListPopupWindow whose anchor and modality are fixed at construction. Because it is modal, it
 * receives all touch and key input while it is shown.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;

/**
 * The select-all drop-down of the checkable lists: a modal list popup under its toggle view,
 * filled by setAdapter.
 */
class DropDownPopup extends ListPopupWindow {
    public DropDownPopup(Context context, View anchor) {
        super(context);
        setAnchorView(anchor);
        setModal(true);
    }
}

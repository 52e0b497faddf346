/*
 * A Switch that layouts inflate, adding only a setter that hands a hover popup type for this
 * switch to HoverPopupWindow.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HoverPopupWindow;
import android.widget.Switch;

/**
 * The action bar on/off switch of the player and its help screen, inflated from their layouts.
 */
public class CustomSwitch extends Switch {
    /**
     * Layout inflation calls this two-argument constructor, so it is the one that has to exist.
     */
    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoverPopupType(int type) {
        HoverPopupWindow.setHoverPopupType(this, type);
    }
}

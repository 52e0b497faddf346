/*
 * A full-screen, non-focusable dialog that forwards touch and generic motion events to its owner
 * activity according to a TouchMode, so controls underneath stay reachable through a punch hole.
 * An event counts as inside the hole when its edge flags carry TwTouchPunchView.PUNCH_EVENT_FLAG.
 * That sets fPunchEvent, which lasts across the down and move events of a gesture until another
 * action clears it. Outside the hole, the opaque modes swallow the event and may show a toast.
 * setOwnerActivity must be called before events arrive, because every forwarding path calls
 * getOwnerActivity().
 */
package com.sec.android.app.mediasync.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.sec.android.app.mediasync.R;

public class TwHelpDialog extends Dialog {
    /**
     * TRANSPARENT forwards everything. OPAQUE forwards only events inside the hole. OPAQUE_NO_MOVE
     * forwards hole events except moves.
     */
    public enum TouchMode {
        OPAQUE,
        TRANSPARENT,
        OPAQUE_NO_MOVE
    }

    private TouchMode mTouchTransparencyMode = TouchMode.TRANSPARENT;
    private Toast mWrongInputToast = null;
    private boolean mShowWrongInputToast = true;
    private boolean fPunchEvent = false;
    private boolean mIgnoreHoverEvt = true;

    public TwHelpDialog(Context context) {
        super(context, R.style.TwHelpDialogTheme);
        // FLAG_NOT_TOUCH_MODAL lets pointer events outside the dialog window reach windows behind
        // it. FLAG_NOT_FOCUSABLE keeps key input away from the dialog.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.mTouchTransparencyMode = TouchMode.TRANSPARENT;
        // The toast is built once and reused, so repeated wrong touches show the same Toast
        // instance.
        this.mWrongInputToast = Toast.makeText(context, R.string.help_toast_wrong_input, Toast.LENGTH_SHORT);
        this.mShowWrongInputToast = true;
        this.fPunchEvent = false;
    }
    protected TwHelpDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
    }
    /**
     * The theme argument is ignored; the dialog always uses TwHelpDialogTheme.
     */
    public TwHelpDialog(Context context, int theme) {
        this(context);
    }
    public void setTouchTransparencyMode(TouchMode touchTransparencyMode) {
        this.mTouchTransparencyMode = touchTransparencyMode;
    }
    public TouchMode getTouchTransparencyMode() {
        return this.mTouchTransparencyMode;
    }
    public void setShowWrongInputToast(boolean pShowWrongInputToast) {
        this.mShowWrongInputToast = pShowWrongInputToast;
    }
    public boolean getShowWrongInputToast() {
        return this.mShowWrongInputToast;
    }

    public void setIgnoreHoverEvt(boolean bIgnoreHoverEvt) {
        this.mIgnoreHoverEvt = bIgnoreHoverEvt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Edge flag 0x80 marks an event inside the punch hole
        if ((event.getEdgeFlags() & TwTouchPunchView.PUNCH_EVENT_FLAG) == TwTouchPunchView.PUNCH_EVENT_FLAG) {
            // The flag is only ever set here. A gesture that goes down inside the hole keeps being
            // forwarded after it moves outside, until the reset below.
            this.fPunchEvent = true;
        }

        switch (mTouchTransparencyMode) {
            case OPAQUE:
                // Activity will capture events within the punch hole only.
                if (this.fPunchEvent) {
                    this.getOwnerActivity().dispatchTouchEvent(event);
                } else {
                    if ((mShowWrongInputToast) && (null != mWrongInputToast)) {
                        this.mWrongInputToast.show();
                    }
                }
                break;
            case OPAQUE_NO_MOVE:
                // Activity will capture down/up event within the punch hole.
                // Move is not captured
                if (this.fPunchEvent && action != MotionEvent.ACTION_MOVE) {
                    this.getOwnerActivity().dispatchTouchEvent(event);
                } else {
                    // Move events never show the toast, so dragging outside the hole does not
                    // raise a toast on every move event.
                    if ((mShowWrongInputToast) && (null != mWrongInputToast) && action != MotionEvent.ACTION_MOVE) {
                        this.mWrongInputToast.show();
                    }
                }
                break;
            case TRANSPARENT:
            default:
                // Activity will capture all events
                this.getOwnerActivity().dispatchTouchEvent(event);
                break;
        }

        // Reset punch event state
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL
                || !(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE)) {
            this.fPunchEvent = false;
        }
        // Always reports the event as not handled by the dialog; any forwarding has already
        // happened through dispatchTouchEvent.
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int action = event.getAction();
        // mIgnoreHoverEvt starts true, so generic motion is dropped entirely unless
        // setIgnoreHoverEvt(false) is called.
        if (!mIgnoreHoverEvt) {
            if ((event.getEdgeFlags() & TwTouchPunchView.PUNCH_EVENT_FLAG) == TwTouchPunchView.PUNCH_EVENT_FLAG) {
                this.fPunchEvent = true;
            }
            switch (mTouchTransparencyMode) {
                case OPAQUE:
                    if (this.fPunchEvent) {
                        this.getOwnerActivity().dispatchGenericMotionEvent(event);
                    } else {
                        if ((mShowWrongInputToast) && (null != mWrongInputToast)) {
                            this.mWrongInputToast.show();
                        }
                    }
                    break;
                case OPAQUE_NO_MOVE:
                    // Trackpad/mouse
                    if (this.fPunchEvent && (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE)) {
                        this.getOwnerActivity().dispatchGenericMotionEvent(event);
                    } else {
                        if ((mShowWrongInputToast) && (null != mWrongInputToast) && (action != MotionEvent.ACTION_HOVER_MOVE) && (action != MotionEvent.ACTION_HOVER_EXIT)) {
                            this.mWrongInputToast.show();
                        }
                    }
                    break;
                case TRANSPARENT:
                default:
                    this.getOwnerActivity().dispatchGenericMotionEvent(event);
                    break;
            }
            // The condition reduces to "not HOVER_ENTER". A flag set on a hover enter therefore
            // lasts through exactly one more event, which then clears it.
            if (action == MotionEvent.ACTION_HOVER_EXIT || !(action == MotionEvent.ACTION_HOVER_ENTER)) {
                this.fPunchEvent = false;
            }
        }
        return false;
    }
}

/*
 * Stand-in for the OEM framework's hover popup: a popup that a view shows above itself while a
 * finger or pen hovers over it, filled by a HoverPopupListener. Stock views have no such popup,
 * so the view members that reach it (View.setHoverPopupType, View.getHoverPopupWindow) are the
 * static members below: each view gets one popup, kept for as long as the view lives. A text
 * content becomes the view's stock tooltip; a view content is shown in a stock PopupWindow at the
 * view while the popup is enabled. The listener, gravity, detect time and effects are taken and
 * ignored.
 */
package android.widget;

import android.view.View;

import java.util.WeakHashMap;

public class HoverPopupWindow {

    public interface HoverPopupListener {
        boolean onSetContentView(View parent, HoverPopupWindow popup);
    }

    private static final WeakHashMap<View, HoverPopupWindow> sPopups = new WeakHashMap<View, HoverPopupWindow>();

    private final View mParent;
    private final PopupWindow mPopup;
    private boolean mEnabled;
    private int mOffsetX;
    private int mOffsetY;

    private HoverPopupWindow(View parent) {
        mParent = parent;
        mPopup = new PopupWindow(parent.getContext());
    }

    /** Stands in for View.setHoverPopupType(int); type 0 turns the view's popup off. */
    public static void setHoverPopupType(View view, int type) {
        HoverPopupWindow popup = getHoverPopupWindow(view);
        popup.mEnabled = type != 0;
    }

    /** Stands in for View.getHoverPopupWindow(). */
    public static HoverPopupWindow getHoverPopupWindow(View view) {
        HoverPopupWindow popup = sPopups.get(view);
        if (popup == null) {
            popup = new HoverPopupWindow(view);
            sPopups.put(view, popup);
        }
        return popup;
    }

    /** Stands in for View.getHoverPopupWindow(int toolType): one popup serves every tool here. */
    public static HoverPopupWindow getHoverPopupWindow(View view, int toolType) {
        return getHoverPopupWindow(view);
    }

    public void setHoverDetectTime(int ms) {
    }

    public void setFHGuideLineEnabled(boolean enabled) {
    }

    public void setFHAnimationEnabled(boolean enabled) {
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
    }

    public void setPopupGravity(int gravity) {
    }

    public void setPopupPosOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public void setInstanceOfProgressBar(boolean progressBar) {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setContent(CharSequence text) {
        mParent.setTooltipText(text);
    }

    public void setContent(View content) {
        mPopup.setContentView(content);
        if (mEnabled && mParent.isAttachedToWindow() && !mPopup.isShowing()) {
            mPopup.showAsDropDown(mParent, mOffsetX, mOffsetY);
        }
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}

/*
 * Measures an activity's display and works out where the soft-key bar sits. It compares the
 * app-usable size from getMetrics with the full physical size from getRealMetrics, which also
 * counts system decorations. The gap in either dimension gives the bar's size, and ScreenSizeInfo
 * carries a SoftKey mode constant that records which side it is on.
 */
package com.sec.android.app.mediasync.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenSizeUtils {

    private ScreenSizeUtils() {
    }

    public static ScreenSizeInfo getScreenInfo(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        ScreenSizeInfo sizeInfo = new ScreenSizeInfo();
        sizeInfo.width = outMetrics.widthPixels;
        sizeInfo.height = outMetrics.heightPixels;
        sizeInfo.realWidth = realMetrics.widthPixels;
        sizeInfo.realHeight = realMetrics.heightPixels;

        int diffWidth = sizeInfo.realWidth - sizeInfo.width; // if status bar is
                                                             // not considering,
                                                             // it is softkey
                                                             // bar's width.
        int diffHeight = sizeInfo.realHeight - sizeInfo.height;
        // Height is tested first, so if both dimensions differ the mode is HORIZONTAL and the
        // width gap is ignored. For example, real height 1920 and usable height 1794 give
        // softKeySize 126. If neither differs, mode stays NONE and softKeySize stays 0.
        if (diffHeight != 0) {
            sizeInfo.mode = SoftKey.HORIZONTAL;
            sizeInfo.softKeySize = diffHeight;
        } else if (diffWidth != 0) {
            sizeInfo.mode = SoftKey.VERTICAL;
            sizeInfo.softKeySize = diffWidth;
        }

        return sizeInfo;
    }

    public interface SoftKey {
        int NONE = 0;
        int HORIZONTAL = 1; // softkey bar is shown horizontally below screen.
        int VERTICAL = 2; // softkey bar is shown vertically at the right side
                          // of a screen.
    }

    public static class ScreenSizeInfo {
        public int mode = SoftKey.NONE;
        public int width;
        public int height;
        public int realWidth;
        public int realHeight;
        public int softKeySize;
    }

}

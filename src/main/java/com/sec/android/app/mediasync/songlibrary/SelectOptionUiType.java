/*
 * Names the two option-menu layouts PlaylistFragment switches between.
 */
package com.sec.android.app.mediasync.songlibrary;

public interface SelectOptionUiType {
    int SELECT_ALL = 0;
    int DROP_DOWN_TOGGLE = 1;
}

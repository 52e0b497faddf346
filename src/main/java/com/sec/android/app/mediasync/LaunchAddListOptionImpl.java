/*
 * Option click handler that opens the song library in add-song mode, choosing the screen from the
 * fragment's UI type. It passes this device's GUID along with the mode.
 */
package com.sec.android.app.mediasync;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.PickerSongLibraryActivity;
import com.sec.android.app.mediasync.songlibrary.SongLibraryActivity;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;

public class LaunchAddListOptionImpl implements MlsBaseFragment.OnOptionClickListener {
    public static final String TAG = LaunchAddListOptionImpl.class.getSimpleName();

    @Override
    public void onClick(MlsBaseFragment fg) {
        Intent intent;
        Activity a = fg.getActivity();
        // Phone gets the full library activity. Tablet gets the picker activity docked on the
        // right side.
        switch (fg.mUiType) {
        case CommonUtils.UiType.PHONE:
            intent = new Intent(a, SongLibraryActivity.class);
            break;
        case CommonUtils.UiType.TABLET:
            intent = new Intent(a, PickerSongLibraryActivity.class);
            intent.putExtra("extra_picker_position", Gravity.RIGHT);
            break;
        default:
            // For an unknown UI type it only logs and returns, so no activity is started.
            iLog.debug(TAG, " onClick : mUiType is invaild - " + fg.mUiType);
            return;
        }
        // The mode and GUID extras are added after the switch, so both the phone and tablet
        // intents carry them.
        intent.putExtra("list_mode", SongLibraryActivity.ListMode.ADD_SONG);
        intent.putExtra("my_device_guid", DeviceUtils.getMyGuid(fg.getActivity().getApplicationContext()));
        a.startActivity(intent);
    }
}

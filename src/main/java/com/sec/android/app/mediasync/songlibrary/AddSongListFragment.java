/*
 * Sets which option buttons a checkable song list shows, based on mUxVersion. It also supplies the
 * Done action. Done reads the checked row ids from mListView and then either appends them to the
 * playlist or starts a new master session, according to ARGS_FROM_MAIN_ACTIVITY. In both cases it
 * then finishes the activity.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.MainActivity;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;
import com.sec.android.app.mediasync.util.ServiceUtils;

/**
 * Base for the checkable song lists of the library. Done adds the checked songs to the shared
 * playlist; when the library was opened to start a share with no playlist, it starts the share as
 * master with them instead.
 */
abstract class AddSongListFragment extends CheckableListFragment {

    /**
     * The listener argument is ignored. Each UX version gets one of this class's own
     * implementations, and versions not listed get no first option.
     */
    @Override
    public void setFirstOptionClickListener(MlsBaseFragment.OnOptionClickListener listener) {
        // The same layout as setCreateOptions: cancel and done for 0 and 2, done alone for 1.
        switch (mUxVersion) {
        case UxVersion.AMERICANO:
        case UxVersion.LATTE:
            super.setFirstOptionClickListener(new CancelOptionImpl());
            break;
        case UxVersion.CAPUCCINO:
            super.setFirstOptionClickListener(new AddOptionImpl());
            break;
        default:
        }
    }

    @Override
    public void setSecondOptionClickListener(MlsBaseFragment.OnOptionClickListener listener) {
        // Only AMERICANO and LATTE get a second option, which is Done. In CAPUCCINO, Done is
        // already the first option.
        switch (mUxVersion) {
        case UxVersion.AMERICANO:
        case UxVersion.LATTE:
            super.setSecondOptionClickListener(new AddOptionImpl());
            break;
        default:
        }
    }

    /**
     * This class is static, so it holds no fragment. It casts the fragment it is given on each
     * click, so it must only be installed on AddSongListFragment subclasses.
     */
    private static class AddOptionImpl implements MlsBaseFragment.OnOptionClickListener {
        @Override
        public void onClick(MlsBaseFragment fg) {
            AddSongListFragment listFg = (AddSongListFragment) fg;
            Activity activity = fg.getActivity();
            // These are the ids of the checked rows, which are song _id values in
            // AlbumSubListFragment. The array may be empty and is passed on as it is.
            long[] ids = listFg.mListView.getCheckedItemIds();
            // The flag is set by the list's newInstance and passed down from the top-level list to
            // the sub list.
            if (fg.getArguments().getBoolean(ARGS_FROM_MAIN_ACTIVITY)) {
                // Appended to the running share's playlist; what plays is left as it is.
                ServiceUtils.addPlaylist(ids, false, null);
            } else {
                // Opened by ProcessIntentActivity as a new master with no playlist: start as it
                // does with one.
                ((SongLibraryActivity) activity).initializeDeviceInfo();
                // The checked ids become the master's first playlist. MainActivity is then opened
                // as master through the device-type extra.
                ServiceUtils.startMusicLiveShare(DeviceInfo.DeviceType.MASTER, ids);
                Intent master = new Intent(activity, MainActivity.class);
                master.putExtra(MainActivity.EXTRA_DEVICE_TYPE, DeviceInfo.DeviceType.MASTER);
                activity.startActivity(master);
            }
            // The library finishes in both branches. In the new-master branch, MainActivity has
            // already been started, so it takes the library's place.
            activity.finish();
        }
    }
}

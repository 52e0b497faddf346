/*
 * Removes the checked songs from the playlist, and on the local device moves playback to whatever
 * song became current, then reports the count in a toast. The current song id is read before
 * removal so a change can be detected afterwards. fg must be a CommonListFragment, or the cast
 * fails.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.Activity;
import android.widget.Toast;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class RemoveOptionImpl implements MlsBaseFragment.OnOptionClickListener {

    @Override
    public void onClick(MlsBaseFragment fg) {
        CommonListFragment listFg = (CommonListFragment) fg;
        Activity activity = fg.getActivity();
        long oldSongId = ServiceUtils.getCurrentSongId();
        int removedSongCount = ServiceUtils.removePlaylist(listFg.mListView.getCheckedItemIds());
        if (removedSongCount > 0) {
            // On the local device, reopen the new current song if the playing one was removed
            if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER) {
                long newSongId = ServiceUtils.getCurrentSongId();
                if (oldSongId != newSongId) {
                    ServiceUtils.stop();
                    // A non-positive id leaves playback stopped.
                    if (newSongId > 0) {
                        ServiceUtils.open(newSongId, 0, false);
                    }
                }
            }
            // For example, removing 3 songs formats the plural with 3.
            Toast.makeText(activity,
                    activity.getResources().getQuantityString(R.plurals.NNNsong_have_been_removed,
                            removedSongCount, removedSongCount), Toast.LENGTH_SHORT).show();
        }
        // Only a CheckableListFragment, such as RemoveSongListFragment, closes its host activity.
        if (fg instanceof CheckableListFragment) {
            activity.finish();
        }
    }
}

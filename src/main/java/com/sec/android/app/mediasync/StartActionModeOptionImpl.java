/*
 * Starts the playlist's action mode in response to an option click, looking up the playlist
 * fragment by tag among the clicked fragment's children.
 */
package com.sec.android.app.mediasync;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.PlaylistFragment;

public class StartActionModeOptionImpl implements MlsBaseFragment.OnOptionClickListener {

    public static final String TAG = StartActionModeOptionImpl.class.getSimpleName();

    @Override
    public void onClick(MlsBaseFragment fg) {
        PlaylistFragment playlistFragment = (PlaylistFragment) fg.getChildFragmentManager()
                .findFragmentByTag(PlaylistFragment.TAG);
        // If no such child is attached, nothing happens beyond the log line.
        if (playlistFragment != null) {
            playlistFragment.startActionMode(false);
        }

        iLog.d(TAG, "onClick() - fg: " + fg + " playlistFragment: " + playlistFragment);
    }
}

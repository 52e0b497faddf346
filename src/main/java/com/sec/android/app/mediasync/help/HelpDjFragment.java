/*
 * A DJ screen for the help flow that shows fixed sample data in place of live playback.
 * newInstance stores the FUNKY speaker style and a false bind-service flag in the fragment
 * arguments. Both service callbacks only log. onResume shows the first sample title and a speaker
 * name built from the stereo speaker string plus " 1", and the visualizer toggle does nothing.
 */
package com.sec.android.app.mediasync.help;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.app.mediasync.DjFragment;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;

public class HelpDjFragment extends DjFragment {

    public static final String TAG = HelpDjFragment.class.getSimpleName();

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        iLog.d(TAG, "onServiceConnected - name: " + className);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        iLog.d(TAG, "onServiceDisconnected - name: " + className);
    }

    public static HelpDjFragment newInstance() {
        iLog.d(TAG, "HelpDjFragment newInstance()");

        HelpDjFragment f = new HelpDjFragment();

        Bundle args = new Bundle();
        args.putInt("args_speaker_style", CommonUtils.SpeakerStyle.FUNKY);
        args.putBoolean("args_do_bind_service", false);
        // The arguments are attached before the fragment is returned, so they are in place before
        // any lifecycle callback runs.
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        iLog.d(TAG, "onResume()");
        super.onResume();
        // This runs after super.onResume, so these sample values are set after the parent's resume
        // work.
        updateSongTitle(ExampleArrayAdapter.EXAMPLE_SONG_TITLE[0]);
        updateSpeakerName(getResources().getString(R.string.stereo_speaker) + " 1");
    }

    /**
     * This empty override ignores both true and false, so no visualizer work happens in the help
     * screen.
     */
    @Override
    protected void setVisualizerEnabled(boolean useVisualizer) {}

}

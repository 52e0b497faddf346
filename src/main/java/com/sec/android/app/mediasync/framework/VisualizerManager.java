/*
 * Owns at most one android.media.audiofx.Visualizer, bound to an audio session, and passes its
 * waveform and FFT captures to a single OnMlsDataCaptureListener. init swaps the visualizer when
 * the session id changes, release tears it down, and setEnabled turns capture on or off. mEnabled
 * also gates forwarding in the internal callback. release and setEnabled touch the visualizer
 * under this object's lock.
 */
package com.sec.android.app.mediasync.framework;

import android.media.audiofx.Visualizer;

public class VisualizerManager {

    public static final int UNKNOWN_SESSION_ID = -1;
    public static final int DEFUALT_SESSION_ID = 0;

    private static final String TAG = VisualizerManager.class.getSimpleName();

    /**
     * Starts true but changes only while a visualizer exists; captures are forwarded only while it
     * is true and a listener is set.
     */
    private boolean mEnabled = true;
    private int mSessionId = UNKNOWN_SESSION_ID;
    private Visualizer mVisualizer;
    private OnMlsDataCaptureListener mOnMlsDataCaptureListener;

    private final Visualizer.OnDataCaptureListener mOnDataCaptureListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

            if (mEnabled && mOnMlsDataCaptureListener != null) {
                mOnMlsDataCaptureListener.onWaveFormDataCapture(visualizer, waveform, samplingRate);
            }
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

            if (mEnabled && mOnMlsDataCaptureListener != null) {
                mOnMlsDataCaptureListener.onFftDataCapture(visualizer, fft, samplingRate);
            }
        }
    };

    /**
     * A call with the current session id does nothing. UNKNOWN_SESSION_ID releases without
     * creating a new visualizer, e.g. going from 5 to -1 leaves none and stores -1.
     */
    public void init(int sessionId) {
        iLog.d(TAG,
                "init() - sessionId: " + sessionId
                        + " - current sessionId: "
                        + mSessionId
                        + " - visualizer: "
                        + mVisualizer);

        if (mSessionId != sessionId) {
            if (mVisualizer != null) {
                release();
            }

            if (sessionId != UNKNOWN_SESSION_ID) {
                mVisualizer = new Visualizer(sessionId);
                // Capture size and listener are set while capture is disabled, as Visualizer
                // requires, and capture is switched on afterwards.
                setEnabled(false);

                // One eighth of the largest supported capture size, e.g. 1024 / 8 = 128. Callbacks
                // run at half the maximum capture rate, with both waveform and FFT requested.
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1] / 8);
                mVisualizer
                        .setDataCaptureListener(
                                mOnDataCaptureListener,
                                Visualizer.getMaxCaptureRate() / 2,
                                true,
                                true);

                setEnabled(true);
            }

            mSessionId = sessionId;
        }
    }

    /**
     * Capture is disabled first; the listener is then cleared and the native visualizer freed
     * under the lock. The session id is reset, so the next init with any id other than -1 builds a
     * new visualizer.
     */
    public void release() {
        iLog.d(TAG, "release() - sessionId: " + mSessionId);

        if (mVisualizer != null) {
            setEnabled(false);
            synchronized (this) {
                mVisualizer.setDataCaptureListener(null, 0, false, false);
                mVisualizer.release();
                mVisualizer = null;
            }
        }

        mSessionId = UNKNOWN_SESSION_ID;
    }

    /**
     * With no visualizer this does nothing, and mEnabled keeps its old value.
     */
    public void setEnabled(boolean enabled) {
        synchronized (this) {
            iLog.d(TAG, "setEnabled() - enabled: " + enabled + " - visualizer: " + mVisualizer);

            if (mVisualizer != null) {
                mVisualizer.setEnabled(enabled);
                mEnabled = enabled;
            }
        }
    }

    public interface OnMlsDataCaptureListener {
        void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate);
        void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate);
    }

    public void setDataCaptureListener(OnMlsDataCaptureListener dataCaptureListener) {
        mOnMlsDataCaptureListener = dataCaptureListener;
    }
}

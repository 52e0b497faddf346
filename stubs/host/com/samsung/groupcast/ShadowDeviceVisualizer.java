package com.samsung.groupcast;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the device's visualizer audio effect behind android.media.audiofx.Visualizer:
 * Robolectric's visualizer plus the capture size range and the highest capture rate, which the
 * platform's effect engine reports and Robolectric leaves out.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    /** The platform visualizer's smallest and largest capture sizes, in samples. */
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    /** The platform visualizer's highest capture rate, in millihertz. */
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}

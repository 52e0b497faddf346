/*
 * Stands in for the device's audio effect library behind Visualizer's static queries, which
 * Robolectric leaves unanswered: the capture sizes and the capture rate the platform's visualizer
 * supports (128 to 1024 samples, up to 20000 mHz).
 */
package com.samsung.groupcast;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowHostVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Fixed values here, where the platform reads them from the device's effect library.
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}

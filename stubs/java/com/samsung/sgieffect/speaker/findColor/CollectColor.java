/*
 * Stand-in for the OEM effect renderer's colour picker, which finds an image's main colours for the
 * wave skin. This one takes the colours of pixels spread evenly over the bitmap.
 */
package com.samsung.sgieffect.speaker.findColor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

public class CollectColor {

    public CollectColor(Resources res) {
    }

    /** Returns count rows of red, green and blue (0-255), one row per sampled pixel. */
    public int[] setImage(Bitmap bitmap, int count) {
        final int width = bitmap.getWidth();
        final int pixels = width * bitmap.getHeight();
        final int[] colors = new int[count * 3];
        for (int i = 0; i < count; i++) {
            final int p = (int) ((long) pixels * (2 * i + 1) / (2 * count));
            final int color = bitmap.getPixel(p % width, p / width);
            colors[i * 3] = Color.red(color);
            colors[i * 3 + 1] = Color.green(color);
            colors[i * 3 + 2] = Color.blue(color);
        }
        return colors;
    }
}

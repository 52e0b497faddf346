/*
 * Holds the wave skin as an array of particle bitmaps. loadBgImages decodes the array and
 * releaseBitmaps releases it. This skin has no loadSpeakerImages.
 */
package com.sec.android.app.mediasync.visualeffect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.CommonUtils;

/**
 * Bitmaps of the wave speaker style: the ten particle images, in order, that DjFragment hands to
 * the effect view as its wave textures.
 */
public class SpeakerSkinWave {
    /**
     * The index order is the order of the textures in mBitmap.
     */
    private static final int[] PARTICLES = {
            R.drawable.particle_png_000,
            R.drawable.particle_png_001,
            R.drawable.particle_png_002,
            R.drawable.particle_png_003,
            R.drawable.particle_png_004,
            R.drawable.particle_png_005,
            R.drawable.particle_png_006,
            R.drawable.particle_png_007,
            R.drawable.particle_png_008,
            R.drawable.particle_png_009
    };

    /**
     * This is null until loadBgImages runs and holds ten entries after it. releaseBitmaps sets it
     * back to null.
     */
    public Bitmap[] mBitmap;

    /**
     * A fresh array is allocated on each call, and an array already held is not released here.
     */
    public void loadBgImages(Resources res) {
        mBitmap = new Bitmap[PARTICLES.length];
        for (int i = 0; i < PARTICLES.length; i++) {
            mBitmap[i] = BitmapFactory.decodeResource(res, PARTICLES[i]);
        }
    }

    public void releaseBitmaps() {
        // The null check makes a release before loading, or a second release, do nothing.
        if (mBitmap != null) {
            for (Bitmap bitmap : mBitmap) {
                CommonUtils.releaseBitmap(bitmap);
            }
            mBitmap = null;
        }
    }
}

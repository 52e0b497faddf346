/*
 * Holds the funky skin as public bitmap fields. loadBgImages decodes the first mask and
 * loadSpeakerImages decodes the FX and base layers. changeBgImage swaps in another mask by type,
 * and releaseBitmaps releases every field and nulls it.
 */
package com.sec.android.app.mediasync.visualeffect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.CommonUtils;

/**
 * Bitmaps of the funky speaker style: the full-screen mask (one of five, a to e) and the FX and
 * base layers of the speaker and its smaller circles. DjFragment hands them to the effect view.
 */
public class SpeakerSkinFunky {
    /**
     * The index is the mask type, and the length of five bounds the valid types.
     */
    private static final int[] MASKS = {
            R.drawable.mask_a,
            R.drawable.mask_b,
            R.drawable.mask_c,
            R.drawable.mask_d,
            R.drawable.mask_e
    };

    /**
     * This is the only mask held. changeBgImage replaces it, and releaseBitmaps releases only the
     * one held at that time.
     */
    public Bitmap mMask;
    /**
     * The FX layers: base, low, mid and high.
     */
    public Bitmap mBaseFX;
    public Bitmap mLowFX;
    public Bitmap mMidFX;
    public Bitmap mHighFX;
    public Bitmap mTopBase;
    public Bitmap mTopFX;
    public Bitmap mBottomBase;
    public Bitmap mOtherTopBase;
    public Bitmap mOtherFX_A;
    public Bitmap mOtherFX_B;
    public Bitmap mOtherFX_C;
    public Bitmap mOtherFX_D;

    /**
     * Loads mask a, the mask DjFragment shows first (mask type 0).
     */
    public void loadBgImages(Resources res) {
        mMask = BitmapFactory.decodeResource(res, MASKS[0]);
    }

    /**
     * This does not touch mMask, which loadBgImages and changeBgImage manage.
     */
    public void loadSpeakerImages(Resources res) {
        mBaseFX = BitmapFactory.decodeResource(res, R.drawable.fx_base);
        mLowFX = BitmapFactory.decodeResource(res, R.drawable.fx_low);
        mMidFX = BitmapFactory.decodeResource(res, R.drawable.fx_mid);
        mHighFX = BitmapFactory.decodeResource(res, R.drawable.fx_high);
        mTopBase = BitmapFactory.decodeResource(res, R.drawable.top_base);
        mTopFX = BitmapFactory.decodeResource(res, R.drawable.fx_top);
        mBottomBase = BitmapFactory.decodeResource(res, R.drawable.bottom_base);
        mOtherTopBase = BitmapFactory.decodeResource(res, R.drawable.fx_s_top);
        mOtherFX_A = BitmapFactory.decodeResource(res, R.drawable.fx_s_a);
        mOtherFX_B = BitmapFactory.decodeResource(res, R.drawable.fx_s_b);
        mOtherFX_C = BitmapFactory.decodeResource(res, R.drawable.fx_s_c);
        mOtherFX_D = BitmapFactory.decodeResource(res, R.drawable.fx_s_d);
    }

    /**
     * Replaces mMask with the mask of the given type, 0 to 4 for a to e. The previous mask is not
     * recycled here: the effect view was handed it and may still hold it.
     */
    public void changeBgImage(Resources res, int maskType) {
        // For example, maskType 3 decodes mask_d. A value of 5 or -1 throws
        // ArrayIndexOutOfBoundsException before mMask changes.
        mMask = BitmapFactory.decodeResource(res, MASKS[maskType]);
    }

    public void releaseBitmaps() {
        // Only the current mask is released. Masks that changeBgImage replaced earlier are no
        // longer referenced here.
        CommonUtils.releaseBitmap(mMask);
        CommonUtils.releaseBitmap(mBaseFX);
        CommonUtils.releaseBitmap(mLowFX);
        CommonUtils.releaseBitmap(mMidFX);
        CommonUtils.releaseBitmap(mHighFX);
        CommonUtils.releaseBitmap(mTopBase);
        CommonUtils.releaseBitmap(mTopFX);
        CommonUtils.releaseBitmap(mBottomBase);
        CommonUtils.releaseBitmap(mOtherTopBase);
        CommonUtils.releaseBitmap(mOtherFX_A);
        CommonUtils.releaseBitmap(mOtherFX_B);
        CommonUtils.releaseBitmap(mOtherFX_C);
        CommonUtils.releaseBitmap(mOtherFX_D);
        // Nulling the fields means a later release passes null instead of reaching bitmaps that
        // are already released.
        mMask = null;
        mBaseFX = null;
        mLowFX = null;
        mMidFX = null;
        mHighFX = null;
        mTopBase = null;
        mTopFX = null;
        mBottomBase = null;
        mOtherTopBase = null;
        mOtherFX_A = null;
        mOtherFX_B = null;
        mOtherFX_C = null;
        mOtherFX_D = null;
    }
}

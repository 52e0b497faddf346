/*
 * Holds the classic skin as public bitmap fields that the caller reads directly. loadBgImages and
 * loadSpeakerImages decode separate sets, and releaseBitmaps releases all of them and nulls the
 * fields. A load call decodes fresh bitmaps into the fields, and any bitmaps already there are not
 * released by it.
 */
package com.sec.android.app.mediasync.visualeffect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.util.CommonUtils;

/**
 * Bitmaps of the classic speaker style: the background, the splash shown until the first frame,
 * and the diffuse, normal and weight maps of the speaker's four panels. DjFragment hands them to
 * the effect view.
 */
public class SpeakerSkinClassic {
    /**
     * This is the only bitmap that loadBgImages sets.
     */
    public Bitmap mBgDiffuse;
    public Bitmap mSplashBitmap;
    /**
     * Each panel (base, rubber outside, rubber inside, center) has a diffuse, a normal and a
     * weight map, in that order.
     */
    public Bitmap mBaseDiffuse;
    public Bitmap mBaseNormal;
    public Bitmap mBaseWeight;
    public Bitmap mRubberOutsideDiffuse;
    public Bitmap mRubberOutsideNormal;
    public Bitmap mRubberOutsideWeight;
    public Bitmap mRubberInsideDiffuse;
    public Bitmap mRubberInsideNormal;
    public Bitmap mRubberInsideWeight;
    public Bitmap mCenterDiffuse;
    public Bitmap mCenterNormal;
    public Bitmap mCenterWeight;

    /**
     * Only the background is decoded here, so it can be loaded apart from the speaker set.
     */
    public void loadBgImages(Resources res) {
        mBgDiffuse = BitmapFactory.decodeResource(res, R.drawable.speaker_bg_diffuse);
    }

    public void loadSpeakerImages(Resources res) {
        // decodeResource returns null when a resource cannot be decoded, so any of these fields
        // may be null after loading.
        mSplashBitmap = BitmapFactory.decodeResource(res, R.drawable.speaker_splash);
        mBaseDiffuse = BitmapFactory.decodeResource(res, R.drawable.speaker_base_diffuse);
        mBaseNormal = BitmapFactory.decodeResource(res, R.drawable.speaker_base_normal);
        mBaseWeight = BitmapFactory.decodeResource(res, R.drawable.speaker_base_weight);
        mRubberOutsideDiffuse = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_outside_diffuse);
        mRubberOutsideNormal = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_outside_normal);
        mRubberOutsideWeight = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_outside_weight);
        mRubberInsideDiffuse = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_inside_diffuse);
        mRubberInsideNormal = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_inside_normal);
        mRubberInsideWeight = BitmapFactory.decodeResource(res, R.drawable.speaker_rubber_inside_weight);
        mCenterDiffuse = BitmapFactory.decodeResource(res, R.drawable.speaker_center_diffuse);
        mCenterNormal = BitmapFactory.decodeResource(res, R.drawable.speaker_center_normal);
        mCenterWeight = BitmapFactory.decodeResource(res, R.drawable.speaker_center_weight);
    }

    /**
     * All fourteen fields go to releaseBitmap, including fields never loaded, which are passed as
     * null.
     */
    public void releaseBitmaps() {
        CommonUtils.releaseBitmap(mBgDiffuse);
        CommonUtils.releaseBitmap(mSplashBitmap);
        CommonUtils.releaseBitmap(mBaseDiffuse);
        CommonUtils.releaseBitmap(mBaseNormal);
        CommonUtils.releaseBitmap(mBaseWeight);
        CommonUtils.releaseBitmap(mRubberOutsideDiffuse);
        CommonUtils.releaseBitmap(mRubberOutsideNormal);
        CommonUtils.releaseBitmap(mRubberOutsideWeight);
        CommonUtils.releaseBitmap(mRubberInsideDiffuse);
        CommonUtils.releaseBitmap(mRubberInsideNormal);
        CommonUtils.releaseBitmap(mRubberInsideWeight);
        CommonUtils.releaseBitmap(mCenterDiffuse);
        CommonUtils.releaseBitmap(mCenterNormal);
        CommonUtils.releaseBitmap(mCenterWeight);
        // Nulling drops this object's references, so a released bitmap is not reached again
        // through these fields.
        mBgDiffuse = null;
        mSplashBitmap = null;
        mBaseDiffuse = null;
        mBaseNormal = null;
        mBaseWeight = null;
        mRubberOutsideDiffuse = null;
        mRubberOutsideNormal = null;
        mRubberOutsideWeight = null;
        mRubberInsideDiffuse = null;
        mRubberInsideNormal = null;
        mRubberInsideWeight = null;
        mCenterDiffuse = null;
        mCenterNormal = null;
        mCenterWeight = null;
    }
}

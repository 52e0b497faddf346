/*
 * Stand-in for the OEM effect renderer's speaker view, which draws the speaker skins with GL and
 * moves them with the music. No renderer is present here: this plain view takes the panels, masks,
 * textures and music values it is handed and draws none of them; it reports its first render to the
 * listener once it is shown in a window.
 */
package com.samsung.sgieffect.speaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.samsung.sgieffect.main.SGIEffectListener;

public class SGIEffectSpeaker extends View {

    public class MaskInfo {
        public int mBottomWidth;
        public int mBottomHeight;
        public int mFxWidth;
        public int mFxHeight;
        public int mTopWidth;
        public int mTopHeight;
        public Bitmap mBottomBase;
        public Bitmap mTopBase;
        public Bitmap mFX_First;
        public Bitmap mFX_Second;
        public Bitmap mFX_Third;
        public Bitmap mFX_Fourth;
        public float mFirstScale;
        public float mSecondScale;
        public float mThirdScale;
        public float mFourthScale;
        public Point mFirstCenter;
        public Point mSecondCenter;
        public Point mThirdCenter;
        public Point mFourthCenter;
        public int mOtherFirstRotate;
        public int mOtherSecondRotate;
        public int mOtherThirdRotate;
        public int mOtherFourthRotate;
    }

    private SGIEffectListener mListener;
    private boolean mFirstRenderReported;

    public SGIEffectSpeaker(Context context) {
        super(context);
    }

    public void setListener(SGIEffectListener listener) {
        mListener = listener;
    }

    public void initialize() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            public void run() {
                if (!mFirstRenderReported && mListener != null) {
                    mFirstRenderReported = true;
                    mListener.onFirstRenderFinished();
                }
            }
        });
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void finalize() {
        mListener = null;
    }

    public void enableAddBlend(boolean enable) {
    }

    public void clearNodes() {
    }

    public void setSkinMode(int mode) {
    }

    public void addPannel(int x, int y, int width, int height, Bitmap diffuse, Bitmap normal, Bitmap weight,
            int layer) {
    }

    public void addPannel(int x, int y, int width, int height, float red, float green, float blue, int layer) {
    }

    public void addPannel(int x, int y, int width, int height, Bitmap bitmap, boolean mask) {
    }

    public void validateOnSensorChange(float[] values, int type) {
    }

    public void createOthersCircleFX() {
    }

    public void createOthersCircleBase() {
    }

    public void setMaskInfomation(int index, MaskInfo info) {
    }

    public void setMaskType(int type, Bitmap mask, boolean immediately) {
    }

    public void setWaveTextures(Bitmap[] textures) {
    }

    public void createWaveTextureAtlas() {
    }

    public void setWaveMaxSlide(int maxSlide) {
    }

    public void setWaveLandscape() {
    }

    public void setWavePortraits() {
    }

    public void setWaveColors(int[] colors) {
    }

    public void setDecibelRatio(float ratio) {
    }

    public void setMovementScale(float scale) {
    }

    public void setTimeDelta(long delta) {
    }

    public void setMusiBase(float value) {
    }

    public void setMusiLow(float value) {
    }

    public void setMusiMid(float value) {
    }

    public void setMusiHigh(float value) {
    }

    public void addLowWave(int size, int life, int x, int y, int speed) {
    }

    public void addHighWave(int size, int life, int x, int y, int speed) {
    }
}

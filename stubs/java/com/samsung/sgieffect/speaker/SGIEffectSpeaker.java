/*
 * Stand-in for the OEM effect renderer's speaker view, which draws the speaker skins with GL and
 * moves them with the music. No renderer is present here: this plain view keeps the panels, masks,
 * textures and music values it is handed and reports its first render to the listener once it is
 * shown in a window.
 */
package com.samsung.sgieffect.speaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;

import com.samsung.sgieffect.main.SGIEffectListener;

import java.util.ArrayList;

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
    private boolean mZOrderOnTop;
    private boolean mResumed;
    private boolean mAddBlend = true;
    private int mSkinMode;
    // Each panel as handed over: position, size and its bitmaps or colour.
    private final ArrayList<Object[]> mPannels = new ArrayList<Object[]>();
    private boolean mOthersCircleFX;
    private boolean mOthersCircleBase;
    private final SparseArray<MaskInfo> mMaskInfos = new SparseArray<MaskInfo>();
    private int mMaskType;
    private Bitmap mMask;
    private Bitmap[] mWaveTextures;
    private boolean mWaveTextureAtlas;
    private int mWaveMaxSlide;
    private boolean mWaveLandscape;
    private int[] mWaveColors;
    private float[] mSensorValues;
    private float mDecibelRatio;
    private float mMovementScale;
    private long mTimeDelta;
    private final float[] mMusic = new float[4];
    private final ArrayList<int[]> mWaves = new ArrayList<int[]>();

    public SGIEffectSpeaker(Context context) {
        super(context);
    }

    public void setListener(SGIEffectListener listener) {
        mListener = listener;
    }

    public void initialize() {
        clearNodes();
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
        mZOrderOnTop = onTop;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    @Override
    public void finalize() {
        clearNodes();
        mMaskInfos.clear();
        mListener = null;
    }

    public void enableAddBlend(boolean enable) {
        mAddBlend = enable;
    }

    public void clearNodes() {
        mPannels.clear();
        mWaves.clear();
        mOthersCircleFX = false;
        mOthersCircleBase = false;
        mWaveTextureAtlas = false;
    }

    public void setSkinMode(int mode) {
        mSkinMode = mode;
    }

    public void addPannel(int x, int y, int width, int height, Bitmap diffuse, Bitmap normal, Bitmap weight,
            int layer) {
        mPannels.add(new Object[] {x, y, width, height, diffuse, normal, weight, layer});
    }

    public void addPannel(int x, int y, int width, int height, float red, float green, float blue, int layer) {
        mPannels.add(new Object[] {x, y, width, height, red, green, blue, layer});
    }

    public void addPannel(int x, int y, int width, int height, Bitmap bitmap, boolean mask) {
        mPannels.add(new Object[] {x, y, width, height, bitmap, mask});
    }

    public void validateOnSensorChange(float[] values, int type) {
        mSensorValues = values.clone();
    }

    public void createOthersCircleFX() {
        mOthersCircleFX = true;
    }

    public void createOthersCircleBase() {
        mOthersCircleBase = true;
    }

    public void setMaskInfomation(int index, MaskInfo info) {
        mMaskInfos.put(index, info);
    }

    public void setMaskType(int type, Bitmap mask, boolean immediately) {
        mMaskType = type;
        mMask = mask;
    }

    public void setWaveTextures(Bitmap[] textures) {
        mWaveTextures = textures;
    }

    public void createWaveTextureAtlas() {
        mWaveTextureAtlas = true;
    }

    public void setWaveMaxSlide(int maxSlide) {
        mWaveMaxSlide = maxSlide;
    }

    public void setWaveLandscape() {
        mWaveLandscape = true;
    }

    public void setWavePortraits() {
        mWaveLandscape = false;
    }

    public void setWaveColors(int[] colors) {
        mWaveColors = colors;
    }

    public void setDecibelRatio(float ratio) {
        mDecibelRatio = ratio;
    }

    public void setMovementScale(float scale) {
        mMovementScale = scale;
    }

    public void setTimeDelta(long delta) {
        mTimeDelta = delta;
    }

    public void setMusiBase(float value) {
        mMusic[0] = value;
    }

    public void setMusiLow(float value) {
        mMusic[1] = value;
    }

    public void setMusiMid(float value) {
        mMusic[2] = value;
    }

    public void setMusiHigh(float value) {
        mMusic[3] = value;
    }

    public void addLowWave(int size, int life, int x, int y, int speed) {
        mWaves.add(new int[] {0, size, life, x, y, speed});
    }

    public void addHighWave(int size, int life, int x, int y, int speed) {
        mWaves.add(new int[] {1, size, life, x, y, speed});
    }
}

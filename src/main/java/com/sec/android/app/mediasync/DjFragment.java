/*
 * Shows a music-reactive speaker visualisation in one of three styles: classic, funky or wave. The
 * style is read from the fragment arguments on each use. onCreateView builds the view tree with
 * invisible placeholder views. A one-shot global layout listener then reads their measured sizes
 * and paddings, feeds them to the SGIEffectSpeaker view and detaches the placeholders. While the
 * page is selected and the fragment is resumed, Visualizer waveform and FFT captures for the
 * current audio session drive the effect's levels, and gravity sensor readings tilt it. Broadcasts
 * refresh the song title, speaker name and wave colours, and they reset the levels when playback
 * is not running.
 */
package com.sec.android.app.mediasync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.sgieffect.main.SGIEffectListener;
import com.samsung.sgieffect.speaker.SGIEffectSpeaker;
import com.samsung.sgieffect.speaker.findColor.CollectColor;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;
import com.sec.android.app.mediasync.framework.VisualizerManager;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ScreenSizeUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;
import com.sec.android.app.mediasync.visualeffect.SpeakerSkinClassic;
import com.sec.android.app.mediasync.visualeffect.SpeakerSkinFunky;
import com.sec.android.app.mediasync.visualeffect.SpeakerSkinWave;

import java.util.Calendar;
import java.util.Random;

public class DjFragment extends MlsBaseFragment implements SensorEventListener, SGIEffectListener, UiUpdater,
        MainActivity.OnPageSelectListener {
    public static final String TAG = DjFragment.class.getSimpleName();

    /**
     * Arguments key for the style; the layout listener, onActivityCreated, the waveform handler
     * and getSpeakerStyle all read it back from the arguments rather than caching it.
     */
    protected static final String ARGS_SPEAKER_STYLE = "args_speaker_style";
    private static final String ARGS_DEVICE_TYPE = "args_device_type";

    /**
     * Starts true and is restored from the saved state; onResume passes it to
     * setEffectViewEnabled, so a fragment that was off-screen when paused stays paused on resume.
     */
    private boolean mIsPageSelected = true;
    private static final String SAVE_INSTANCE_STATE_PAGE_SELECTED = "page_selected";

    private ScreenSizeUtils.ScreenSizeInfo mScreenSizeInfo;
    private RelativeLayout mRootLayout;
    private RelativeLayout mEffectLayout;
    private SGIEffectSpeaker mEffectView;
    protected TextView mTextTitle;
    protected TextView mTextSpeakerName;
    private VisualizerManager mVisualizerManager;
    private ImageView mSplashView;

    /**
     * Each skin loads its bitmaps in buildRootLayout and frees them in onDestroy; the fields are
     * final so the same instances are used across that whole span.
     */
    private final SpeakerSkinClassic mSkinClassic = new SpeakerSkinClassic();
    private final SpeakerSkinFunky mSkinFunky = new SpeakerSkinFunky();
    /**
     * Index of the active funky mask, kept in the range 0 to 4 to match the five configurations
     * passed to setMaskInfomation.
     */
    private int mCurrentMask = 0;
    /**
     * Milliseconds summed from accepted waveform updates since the last mask change; onResume sets
     * it back to zero.
     */
    private long mChangedTime;
    /**
     * Minimum time in milliseconds a funky mask is kept before a loud passage may switch it.
     */
    private static final long KEEP_MASK_TYPE = 8000;

    private final SpeakerSkinWave mSkinWave = new SpeakerSkinWave();
    /**
     * Screen positions where new waves start. onActivityCreated sets them from the screen size,
     * and touching the wave style moves the high one.
     */
    private Point mWaveHighPos;
    private Point mWaveLowPos;
    private Point mWaveMidPos;
    /**
     * Band levels from the previous FFT capture; a band that rises above its previous value can
     * spawn a wave.
     */
    private float[] mPrevDbValues = null;
    /**
     * Time of the last wave spawn; starting at 0 lets the first capture pass the 300 ms gate.
     */
    private long mPrevTimeFFT = 0;

    private SensorManager mSensorManager;
    private Sensor mGravityMeter;

    /**
     * Static, so it is shared by every instance. newInstance sets it to true. onCreate without
     * saved state, onPause and the first enable all set it back to false. While it is true, one
     * call to setEffectViewEnabled(true) skips mEffectView.onResume().
     */
    private static boolean mIsNeedToResumeEffectView = false;
    private static final float MOVEMENT_SCALE = 1.4f;
    /**
     * Last gravity vector accepted by onSensorChanged. It is static and mutable, so it is shared
     * across instances, and a reading replaces it only after moving more than 0.5 away.
     */
    private static final float GRAVITY[] = {0f, 0f, 0f};
    /**
     * Thirteen rows of three values, the same count that is passed to CollectColor.setImage, used
     * as the wave colours until album art arrives and whenever the art extra is null.
     */
    private static final int[] DEFAULT_ALBUM_ART_COLOR_TABLE = {
            0, 0, 0,
            242, 64, 197,
            166, 49, 234,
            234, 56, 188,
            195, 44, 221,
            1, 61, 244,
            223, 57, 176,
            203, 1, 86,
            185, 1, 210,
            188, 2, 82,
            159, 17, 216,
            241, 5, 125,
            2, 47, 179
    };

    /**
     * Runs after the first layout pass, when the placeholder views have real widths and heights;
     * reading them earlier would give zero sizes to the effect view.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            iLog.d(TAG, "mOnEffectLayoutListener - onGlobalLayout()");

            final int speakerStyle = getArguments().getInt(ARGS_SPEAKER_STYLE);
            switch (speakerStyle) {
            case CommonUtils.SpeakerStyle.CLASSIC:
                adjustSpeakerClassic(mEffectLayout);
                break;
            case CommonUtils.SpeakerStyle.FUNKY:
                adjustSpeakerFunky(mEffectLayout);
                break;
            case CommonUtils.SpeakerStyle.WAVE:
                adjustSpeakerWave(mEffectLayout);
                break;
            }

            // The listener removes itself so the panels are built once, then drops the placeholder
            // layout from the tree, since it exists only to be measured.
            final ViewTreeObserver vto = mRootLayout.getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(this);
            mRootLayout.removeView(mEffectLayout);
        }
    };

    /**
     * A Handler made with the no-argument constructor binds to the creating thread's Looper, so
     * the splash is removed on that thread however onFirstRenderFinished is called; only the
     * classic style sets mSplashView.
     */
    private final Handler mRemoveSplashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mSplashView != null) {
                mRootLayout.removeView(mSplashView);
            }
        }
    };

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        // The visualizer is switched on as soon as the service binds, which also registers the
        // session-id receiver.
        setVisualizerEnabled(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        super.onServiceDisconnected(className);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVE_INSTANCE_STATE_PAGE_SELECTED, mIsPageSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this fragment to the base class as its UiUpdater, so updateUiAll and the receiver
        // registration methods below are supplied by this class.
        setUiUpdater(this);
        if (savedInstanceState != null) {
            // A restored fragment keeps its page-selected state, while a fresh one clears the
            // shared resume flag that newInstance just set.
            mIsPageSelected = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_PAGE_SELECTED, true);
        } else {
            mIsNeedToResumeEffectView = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        iLog.d(TAG, "onCreateView() - savedInstanceState: " + savedInstanceState);

        // buildRootLayout and the layout listener read mScreenSizeInfo, so it must be filled in
        // before either runs.
        mScreenSizeInfo = ScreenSizeUtils.getScreenInfo(getActivity());

        final int speakerStyle = getArguments().getInt(ARGS_SPEAKER_STYLE);
        mRootLayout = buildRootLayout(speakerStyle);
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        return mRootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iLog.d(TAG, "onActivityCreated() - savedInstanceState: " + savedInstanceState);

        // The visualizer manager and sensor are created here, after onCreateView, and are first
        // used in onResume; onDestroy releases the manager.
        mVisualizerManager = new VisualizerManager();
        mVisualizerManager.setDataCaptureListener(mOnDataCaptureListener);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mGravityMeter = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // Four band slots match the four FFT bins read in updateVisualizerFFT.
        mDbValues = new float[4];
        mPrevDbValues = new float[4];
        for (int i = 0; i < 4; i++) {
            mPrevDbValues[i] = 0.0f;
        }
        // Example for a 1080 by 1920 screen: low at (540, 1440), mid at (270, 960), high at (1080,
        // 0), the top-right corner until a touch moves it.
        mWaveLowPos = new Point();
        mWaveLowPos.x = mScreenSizeInfo.width / 2;
        mWaveLowPos.y = mScreenSizeInfo.height - (mScreenSizeInfo.height / 4);
        mWaveMidPos = new Point();
        mWaveMidPos.x = mScreenSizeInfo.width / 4;
        mWaveMidPos.y = mScreenSizeInfo.height / 2;
        mWaveHighPos = new Point();
        mWaveHighPos.x = mScreenSizeInfo.width;
        mWaveHighPos.y = 0;

        final int speakerStyle = getArguments().getInt(ARGS_SPEAKER_STYLE);

        // The speakerStyle captured here is fixed for the view's life. Only the wave style
        // consumes touches, placing the high-wave origin at the raw screen coordinates; other
        // styles return false so the touch is not consumed.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean ret = false;
                if (speakerStyle == CommonUtils.SpeakerStyle.WAVE) {
                    mWaveHighPos.x = (int) event.getRawX();
                    mWaveHighPos.y = (int) event.getRawY();
                    ret = true;
                }
                return ret;
            }
        });
        mEffectView.setWaveColors(DEFAULT_ALBUM_ART_COLOR_TABLE);

        // Runs after buildSongInfoView has set the two TextView fields that it styles.
        updateTextStyle(speakerStyle);
    }

    @Override
    public void onResume() {
        super.onResume();
        iLog.d(TAG, "onResume()");

        // SENSOR_DELAY_GAME gives frequent gravity updates; onPause unregisters the listener so
        // the sensor is not used while the fragment is in the background.
        mSensorManager.registerListener(this, mGravityMeter, SensorManager.SENSOR_DELAY_GAME);

        // Resetting the timer makes a resumed funky speaker keep its mask for at least
        // KEEP_MASK_TYPE before it can switch.
        mChangedTime = 0;
        setEffectViewEnabled(mIsPageSelected);

        CommonUtils.setGpuLimitEnabled(true,mContext);

        // The page-select listener is attached last, after the effect view has been set to the
        // current page state.
        setOnPageSelectedListenerEnabled(true);
    }

    @Override
    public void onPause() {
        iLog.d(TAG, "onPause()");

        // Teardown runs in roughly the reverse order of onResume. Clearing the resume flag makes
        // the next enable call mEffectView.onResume().
        setOnPageSelectedListenerEnabled(false);
        mSensorManager.unregisterListener(this, mGravityMeter);

        mIsNeedToResumeEffectView = false;
        setEffectViewEnabled(false);
        CommonUtils.setGpuLimitEnabled(false,mContext);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        iLog.d(TAG, "onDestroy()");

        // The capture listener is detached before release so no callback reaches a released
        // manager through this fragment.
        mVisualizerManager.setDataCaptureListener(null);
        mVisualizerManager.release();
        if (mEffectView != null) {
            // The effect view's finalize() is called explicitly here to free its resources; the
            // reference is then nulled so the null checks elsewhere skip it.
            mEffectView.finalize();
            mEffectView = null;
        }

        mSkinClassic.releaseBitmaps();
        mSkinFunky.releaseBitmaps();
        mSkinWave.releaseBitmaps();

        // With mDbValues null, any later FFT callback fails the guard in updateVisualizerFFT and
        // does nothing.
        mDbValues = null;

        super.onDestroy();
    }

    @Override
    protected void setCreateOptions(ICreateOptions createOptions) {
        // The argument is ignored and the DJ menu builder is always installed; the three option
        // overrides below follow the same pattern.
        super.setCreateOptions(new CreateDjOptionsImpl());
    }

    @Override
    protected void setFirstOptionClickListener(OnOptionClickListener listener) {
        super.setFirstOptionClickListener(new SpeakerStyleOptionImpl());
    }

    @Override
    protected void setSecondOptionClickListener(OnOptionClickListener listener) {
        super.setSecondOptionClickListener(new LaunchPlaylistOptionImpl());
    }

    @Override
    protected void setThirdOptionClickListener(OnOptionClickListener listener) {
        super.setThirdOptionClickListener(new MembersOptionImpl());
    }

    @Override
    public void onPageSelected() {
        // Called by MainActivity while this fragment is its DJ page listener; selecting the page
        // resumes rendering and the visualizer, and unselecting pauses both.
        mIsPageSelected = true;
        setEffectViewEnabled(mIsPageSelected);
    }

    @Override
    public void onPageUnselected() {
        mIsPageSelected = false;
        setEffectViewEnabled(mIsPageSelected);
    }

    public static DjFragment newInstance(int speakerStyle, int deviceType) {

        iLog.d(TAG, "DjFragment newInstance() - speakerStyle: " + speakerStyle + " deviceType: " + deviceType);

        // Style and device type travel in the arguments Bundle, so they survive recreation. The
        // static resume flag is set here for the next enable.
        final DjFragment dj = new DjFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_SPEAKER_STYLE, speakerStyle);
        args.putInt(ARGS_DEVICE_TYPE, deviceType);
        dj.setArguments(args);
        mIsNeedToResumeEffectView = true;
        return dj;
    }

    /*
     * bellow are mics methods
     */

    protected void updateSongTitle(String title) {
        iLog.d(TAG, "updateSongTitle() - title: " + title);

        // mTextTitle is set in buildSongInfoView, so this works only after onCreateView.
        mTextTitle.setText(title);
    }

    protected void updateSpeakerName(String speakerName) {
        iLog.d(TAG, "updateSpeakerName() - speakerName: " + speakerName);
        mTextSpeakerName.setText(speakerName);
    }

    /**
     * Under the AMERICANO UX the speaker name is always bold. Classic uses its own colour
     * resources, funky and wave share one pair, and on tablets funky and wave get a light title
     * typeface.
     */
    private void updateTextStyle(int speakerStyle) {
        iLog.d(TAG, "updateTextStyle() - speakerStyle: " + speakerStyle);

        if (mUxVersion == CommonUtils.UxVersion.AMERICANO) {
            mTextSpeakerName.setTypeface(null, Typeface.BOLD);
        }

        switch (speakerStyle) {
        case CommonUtils.SpeakerStyle.CLASSIC:
            mTextTitle.setTextColor(getResources().getColor(R.color.dj_classic_text_title));
            mTextSpeakerName.setTextColor(getResources().getColor(R.color.dj_classic_text_speaker_name));
            break;
        case CommonUtils.SpeakerStyle.FUNKY:
        case CommonUtils.SpeakerStyle.WAVE:
            if (mUiType == CommonUtils.UiType.TABLET) {
                CommonUtils.setLightTypeface(mTextTitle);
            }
            mTextTitle.setTextColor(getResources().getColor(R.color.dj_funky_text_title));
            mTextSpeakerName.setTextColor(getResources().getColor(R.color.dj_funky_text_speaker_name));
            break;
        default:
            break;
        }
    }

    @Deprecated
    public int getSpeakerStyle() {
        // Reads the style from the arguments, the same source the rest of the class uses.
        return getArguments().getInt(ARGS_SPEAKER_STYLE);
    }

    /*
     * show a toast for the speaker type this device was assigned
     */
    private void showSpeakerTypeChangeToast() {
        // Looks up this device's own record by its IP address; only a SLAVE device shows the
        // toast.
        DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(DeviceUtils.getDeviceId("ip", DeviceUtils.getMyIp(mContext),
                mContext), mContext);

        if (deviceInfo.deviceType == DeviceInfo.DeviceType.SLAVE) {

            int msgResId = 0;

            // Speaker types with no case leave msgResId at 0, and the check below then shows
            // nothing.
            switch (ServiceUtils.getCurrentSpeakerType()) {
            case DeviceInfo.SpeakerType.FRONT_LEFT:
                msgResId = R.string.device_selected_as_the_left;
                break;
            case DeviceInfo.SpeakerType.FRONT_RIGHT:
                msgResId = R.string.device_selected_as_the_right;
                break;
            case DeviceInfo.SpeakerType.CENTER:
                msgResId = R.string.device_selected_as_the_center;
                break;
            case DeviceInfo.SpeakerType.WOOFER:
                msgResId = R.string.device_selected_as_the_woofer;
                break;
            case DeviceInfo.SpeakerType.REAR_LEFT:
                msgResId = R.string.device_selected_as_the_surround_left;
                break;
            case DeviceInfo.SpeakerType.REAR_RIGHT:
                msgResId = R.string.device_selected_as_the_surround_right;
                break;
            case DeviceInfo.SpeakerType.STEREO:
                msgResId = R.string.device_selected_as_the_stereo;
                break;

            }

            if (msgResId != 0) {
                Toast.makeText(mContext, msgResId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Children added later draw on top. The stacking order is the splash (classic only), the
     * placeholder layout, the effect view, the cover view and the song info. Both mEffectView and
     * mEffectLayout are set here as a side effect.
     */
    private RelativeLayout buildRootLayout(int speakerStyle) {

        iLog.d(TAG, "buildRootLayout() - speakerStyle: " + speakerStyle);

        final RelativeLayout rootLayout = new RelativeLayout(mContext);
        final ImageView coverView = new ImageView(mContext);

        final Resources resources = getResources();

        final View songInfoView = buildSongInfoView();
        mEffectView = buildEffectView();

        switch (speakerStyle) {
        case CommonUtils.SpeakerStyle.CLASSIC:
            // Classic fixes the root and the cover to the real screen size, and the cover shows
            // the background bitmap stretched with FIT_XY over the effect view.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mScreenSizeInfo.realWidth, mScreenSizeInfo.realHeight);
            rootLayout.setLayoutParams(lp);

            mSkinClassic.loadBgImages(resources);

            mSkinClassic.loadSpeakerImages(resources);

            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            coverView.setImageBitmap(mSkinClassic.mBgDiffuse);
            coverView.setLayoutParams(lp);

            mSplashView = new ImageView(mContext);
            mSplashView.setImageBitmap(mSkinClassic.mSplashBitmap);
            mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);

            rootLayout.addView(mSplashView);

            mEffectLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.visual_effect_classic, null);

            break;
        case CommonUtils.SpeakerStyle.FUNKY:

            mSkinFunky.loadBgImages(resources);

            mSkinFunky.loadSpeakerImages(resources);

            // Funky turns off the effect view's additive blending and sets a flat background
            // colour on the root; its cover view gets no bitmap.
            if (mEffectView != null) {
                mEffectView.enableAddBlend(false);
            }

            rootLayout.setBackgroundResource(R.color.dj_funky_background);

            mEffectLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.visual_effect_funky, null);

            break;
        case CommonUtils.SpeakerStyle.WAVE:
            // Wave needs no placeholder views, so an empty RelativeLayout stands in to keep the
            // add and remove steps uniform.
            mSkinWave.loadBgImages(resources);

            mEffectLayout = new RelativeLayout(mContext);
            break;
        }

        // With soft keys, the song info is pushed clear of them. Example: a horizontal bar of
        // softKeySize 144 adds 144 to bottomMargin, while a vertical bar adds it to rightMargin
        // instead.
        if (mScreenSizeInfo.mode != ScreenSizeUtils.SoftKey.NONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songInfoView.getLayoutParams();
            switch (mScreenSizeInfo.mode) {
            case ScreenSizeUtils.SoftKey.HORIZONTAL:
                params.bottomMargin += mScreenSizeInfo.softKeySize;
                //because the height of coverView is fixed to real height, it needs to be moved up to compensate soft key height.
                moveUpClassicSpeaker(speakerStyle, coverView);
                break;
            case ScreenSizeUtils.SoftKey.VERTICAL:
                params.rightMargin += mScreenSizeInfo.softKeySize;
                break;
            }
            songInfoView.setLayoutParams(params);
        }
        // mEffectLayout must be added to the tree so it gets measured; the layout listener removes
        // it again afterwards.
        rootLayout.addView(mEffectLayout);
        rootLayout.addView(mEffectView);
        rootLayout.addView(coverView);
        rootLayout.addView(songInfoView);

        return rootLayout;
    }

    /**
     * Only the classic style is shifted. The cover moves up by softKeySize, and a fresh classic
     * layout replaces the one inflated in buildRootLayout with each speaker part's top padding
     * reduced by the same amount. adjustSpeakerClassic reads those paddings as panel positions.
     * The right and bottom paddings are set to 0.
     */
    private void moveUpClassicSpeaker(int speakerStyle, View coverView) {
        if (speakerStyle == CommonUtils.SpeakerStyle.CLASSIC) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            params.topMargin -= mScreenSizeInfo.softKeySize;
            coverView.setLayoutParams(params);

            mEffectLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.visual_effect_classic, null);

            View classicSpeaker = mEffectLayout.findViewById(R.id.base_outside);
            classicSpeaker.setPadding(classicSpeaker.getPaddingLeft(), classicSpeaker.getPaddingTop() - mScreenSizeInfo.softKeySize, 0, 0);
            classicSpeaker = mEffectLayout.findViewById(R.id.rubber_outside);
            classicSpeaker.setPadding(classicSpeaker.getPaddingLeft(), classicSpeaker.getPaddingTop() - mScreenSizeInfo.softKeySize, 0, 0);
            classicSpeaker = mEffectLayout.findViewById(R.id.rubber_inside);
            classicSpeaker.setPadding(classicSpeaker.getPaddingLeft(), classicSpeaker.getPaddingTop() - mScreenSizeInfo.softKeySize, 0, 0);
            classicSpeaker = mEffectLayout.findViewById(R.id.center_gradation);
            classicSpeaker.setPadding(classicSpeaker.getPaddingLeft(), classicSpeaker.getPaddingTop() - mScreenSizeInfo.softKeySize, 0, 0);
            classicSpeaker = mEffectLayout.findViewById(R.id.center_circle);
            classicSpeaker.setPadding(classicSpeaker.getPaddingLeft(), classicSpeaker.getPaddingTop() - mScreenSizeInfo.softKeySize, 0, 0);
        }
    }

    private SGIEffectSpeaker buildEffectView() {
        iLog.d(TAG, "getEffectView()");

        // Registering this fragment as the listener is what routes onFirstRenderFinished to the
        // splash removal.
        final SGIEffectSpeaker effectView = new SGIEffectSpeaker(getActivity());
        effectView.setListener(this);
        effectView.initialize();

        effectView.setZOrderOnTop(false);

        return effectView;
    }

    private View buildSongInfoView() {
        iLog.d(TAG, "getSongInfoView()");

        // Bottom-aligned full-width strip. Its layout params are created here because
        // buildRootLayout casts them to RelativeLayout.LayoutParams when adding soft-key margins.
        final View songInfoView = LayoutInflater.from(getActivity()).inflate(R.layout.dj_song_info_layout, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        songInfoView.setLayoutParams(params);

        mTextTitle = (TextView) songInfoView.findViewById(R.id.dj_song_info_title);
        mTextSpeakerName = (TextView) songInfoView.findViewById(R.id.dj_song_info_speaker_name);
        return songInfoView;
    }

    /**
     * Skin mode 0. Each panel takes its x and y from the placeholder's left and top padding and
     * its size from the measured view. The parts are added base first and center last.
     */
    private void adjustSpeakerClassic(View layout) {
        iLog.d(TAG, "adjustSpeakerClassic()");

        if (mEffectView != null) {
            // Clearing first prevents nodes from an earlier build from piling up if this runs
            // again.
            mEffectView.clearNodes();

            mEffectView.setSkinMode(0);

            final View baseViewFromXML = layout.findViewById(R.id.base_outside);
            final View rubberOutsideViewFromXML = layout.findViewById(R.id.rubber_outside);
            final View rubberInsideViewFromXML = layout.findViewById(R.id.rubber_inside);
            final View centerViewFromXML = layout.findViewById(R.id.center_circle);

            // fit mSplashView to the speaker base
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSplashView.getLayoutParams();
            layoutParams.width = baseViewFromXML.getWidth();
            layoutParams.height = baseViewFromXML.getHeight();
            layoutParams.leftMargin = baseViewFromXML.getPaddingLeft();
            layoutParams.topMargin = baseViewFromXML.getPaddingTop();
            mSplashView.setLayoutParams(layoutParams);


            mEffectView.addPannel(baseViewFromXML.getPaddingLeft(), baseViewFromXML.getPaddingTop(),
                    baseViewFromXML.getWidth(),
                    baseViewFromXML.getHeight(), mSkinClassic.mBaseDiffuse, mSkinClassic.mBaseNormal,
                    mSkinClassic.mBaseWeight, -1);
            mEffectView.addPannel(rubberOutsideViewFromXML.getPaddingLeft(), rubberOutsideViewFromXML.getPaddingTop(),
                    rubberOutsideViewFromXML.getWidth(), rubberOutsideViewFromXML.getHeight(),
                    mSkinClassic.mRubberOutsideDiffuse, mSkinClassic.mRubberOutsideNormal,
                    mSkinClassic.mRubberOutsideWeight, -1);
            mEffectView.addPannel(rubberInsideViewFromXML.getPaddingLeft(), rubberInsideViewFromXML.getPaddingTop(),
                    rubberInsideViewFromXML.getWidth(), rubberInsideViewFromXML.getHeight(),
                    mSkinClassic.mRubberInsideDiffuse, mSkinClassic.mRubberInsideNormal,
                    mSkinClassic.mRubberInsideWeight, -1);
            mEffectView.addPannel(centerViewFromXML.getPaddingLeft(), centerViewFromXML.getPaddingTop(),
                    centerViewFromXML.getWidth(), centerViewFromXML.getHeight(), mSkinClassic.mCenterDiffuse,
                    mSkinClassic.mCenterNormal, mSkinClassic.mCenterWeight, -1);

            // A fixed starting tilt is used until the first gravity reading changes it in
            // onSensorChanged.
            mEffectView.validateOnSensorChange(new float[]{-3, 3, 7}, 0);
        }
    }

    /**
     * Skin mode 1. Panels are added for the dark backdrop, the FX layers and the top base. Five
     * mask configurations, indexed 0 to 4, are then defined, and mask 0 is made active to match
     * the initial mCurrentMask.
     */
    private void adjustSpeakerFunky(View layout) {
        iLog.d(TAG, "adjustSpeakerFunky()");

        if (mEffectView != null) {
            mEffectView.clearNodes();

            mEffectView.setSkinMode(1);

            final View fxView = layout.findViewById(R.id.fx_size);
            final View bottomBaseView = layout.findViewById(R.id.bottom_base);
            final View topBaseView = layout.findViewById(R.id.top_base);
            final View allBaseView = layout.findViewById(R.id.all_base);
            final View maskA_one_center = layout.findViewById(R.id.mask_a_first_center);
            final View maskA_two_center = layout.findViewById(R.id.mask_a_second_center);
            final View maskA_three_center = layout.findViewById(R.id.mask_a_third_center);
            final View maskA_four_center = layout.findViewById(R.id.mask_a_fourth_center);
            final View maskB_one_center = layout.findViewById(R.id.mask_b_first_center);
            final View maskB_two_center = layout.findViewById(R.id.mask_b_second_center);
            final View maskB_three_center = layout.findViewById(R.id.mask_b_third_center);
            final View maskB_four_center = layout.findViewById(R.id.mask_b_fourth_center);
            final View maskC_one_center = layout.findViewById(R.id.mask_c_first_center);
            final View maskC_two_center = layout.findViewById(R.id.mask_c_second_center);
            final View maskC_three_center = layout.findViewById(R.id.mask_c_third_center);
            final View maskC_four_center = layout.findViewById(R.id.mask_c_fourth_center);
            final View maskD_one_center = layout.findViewById(R.id.mask_d_first_center);
            final View maskD_two_center = layout.findViewById(R.id.mask_d_second_center);
            final View maskD_three_center = layout.findViewById(R.id.mask_d_third_center);
            final View maskD_four_center = layout.findViewById(R.id.mask_d_fourth_center);
            final View maskE_one_center = layout.findViewById(R.id.mask_e_first_center);
            final View maskE_two_center = layout.findViewById(R.id.mask_e_second_center);
            final View maskE_three_center = layout.findViewById(R.id.mask_e_third_center);
            final View maskE_four_center = layout.findViewById(R.id.mask_e_fourth_center);

            // 35/1000 gives an even dark grey of 0.035 per channel for the backdrop panel.
            float color = 35f / 1000f;
            mEffectView.addPannel(allBaseView.getPaddingLeft(), allBaseView.getPaddingTop(), allBaseView.getWidth(),
                    allBaseView.getHeight(), color, color, color, 1);

            mEffectView.addPannel(fxView.getPaddingLeft(), fxView.getPaddingTop(), fxView.getWidth(), fxView.getHeight(),
                    mSkinFunky.mBaseFX, false);

            mEffectView.addPannel(fxView.getPaddingLeft(), fxView.getPaddingTop(), fxView.getWidth(), fxView.getHeight(),
                    mSkinFunky.mLowFX, false);

            mEffectView.createOthersCircleFX();

            mEffectView.addPannel(fxView.getPaddingLeft(), fxView.getPaddingTop(), fxView.getWidth(), fxView.getHeight(),
                    mSkinFunky.mMidFX, false);
            mEffectView.addPannel(fxView.getPaddingLeft(), fxView.getPaddingTop(), fxView.getWidth(), fxView.getHeight(),
                    mSkinFunky.mHighFX, false);

            mEffectView.addPannel(topBaseView.getPaddingLeft(), topBaseView.getPaddingTop(), topBaseView.getWidth(),
                    topBaseView.getHeight(), mSkinFunky.mTopBase, false);
            mEffectView.addPannel(topBaseView.getPaddingLeft(), topBaseView.getPaddingTop(), topBaseView.getWidth(),
                    topBaseView.getHeight(), mSkinFunky.mTopFX, false);

            // One MaskInfo object is reused for all five masks. The bottom, FX and top sizes and
            // base bitmaps are set once, and every scale, centre, rotation and FX field is
            // reassigned before each setMaskInfomation call.
            SGIEffectSpeaker.MaskInfo info = mEffectView.new MaskInfo();
            info.mBottomWidth = bottomBaseView.getWidth();
            info.mBottomHeight = bottomBaseView.getHeight();
            info.mFxWidth = fxView.getWidth();
            info.mFxHeight = fxView.getHeight();
            info.mTopWidth = topBaseView.getWidth();
            info.mTopHeight = topBaseView.getHeight();
            info.mBottomBase = mSkinFunky.mBottomBase;
            info.mTopBase = mSkinFunky.mOtherTopBase;

            info.mFirstScale = 0.63f;
            // Each centre is taken from a placeholder's left and top padding, the same position
            // convention used for panels.
            info.mFirstCenter = new Point(maskA_one_center.getPaddingLeft(), maskA_one_center.getPaddingTop());
            info.mSecondScale = 0.78f;
            info.mSecondCenter = new Point(maskA_two_center.getPaddingLeft(), maskA_two_center.getPaddingTop());
            info.mThirdScale = 0.64f;
            info.mThirdCenter = new Point(maskA_three_center.getPaddingLeft(), maskA_three_center.getPaddingTop());
            info.mFourthScale = 0.30f;
            info.mFourthCenter = new Point(maskA_four_center.getPaddingLeft(), maskA_four_center.getPaddingTop());

            info.mOtherFirstRotate = 145;
            info.mOtherSecondRotate = 30;
            info.mOtherThirdRotate = -65;
            info.mOtherFourthRotate = 0;

            info.mFX_First = mSkinFunky.mOtherFX_B;
            info.mFX_Second = mSkinFunky.mOtherFX_D;
            info.mFX_Third = mSkinFunky.mOtherFX_A;
            info.mFX_Fourth = mSkinFunky.mOtherFX_C;

            mEffectView.setMaskInfomation(0, info);

            info.mFirstScale = 0.87f;
            info.mFirstCenter = new Point(maskB_one_center.getPaddingLeft(), maskB_one_center.getPaddingTop());
            info.mSecondScale = 0.52f;
            info.mSecondCenter = new Point(maskB_two_center.getPaddingLeft(), maskB_two_center.getPaddingTop());
            info.mThirdScale = 0.29f;
            info.mThirdCenter = new Point(maskB_three_center.getPaddingLeft(), maskB_three_center.getPaddingTop());
            info.mFourthScale = 0.75f;
            info.mFourthCenter = new Point(maskB_four_center.getPaddingLeft(), maskB_four_center.getPaddingTop());

            info.mOtherFirstRotate = -145;
            info.mOtherSecondRotate = 210;
            info.mOtherThirdRotate = -75;
            info.mOtherFourthRotate = -25;

            info.mFX_First = mSkinFunky.mOtherFX_B;
            info.mFX_Second = mSkinFunky.mOtherFX_D;
            info.mFX_Third = mSkinFunky.mOtherFX_C;
            info.mFX_Fourth = mSkinFunky.mOtherFX_A;

            mEffectView.setMaskInfomation(1, info);

            info.mFirstScale = 0.60f;
            info.mFirstCenter = new Point(maskC_one_center.getPaddingLeft(), maskC_one_center.getPaddingTop());
            info.mSecondScale = 0.39f;
            info.mSecondCenter = new Point(maskC_two_center.getPaddingLeft(), maskC_two_center.getPaddingTop());
            info.mThirdScale = 0.66f;
            info.mThirdCenter = new Point(maskC_three_center.getPaddingLeft(), maskC_three_center.getPaddingTop());
            info.mFourthScale = 1.00f;
            info.mFourthCenter = new Point(maskC_four_center.getPaddingLeft(), maskC_four_center.getPaddingTop());

            info.mOtherFirstRotate = -180;
            info.mOtherSecondRotate = 120;
            info.mOtherThirdRotate = 70;
            info.mOtherFourthRotate = -35;

            info.mFX_First = mSkinFunky.mOtherFX_B;
            info.mFX_Second = mSkinFunky.mOtherFX_D;
            info.mFX_Third = mSkinFunky.mOtherFX_A;
            info.mFX_Fourth = mSkinFunky.mOtherFX_C;

            mEffectView.setMaskInfomation(2, info);

            info.mFirstScale = 0.83f;
            info.mFirstCenter = new Point(maskD_one_center.getPaddingLeft(), maskD_one_center.getPaddingTop());
            info.mSecondScale = 1.00f;
            info.mSecondCenter = new Point(maskD_two_center.getPaddingLeft(), maskD_two_center.getPaddingTop());
            info.mThirdScale = 0.45f;
            info.mThirdCenter = new Point(maskD_three_center.getPaddingLeft(), maskD_three_center.getPaddingTop());
            info.mFourthScale = 0.26f;
            info.mFourthCenter = new Point(maskD_four_center.getPaddingLeft(), maskD_four_center.getPaddingTop());

            info.mOtherFirstRotate = -145;
            info.mOtherSecondRotate = 0;
            info.mOtherThirdRotate = -85;
            info.mOtherFourthRotate = -30;

            info.mFX_First = mSkinFunky.mOtherFX_B;
            info.mFX_Second = mSkinFunky.mOtherFX_A;
            info.mFX_Third = mSkinFunky.mOtherFX_C;
            info.mFX_Fourth = mSkinFunky.mOtherFX_D;

            mEffectView.setMaskInfomation(3, info);

            info.mFirstScale = 0.44f;
            info.mFirstCenter = new Point(maskE_one_center.getPaddingLeft(), maskE_one_center.getPaddingTop());
            info.mSecondScale = 0.21f;
            info.mSecondCenter = new Point(maskE_two_center.getPaddingLeft(), maskE_two_center.getPaddingTop());
            info.mThirdScale = 0.52f;
            info.mThirdCenter = new Point(maskE_three_center.getPaddingLeft(), maskE_three_center.getPaddingTop());
            info.mFourthScale = 0.94f;
            info.mFourthCenter = new Point(maskE_four_center.getPaddingLeft(), maskE_four_center.getPaddingTop());

            info.mOtherFirstRotate = 140;
            info.mOtherSecondRotate = 110;
            info.mOtherThirdRotate = 25;
            info.mOtherFourthRotate = -25;

            info.mFX_First = mSkinFunky.mOtherFX_D;
            info.mFX_Second = mSkinFunky.mOtherFX_C;
            info.mFX_Third = mSkinFunky.mOtherFX_B;
            info.mFX_Fourth = mSkinFunky.mOtherFX_A;

            mEffectView.setMaskInfomation(4, info);

            mEffectView.createOthersCircleBase();

            // The mask panel covers the full real screen, unlike the other panels, which take
            // their bounds from placeholders.
            mEffectView
                    .addPannel(0, 0, mScreenSizeInfo.realWidth, mScreenSizeInfo.realHeight, mSkinFunky.mMask, true);

            // Tint colour: red 0, green 198/255, about 0.776, and blue 1.
            float red = 0f;
            float green = 198f / 255.0f;
            float blue = 1f;
            mEffectView.addPannel(allBaseView.getPaddingLeft(), allBaseView.getPaddingTop(), allBaseView.getWidth(),
                    allBaseView.getHeight(), red, green, blue, 1);

            mEffectView.setMaskType(0, mSkinFunky.mMask, true);
        }
    }

    /**
     * Skin mode 2. The wave style draws on a full-screen black panel, and its texture atlas is
     * built only after the textures are handed over. The orientation is checked once here, at
     * layout time.
     */
    private void adjustSpeakerWave(View layout) {
        if (mEffectView != null) {
            mEffectView.clearNodes();
            float color = 0.0f;
            mEffectView.addPannel(0, 0, mScreenSizeInfo.realWidth, mScreenSizeInfo.realHeight, color, color,
                    color, 1);
            mEffectView.setWaveTextures(mSkinWave.mBitmap);
            mEffectView.createWaveTextureAtlas();

            mEffectView.setWaveMaxSlide(370);

            if (CommonUtils.isLandscapeScreen(mContext)) {
                mEffectView.setWaveLandscape();
            } else {
                mEffectView.setWavePortraits();
            }
            mEffectView.setSkinMode(2);
        }
    }


    /**
     * Computes a loudness value from waveform bytes and forwards it at most about 20 times a
     * second. Buffers whose squares sum to zero, including empty ones, are skipped entirely.
     */
    private void updateVisualizer(byte[] bytes) {
        double tempDb = 0.0;

        int len = bytes.length;
        // The last byte is left out of the sum, and the divisor len - 1 matches that.
        for (int i = 0; i < len - 1; i++) {
            tempDb += (bytes[i] * bytes[i]);
        }

        if (tempDb > 0) {
            double tempRMS = tempDb / (len - 1);
            double rootTempRMS = Math.sqrt(tempRMS);

            // Every non-silent capture adds to the accumulator, including those the rate limit
            // rejects, so the next accepted update averages all of them.
            mAccRms += rootTempRMS;
            mCount++;

            // The first capture only records a start time and emits nothing.
            if (mPrevTime == null) {
                mPrevTime = Calendar.getInstance();
            } else {
                Calendar curTime = Calendar.getInstance();
                long deltaTime = curTime.getTimeInMillis() - mPrevTime.getTimeInMillis();
                // skip updates faster than 20 per second
                if (deltaTime == 0 || 1000 / deltaTime > 20) {
                    return;
                }

                mPrevTime = curTime;
                mRms = mAccRms / mCount;
                mAccRms = 0;
                mCount = 0;

                // Example: an averaged mRms of 96 gives |96 - 128| / 64 = 0.5. Values are not
                // clamped, so 0 gives 2.0.
                float decibelRatio = (float) Math.abs(mRms - 128) / 64;
                if (mEffectView != null) {
                    mEffectView.setDecibelRatio(decibelRatio);
                    mEffectView.setMovementScale(MOVEMENT_SCALE);
                    mEffectView.setTimeDelta(deltaTime);
                    mChangedTime += deltaTime;

                    // Funky only: after more than 8000 ms and a ratio above 0.6, a different
                    // random mask from 0 to 4 is picked. The loop keeps drawing until the mask
                    // differs, which always ends because there are five choices.
                    if (CommonUtils.SpeakerStyle.FUNKY == getArguments().getInt(ARGS_SPEAKER_STYLE)
                            && mChangedTime > KEEP_MASK_TYPE && decibelRatio > 0.6f) {

                        int newMaskNum = mCurrentMask;
                        Random rand = new Random();
                        while (newMaskNum == mCurrentMask) {
                            newMaskNum = rand.nextInt(5);
                        }
                        mCurrentMask = newMaskNum;

                        // The background bitmap is changed before the effect view is switched to
                        // the new mask, so setMaskType receives the updated mSkinFunky.mMask.
                        mSkinFunky.changeBgImage(getResources(), newMaskNum);
                        mEffectView.setMaskType(newMaskNum, mSkinFunky.mMask, false);

                        mChangedTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Waveform state: summed RMS and capture count since the last accepted update, the time of
     * that update, and the last averaged RMS.
     */
    private double mAccRms;
    private int mCount;
    private Calendar mPrevTime;
    private double mRms;
    private float[] mDbValues;

    /**
     * Needs at least 10 bytes, because band i reads the real part at byte 2i+2 and the imaginary
     * part at 2i+3, that is, bytes 2 to 9.
     */
    private void updateVisualizerFFT(byte[] bytes) {
        if (mDbValues != null && mEffectView != null && bytes.length >= 10) {
            for (int i = 0; i < 4; i++) {
                float rfk = (float) bytes[2 * i + 2];
                float ifk = (float) bytes[2 * i + 1 + 2];
                float magnitude = (rfk * rfk + ifk * ifk);

                // Example: real 60 and imaginary 80 give sqrt(10000) = 100, and 100/120 is about
                // 0.833. Real 96 and imaginary 128 give 160/120, which is clamped to 1.0.
                float dbValue = (float) (Math.sqrt(magnitude) / 120);
                mDbValues[i] = dbValue;
                if (mDbValues[i] > 1.0) {
                    mDbValues[i] = 1.0f;
                }
            }

            mEffectView.setMusiBase(mDbValues[0]);
            mEffectView.setMusiLow(mDbValues[1]);
            mEffectView.setMusiMid(mDbValues[2]);
            mEffectView.setMusiHigh(mDbValues[3]);
            // The overall ratio is the plain mean of the four clamped bands, so it also lies
            // between 0 and 1.
            float decibelRatio = (mDbValues[0] + mDbValues[1] + mDbValues[2] + mDbValues[3]) / 4;
            mEffectView.setDecibelRatio(decibelRatio);

            // Waves spawn at most once per 300 ms. A rising band 1 adds a low wave at mWaveLowPos,
            // and a rising band 3 adds a high wave at mWaveHighPos.
            if (System.currentTimeMillis() - mPrevTimeFFT > 300) {

                if (mDbValues[1] > mPrevDbValues[1]) {
                    mEffectView.addLowWave(250, 100, mWaveLowPos.x, mWaveLowPos.y, 56);
                }
                if (mDbValues[3] > mPrevDbValues[3]) {
                    mEffectView.addHighWave(120, 100, mWaveHighPos.x, mWaveHighPos.y, 105);
                }

                mPrevTimeFFT = System.currentTimeMillis();
            }

            // The previous values are copied on every capture, not only on spawning ones, so a
            // rise is always measured against the immediately preceding capture.
            for (int i = 0; i < 4; i++) {
                mPrevDbValues[i] = mDbValues[i];
            }
        }
    }

    /**
     * Routes waveform captures to the loudness path and FFT captures to the band path;
     * onActivityCreated attaches it and onDestroy detaches it.
     */
    private final VisualizerManager.OnMlsDataCaptureListener mOnDataCaptureListener = new VisualizerManager.OnMlsDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            updateVisualizer(bytes);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            updateVisualizerFFT(bytes);
        }
    };

    /**
     * Sets every band and the loudness to zero and the time step to 100. Used when playback is not
     * PLAYING, so the effect does not hold its last levels.
     */
    private void clearEffectView() {
        if (mEffectView != null) {
            mEffectView.setMusiBase(0.0f);
            mEffectView.setMusiLow(0.0f);
            mEffectView.setMusiMid(0.0f);
            mEffectView.setMusiHigh(0.0f);
            mEffectView.setDecibelRatio(0.0f);
            mEffectView.setTimeDelta(100);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean isGravityChanged = false;

        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // Squared Euclidean distance from the last accepted vector. Example: moving from (0,
            // 0, 9.8) to (0.4, 0.3, 9.8) gives a distance of exactly 0.5, which is not above the
            // threshold, so it is ignored.
            float fDistance = (event.values[0] - GRAVITY[0]) * (event.values[0] - GRAVITY[0])
                    + (event.values[1] - GRAVITY[1]) * (event.values[1] - GRAVITY[1])
                    + (event.values[2] - GRAVITY[2]) * (event.values[2] - GRAVITY[2]);
            if (Math.sqrt(fDistance) > 0.5) {
                GRAVITY[0] = event.values[0];
                GRAVITY[1] = event.values[1];
                GRAVITY[2] = event.values[2];
                isGravityChanged = true;
            }
        }

        if (isGravityChanged && mEffectView != null) {

        	// The x component is negated and offset by 2, and y and z pass through. Six values are
        	// sent, with the last three zero, unlike the three-value start vector in
        	// adjustSpeakerClassic.
        	float initialx = 0 - GRAVITY[0] + 2;
            float initialy = 0 + GRAVITY[1];
            float initialz = 0 + GRAVITY[2];

            mEffectView.validateOnSensorChange(new float[]{initialx, initialy, initialz, 0, 0, 0}, 0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        iLog.d(TAG, "onAccuracyChanged()");
    }

    public void onFirstRenderFinished() {
        iLog.d(TAG, "onFirstRenderFinished()");

        // Removal goes through the handler rather than touching the view directly from this
        // callback.
        mRemoveSplashHandler.sendEmptyMessage(0);
    }

    public void onAnimateHideFinished() {
        iLog.d(TAG, "onAnimateHideFinished()");
    }

    public void onAnimateShowFinished() {
        iLog.d(TAG, "onAnimateShowFinished()");
    }

    /**
     * The visualizer is toggled even when mEffectView is null. On enable, the effect view's
     * onResume is skipped once while the shared resume flag is true, and the flag is then cleared.
     */
    private void setEffectViewEnabled(boolean enabled) {
        if (mEffectView != null) {
            if (enabled) {
                if (!mIsNeedToResumeEffectView) {
                    mEffectView.onResume();
                }
                mIsNeedToResumeEffectView = false;
            } else {
                mEffectView.onPause();
            }
        }
        setVisualizerEnabled(enabled);
    }

    protected void setVisualizerEnabled(boolean enabled) {
        iLog.d(TAG, "setVisualizerEnabled() - enabled: " + enabled);

        if (enabled) {
            // The visualizer is bound to the service's current session id, and the receiver below
            // rebinds it whenever the session changes.
            mVisualizerManager.init(ServiceUtils.getCurrentSessionId());
            mVisualizerManager.setEnabled(true);
            mContext.registerReceiver(mSessionIdChangeReceiver, new IntentFilter(
                    "samsung.musicliveshare.intent.action.SESSION_ID_CHANGED"));
        } else {
            mVisualizerManager.setEnabled(false);
            try {
                // Android throws IllegalArgumentException when unregistering a receiver that is
                // not registered, so disabling when already disabled is harmless.
                mContext.unregisterReceiver(mSessionIdChangeReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private final BroadcastReceiver mSessionIdChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("samsung.musicliveshare.intent.action.SESSION_ID_CHANGED".equals(action)) {
                // A missing extra gives session id 0. When playback is not PLAYING, the levels are
                // also reset.
                final int sessionId = intent.getIntExtra("samsung.musicliveshare.intent.extra.SESSION_ID", 0);
                mVisualizerManager.init(sessionId);
                if (ServiceUtils.getMediaSyncPlayerState() != PlayState.PLAYING) {
                    clearEffectView();
                }
            }
        }
    };

    private void setOnPageSelectedListenerEnabled(boolean enabled) {
        final Activity activity = getActivity();
        // The listener is attached only when the host is MainActivity. Passing null on disable
        // stops page callbacks while the fragment is paused.
        if (activity instanceof MainActivity) {
            if (enabled) {
                ((MainActivity) activity).setOnDjPageSelectListener(this);
            } else {
                ((MainActivity) activity).setOnDjPageSelectListener(null);
            }
        }
    }

    /*
     * bellow are implements of UiUpdater
     */

    @Override
    public void updateUiAll() {
        // Pulls the current title and speaker name from ServiceUtils, and resets the effect levels
        // when playback is not PLAYING.
        updateSongTitle(ServiceUtils.getCurrentSongTitle());
        updateSpeakerName(ServiceUtils.getCurrentSpeakerName());
        if (ServiceUtils.getMediaSyncPlayerState() != PlayState.PLAYING) {
            clearEffectView();
        }
    }

    /**
     * One receiver handles the six actions; the branches in mUiUpdateReceiver below decide what
     * each one refreshes.
     */
    @Override
    public void registerUiUpdateReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED");
        intentFilter.addAction("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED");
        intentFilter.addAction("samsung.musicliveshare.intent.action.SHOW_CHANGE_SPEAKER_TYPE_MESSAGE");
        intentFilter.addAction("samsung.musicliveshare.intent.action.ALBUM_ART_CHANGED");
        intentFilter.addAction("samsung.musicliveshare.intent.action.PLAYLIST_CHANGED");
        intentFilter.addAction("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED");
        mContext.registerReceiver(mUiUpdateReceiver, intentFilter);
    }

    @Override
    public void unregisterUiUpdateReceiver() {
        // Same pattern as setVisualizerEnabled: an unregistered receiver throws
        // IllegalArgumentException, which is swallowed.
        try {
            mContext.unregisterReceiver(mUiUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private final BroadcastReceiver mUiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            iLog.d(TAG, "mUiUpdateReceiver - action: " + action);

            // Playlist changes and speaker-type changes both refresh the speaker name, and a song
            // change refreshes only the title.
            if ("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED".equals(action)) {
                updateSongTitle(ServiceUtils.getCurrentSongTitle());
            } else if ("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED".equals(action)
                    || "samsung.musicliveshare.intent.action.PLAYLIST_CHANGED".equals(action)) {
                updateSpeakerName(ServiceUtils.getCurrentSpeakerName());
            } else if ("samsung.musicliveshare.intent.action.SHOW_CHANGE_SPEAKER_TYPE_MESSAGE".equals(action)) {
                showSpeakerTypeChangeToast();
            } else if ("samsung.musicliveshare.intent.action.ALBUM_ART_CHANGED".equals(action)) {
                final Parcelable parcelable = intent.getParcelableExtra("samsung.musicliveshare.intent.extra.ALBUM_ART");
                final int[] color;
                // With no album art extra, the colours fall back to the default table. Otherwise
                // 13 colours are extracted from the bitmap, and the array is cloned so the effect
                // view gets its own copy.
                if (parcelable == null) {
                    color = DEFAULT_ALBUM_ART_COLOR_TABLE;
                } else {
                    final CollectColor collectColor = new CollectColor(getResources());
                    color = collectColor.setImage((Bitmap) parcelable, 13).clone();
                }
                mEffectView.setWaveColors(color);
            } else if ("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED".equals(action)) {
                if (ServiceUtils.getMediaSyncPlayerState() != PlayState.PLAYING) {
                    clearEffectView();
                }
            }
        }
    };

    /*
     * bellow are internal classes
     */
    private class CreateDjOptionsImpl implements ICreateOptions {

        /**
         * Rebuilds the menu from scratch. The third option is hidden for AMERICANO, for slave
         * devices and on tablets. The first option is hidden on slave devices. Under LATTE the
         * second option is always shown as an action.
         */
        @Override
        public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fg) {

            menu.clear();
            inflater.inflate(R.menu.dj_menu, menu);

            final int deviceType = getArguments().getInt(ARGS_DEVICE_TYPE);
            if (mUxVersion == CommonUtils.UxVersion.AMERICANO ||
                    deviceType == DeviceInfo.DeviceType.SLAVE ||
                    mUiType == CommonUtils.UiType.TABLET) {
                final MenuItem members = menu.findItem(R.id.third_option);
                members.setVisible(false);
            }

            if (deviceType == DeviceInfo.DeviceType.SLAVE) {
                final MenuItem speakerStyle = menu.findItem(R.id.first_option);
                speakerStyle.setVisible(false);
            }

            if (mUxVersion == CommonUtils.UxVersion.LATTE) {
                final MenuItem playlist = menu.findItem(R.id.second_option);
                playlist.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        @Override
        public void onPrepareOptions(Menu menu, MlsBaseFragment fg) {
        }
    }

}

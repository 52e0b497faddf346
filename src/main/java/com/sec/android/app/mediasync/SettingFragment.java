/*
 * Drives a media-sharing settings screen with three parts: speaker tiles for a 2-channel or 5.1
 * layout, a mini player (play/pause, previous, next, list, seek bar, time labels), and shuffle,
 * repeat, stereo-toggle and volume buttons. mUiType picks the phone or tablet layout, and it also
 * decides which title view, menu and option listeners are used. onViewCreated calls initView to
 * bind views and listeners and then applies the speaker style. onResume starts a handler loop that
 * polls the playback position every 300 ms, and onPause stops it. Player commands and state reads
 * go through ServiceUtils, while service broadcasts and updateUiAll push fresh state back into the
 * views. mDuration is shared by every conversion between seek-bar progress and playback time.
 */
package com.sec.android.app.mediasync;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HoverPopupWindow;
import android.widget.HoverPopupWindow.HoverPopupListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBarHover;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mediasync.dialog.SetAsSpeakerDialogFragment;
import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.PlaylistFragment;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.songlibrary.SongLibraryActivity;
import com.sec.android.app.mediasync.util.AlbumArtUtils;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.PlaylistUtils;
import com.sec.android.app.mediasync.util.ScreenSizeUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

/**
 * Offer UI about MediaSync settings for phone and tablet UI
 */
public class SettingFragment extends MlsBaseFragment implements UiUpdater {
    /**
     * Log tag for every message from this class; public, so other classes can refer to it.
     */
    public static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Bundle key for mAvailableRestoreSpeakerType, written in onSaveInstanceState and read back in
     * onViewCreated, so the stereo button keeps its undo image across recreation.
     */
    private static final String SAVE_INSTANCE_STATE_RESTORE_SPEAKER = "save_instance_state_restore_speaker";

    /**
     * Message code for mUiUpdateHandler. Each message of this kind reads the position from the
     * service and posts itself again 300 ms later, which forms the polling loop.
     */
    private static final int UPDATE_CURRENT_POSITION = 0;
    private static final int UPDATE_SONG_INFO_VIEW = 1;

    /**
     * Seek-bar scale for the whole song: progress p stands for p/1000 of mDuration, so 500 is the
     * midpoint. Both updateCurrentPosition and getCurrentPosition convert through this value.
     */
    private static final int MAX_PROGRESS_BAR_VALUE = 1000;

    /**
     * Root view whose background setSpeakerChannelTabletUi swaps between the 2ch and 5.1 images.
     * The phone layout has no such view, so this field stays null there.
     */
    private View mViewSettingMain; // tablet only
    /**
     * Containers for the two speaker arrangements. The setSpeakerChannel methods keep exactly one
     * of them visible, chosen by the song's channel.
     */
    private View mSpeaker2ChannelLayout;
    private View mSpeaker51ChannelLayout;

    /**
     * Clickable speaker tiles. Each holds a speaker_image and a speaker_name child, and all eight
     * share mSpeakerOnClickListener.
     */
    private View mViewSpeaker2Left;
    private View mViewSpeaker2Right;
    private View mViewSpeaker51Left;
    private View mViewSpeaker51Center;
    private View mViewSpeaker51Right;
    private View mViewSpeaker51SurroundLeft;
    private View mViewSpeaker51Woofer;
    private View mViewSpeaker51SurroundRight;

    /**
     * Speaker pictures inside the tiles. setSpeakerStyle sets them, with one drawable for both
     * stereo tiles and another for all six 5.1 tiles.
     */
    private ImageView mImageSpeaker2Left;
    private ImageView mImageSpeaker2Right;
    private ImageView mImageSpeaker51Left;
    private ImageView mImageSpeaker51Right;
    private ImageView mImageSpeaker51Center;
    private ImageView mImageSpeaker51Woofer;
    private ImageView mImageSpeaker51SurroundLeft;
    private ImageView mImageSpeaker51SurroundRight;
    /**
     * Speaker labels. initView sets the bare position name, and updateSpeakerInfo later appends
     * the member count.
     */
    private TextView mTextSpeaker2Left;
    private TextView mTextSpeaker2Right;
    private TextView mTextSpeaker51Left;
    private TextView mTextSpeaker51Right;
    private TextView mTextSpeaker51Center;
    private TextView mTextSpeaker51SurroundLeft;
    private TextView mTextSpeaker51SurroundRight;
    private TextView mTextSpeaker51Woofer;

    /**
     * Song title view. It is a different view per UI type (the header title on phone, the
     * controller title on tablet) and is selected to enable text scrolling.
     */
    private TextView mTextTitle;
    private TextView mTextAlbumInfo; // tablet only
    /**
     * Playback position bar, scaled by MAX_PROGRESS_BAR_VALUE. The handler loop moves it while no
     * drag is in progress.
     */
    private SeekBar mSeekBar;
    private TextView mTextCurrentPosition;
    private TextView mTextDuration;
    private ImageView mButtonPlayPause;
    private ImageView mButtonPrev;
    private ImageView mButtonNext;
    private ImageView mButtonList;

    /**
     * Volume button. Its hover label always shows the current volume or the mute text.
     */
    private View mButtonVolume;
    /**
     * Stereo toggle. It shows either the stereo image or the undo image, depending on
     * mAvailableRestoreSpeakerType.
     */
    private ImageView mButtonStereoSpeaker;
    private ImageView mButtonRepeat;
    private ImageView mButtonShuffle;

    private ImageView mImageAlbumArt; // tablet only

    /**
     * Duration of the current song, set only by updateSongInfoView. It is 0 with no song, and then
     * progress maps to 0 and getCurrentPosition returns 0.
     */
    private long mDuration;

    /**
     * True when the stereo button should offer to undo the speaker assignment. updateSpeakerButton
     * changes it, and it is saved in the instance state.
     */
    private boolean mAvailableRestoreSpeakerType = false;
    /**
     * Set when the view is rebuilt from saved state. initView then reads shuffle and repeat from
     * the service at once, instead of keeping the layout's default images.
     */
    private boolean mHasSavedInstanceState;

    /**
     * Last set-as-speaker dialog shown. A new dialog is not opened while this one is resumed, and
     * it is dismissed when the device becomes a slave.
     */
    private SetAsSpeakerDialogFragment mSetAsSpeakerDialogFragment;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
    }

    /**
     * Stores the service's current channel and the stereo-button flag, then lets the superclass
     * add its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        iLog.d(TAG, "onSaveInstanceState() - outState: " + outState);
        outState.putInt("channel", ServiceUtils.getCurrentChannel());
        outState.putBoolean(SAVE_INSTANCE_STATE_RESTORE_SPEAKER, mAvailableRestoreSpeakerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment with the base class as its UiUpdater, the interface implemented
        // by updateUiAll and the two receiver methods near the end of this class.
        super.onCreate(savedInstanceState);
        iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);
        setUiUpdater(this);
    }

    /**
     * Inflates the phone or tablet layout according to mUiType. The root is not attached here
     * because the fragment system adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        iLog.d(TAG, "onCreateView() - savedInstanceState: " + savedInstanceState);

        int layoutRes = 0;
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            layoutRes = R.layout.setting_fragment_phone;
            break;
        case CommonUtils.UiType.TABLET:
            layoutRes = R.layout.setting_fragment_tablet;
            break;
        default:
            break;
        }
        View v = inflater.inflate(layoutRes, container, false);
        // Pads the root so content is not drawn under on-screen soft keys. In horizontal mode the
        // bottom padding becomes softKeySize; in vertical mode the right padding does. Any other
        // mode keeps the layout's padding.
        final ScreenSizeUtils.ScreenSizeInfo screenSizeInfo = ScreenSizeUtils.getScreenInfo(getActivity());
        switch (screenSizeInfo.mode) {
        case ScreenSizeUtils.SoftKey.HORIZONTAL:
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), screenSizeInfo.softKeySize);
            break;
        case ScreenSizeUtils.SoftKey.VERTICAL:
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), screenSizeInfo.softKeySize, v.getPaddingBottom());
            break;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iLog.d(TAG, "onViewCreated() - savedInstanceState: " + savedInstanceState);
        // The saved flags must be read before initView, because initView uses both of them to pick
        // the stereo image and to restore the shuffle and repeat images.
        if (savedInstanceState != null) {
            mAvailableRestoreSpeakerType = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_RESTORE_SPEAKER);
            mHasSavedInstanceState = true;
        }
        initView();
        // Applied after initView, because it sets images on the speaker views that initView looks
        // up.
        setSpeakerStyle(CommonUtils.getSpeakerStyle(mContext));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iLog.d(TAG, "onActivityCreated() - savedInstanceState: " + savedInstanceState);
        // Only tablets embed the playlist, inside this fragment's child manager. Looking it up by
        // tag first means a fragment restored after recreation is reused instead of being added a
        // second time.
        if (mUiType == CommonUtils.UiType.TABLET) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PlaylistFragment playlistFragment = (PlaylistFragment)fm.findFragmentByTag(PlaylistFragment.TAG);
            if (playlistFragment == null) {
                playlistFragment = PlaylistFragment.newInstance(DeviceUtils.getMyGuid(mContext), false); // tablet
                playlistFragment.setHasOptionsMenu(false);
                ft.add(R.id.main_fragment_playlist, playlistFragment, PlaylistFragment.TAG);
                ft.commit();
            }
            // Repeated outside the if, so a playlist fragment restored by the system also adds no
            // menu items of its own.
            playlistFragment.setHasOptionsMenu(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        iLog.d(TAG, "onResume()");

        // Hover listeners are installed on every resume because they depend on hover settings that
        // are read at install time.
        initDynamicHoverView();
        setVolumeHoverIconLabel(MlsAudioManager.getInstance(mContext).getVolume());
        // Starts the position polling loop, and setTextScrollEnabled lets the title scroll.
        // onPause reverses both.
        setUpdateCurrentPositionEnabled(true);
        setTextScrollEnabled(true);
    }

    @Override
    public void onPause() {
        iLog.d(TAG, "onPause()");
        // Stops polling before the fragment pauses, so the handler does not keep querying the
        // service while the screen is not in front.
        setUpdateCurrentPositionEnabled(false);
        setTextScrollEnabled(false);

        super.onPause();
    }

    @Override
    protected void setCreateOptions(ICreateOptions createOptions) {
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            super.setCreateOptions(new CreateSettingPhoneOptionsImpl());
            break;
        case CommonUtils.UiType.TABLET:
            super.setCreateOptions(new CreateSettingTabletOptionsImpl());
            break;
        default:
            break;
        }
    }

    @Override
    protected void setFirstOptionClickListener(OnOptionClickListener listener) {
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            super.setFirstOptionClickListener(new SpeakerStyleOptionImpl());
            break;
        case CommonUtils.UiType.TABLET:
            super.setFirstOptionClickListener(new LaunchAddListOptionImpl());
            break;
        default:
            break;
        }
    }

    @Override
    protected void setSecondOptionClickListener(OnOptionClickListener listener) {
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            super.setSecondOptionClickListener(new MembersOptionImpl());
            break;
        case CommonUtils.UiType.TABLET:
            super.setSecondOptionClickListener(new StartActionModeOptionImpl());
            break;
        default:
            break;
        }
    }

    @Override
    protected void setThirdOptionClickListener(OnOptionClickListener listener) {
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            break;
        case CommonUtils.UiType.TABLET:
            super.setThirdOptionClickListener(new MembersOptionImpl());
            break;
        default:
            break;
        }
    }

    @Override
    protected void setFourthOptionClickListener(OnOptionClickListener listener) {
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            break;
        case CommonUtils.UiType.TABLET:
            super.setFourthOptionClickListener(new SpeakerStyleOptionImpl());
            break;
        default:
            break;
        }
    }

    /**
     * Creates the fragment without arguments; all state comes from the service and the saved
     * instance state.
     */
    public static SettingFragment newInstance() {
        iLog.d(TAG, "SettingFragment newInstance()");
        return new SettingFragment();
    }

    /**
     * Looks up every view, sets labels, sizes and listeners, and handles phone and tablet
     * differently. It needs getView(), so it must run after onCreateView; it runs from
     * onViewCreated.
     */
    private void initView() {
        iLog.d(TAG, "initViews()");

        final Activity activity = getActivity();
        final View v = getView();
        final Resources r = getResources();

        // On phone layouts this id is absent and the field stays null; only tablet code reads it.
        mViewSettingMain = v.findViewById(R.id.setting_main);

        mViewSpeaker2Left = v.findViewById(R.id.setting_speaker2_left);
        mViewSpeaker2Right = v.findViewById(R.id.setting_speaker2_right);

        mViewSpeaker51Left = v.findViewById(R.id.setting_speaker51_left);
        mViewSpeaker51Center = v.findViewById(R.id.setting_speaker51_center);
        mViewSpeaker51Right = v.findViewById(R.id.setting_speaker51_right);

        mViewSpeaker51SurroundLeft = v.findViewById(R.id.setting_speaker51_surround_left);
        mViewSpeaker51Woofer = v.findViewById(R.id.setting_speaker51_woofer);
        mViewSpeaker51SurroundRight = v.findViewById(R.id.setting_speaker51_surround_right);

        // All tiles share one listener, which works out the speaker type from the clicked tile's
        // id.
        mViewSpeaker2Left.setOnClickListener(mSpeakerOnClickListener);
        mViewSpeaker2Right.setOnClickListener(mSpeakerOnClickListener);

        mViewSpeaker51Left.setOnClickListener(mSpeakerOnClickListener);
        mViewSpeaker51Center.setOnClickListener(mSpeakerOnClickListener);
        mViewSpeaker51Right.setOnClickListener(mSpeakerOnClickListener);

        mViewSpeaker51SurroundLeft.setOnClickListener(mSpeakerOnClickListener);
        mViewSpeaker51Woofer.setOnClickListener(mSpeakerOnClickListener);
        mViewSpeaker51SurroundRight.setOnClickListener(mSpeakerOnClickListener);

        // Every tile uses the same child ids, so each child is searched within its own tile rather
        // than from the root.
        mImageSpeaker51Right = (ImageView)mViewSpeaker51Right.findViewById(R.id.speaker_image);
        mImageSpeaker51Center = (ImageView)mViewSpeaker51Center.findViewById(R.id.speaker_image);
        mImageSpeaker2Left = (ImageView)mViewSpeaker2Left.findViewById(R.id.speaker_image);
        mImageSpeaker2Right = (ImageView)mViewSpeaker2Right.findViewById(R.id.speaker_image);
        mImageSpeaker51Left = (ImageView)mViewSpeaker51Left.findViewById(R.id.speaker_image);
        mImageSpeaker51SurroundLeft = (ImageView)mViewSpeaker51SurroundLeft.findViewById(R.id.speaker_image);
        mImageSpeaker51Woofer = (ImageView)mViewSpeaker51Woofer.findViewById(R.id.speaker_image);
        mImageSpeaker51SurroundRight = (ImageView)mViewSpeaker51SurroundRight.findViewById(R.id.speaker_image);

        CommonUtils.adjustSpeakerFocusImage(r, 2, mViewSpeaker2Left); // 2ch
        CommonUtils.adjustSpeakerFocusImage(r, 2, mViewSpeaker2Right); // 2ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51Right); // 6ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51Center); // 6ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51Left); // 6ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51SurroundLeft); // 6ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51Woofer); // 6ch
        CommonUtils.adjustSpeakerFocusImage(r, 6, mViewSpeaker51SurroundRight); // 6ch

        mTextSpeaker2Left = (TextView)mViewSpeaker2Left.findViewById(R.id.speaker_name);
        mTextSpeaker2Right = (TextView)mViewSpeaker2Right.findViewById(R.id.speaker_name);
        mTextSpeaker51Left = (TextView)mViewSpeaker51Left.findViewById(R.id.speaker_name);
        mTextSpeaker51Center = (TextView)mViewSpeaker51Center.findViewById(R.id.speaker_name);
        mTextSpeaker51Right = (TextView)mViewSpeaker51Right.findViewById(R.id.speaker_name);
        mTextSpeaker51SurroundLeft = (TextView)mViewSpeaker51SurroundLeft.findViewById(R.id.speaker_name);
        mTextSpeaker51Woofer = (TextView)mViewSpeaker51Woofer.findViewById(R.id.speaker_name);
        mTextSpeaker51SurroundRight = (TextView)mViewSpeaker51SurroundRight.findViewById(R.id.speaker_name);

        // Accessibility text joins the position name directly to the word for speaker, for example
        // the left string followed by the speaker string.
        String speaker = getString(R.string.speaker);
        mTextSpeaker2Left.setContentDescription(getString(R.string.left) + speaker);
        mTextSpeaker2Right.setContentDescription(getString(R.string.right) + speaker);
        mTextSpeaker51Left.setContentDescription(getString(R.string.left) + speaker);
        mTextSpeaker51Center.setContentDescription(getString(R.string.centre) + speaker);
        mTextSpeaker51Right.setContentDescription(getString(R.string.right) + speaker);
        mTextSpeaker51SurroundLeft.setContentDescription(getString(R.string.surround_left) + speaker);
        mTextSpeaker51Woofer.setContentDescription(getString(R.string.woofer) + speaker);
        mTextSpeaker51SurroundRight.setContentDescription(getString(R.string.surround_right) + speaker);

        // Starting labels without counts; updateSpeakerInfo rewrites them once member counts are
        // known.
        mTextSpeaker2Left.setText(R.string.left);
        mTextSpeaker2Right.setText(R.string.right);
        mTextSpeaker51Left.setText(R.string.left);
        mTextSpeaker51Center.setText(R.string.centre);
        mTextSpeaker51Right.setText(R.string.right);
        mTextSpeaker51Woofer.setText(R.string.woofer);
        mTextSpeaker51SurroundLeft.setText(R.string.surround_left);
        mTextSpeaker51SurroundRight.setText(R.string.surround_right);

        // Only the AMERICANO UX version shows the speaker labels in bold.
        if (mUxVersion == CommonUtils.UxVersion.AMERICANO) {
            mTextSpeaker2Left.setTypeface(null, Typeface.BOLD);
            mTextSpeaker2Right.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51Left.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51Center.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51Right.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51SurroundLeft.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51Woofer.setTypeface(null, Typeface.BOLD);
            mTextSpeaker51SurroundRight.setTypeface(null, Typeface.BOLD);
        }

        mButtonStereoSpeaker = (ImageView)v.findViewById(R.id.setting_button_toggle_stereo_speaker);
        mButtonStereoSpeaker.setOnClickListener(mControlButtonClickListener);

        // Picks the same image and description that updateSpeakerButton would set, but without its
        // toast, because this only restores saved state.
        if (mAvailableRestoreSpeakerType) {
            mButtonStereoSpeaker.setImageResource(R.drawable.setting_button_toggle_undo_speaker);
            mButtonStereoSpeaker.setContentDescription(getString(R.string.reset_speaker));
        } else {
            mButtonStereoSpeaker.setImageResource(R.drawable.setting_button_toggle_stereo_speaker);
            mButtonStereoSpeaker.setContentDescription(getString(R.string.stereo_speaker));
        }

        CommonUtils.setPenHoverIconLabel(activity, mButtonStereoSpeaker, 20563, null);

        mButtonVolume = v.findViewById(R.id.setting_button_volume);
        mButtonVolume.setOnClickListener(mControlButtonClickListener);

        // Gives the volume button its hover label straight away; onResume and volume broadcasts
        // keep it current.
        setVolumeHoverIconLabel(MlsAudioManager.getInstance(activity).getVolume());

        mButtonPlayPause = (ImageView)v.findViewById(R.id.controller_button_play_pause);
        mButtonPrev = (ImageView)v.findViewById(R.id.controller_button_prev);
        mButtonNext = (ImageView)v.findViewById(R.id.controller_button_next);
        mButtonList = (ImageView)v.findViewById(R.id.controller_button_list);

        mSeekBar = (SeekBar)v.findViewById(R.id.controller_progress);

        mTextCurrentPosition = (TextView)v.findViewById(R.id.controller_text_current_position);
        mTextDuration = (TextView)v.findViewById(R.id.controller_text_duration);

        // The four controller buttons share one listener, which switches on the view id.
        mButtonPlayPause.setOnClickListener(mMiniControllerOnClickListener);
        mButtonPrev.setOnClickListener(mMiniControllerOnClickListener);
        mButtonNext.setOnClickListener(mMiniControllerOnClickListener);
        mButtonList.setOnClickListener(mMiniControllerOnClickListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        int titleResId = 0;
        // The phone uses the header title and hides the tablet's shuffle/repeat row. The tablet
        // uses the controller title and shows album art and album info.
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            titleResId = R.id.setting_text_title;
            v.findViewById(R.id.controller_shuffle_repeat_view_tablet).setVisibility(View.GONE);

            // The phone uses separate text sizes for the 2ch and 5.1 labels; the tablet uses the
            // 2ch size for all eight labels.
            float textSizeSpeaker2Ch = r.getDimensionPixelSize(R.dimen.setting_speaker2_text);
            float textSizeSpeaker51Ch = r.getDimensionPixelSize(R.dimen.setting_speaker51_text);
            mTextSpeaker2Left.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker2Ch);
            mTextSpeaker2Right.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker2Ch);
            mTextSpeaker51Left.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            mTextSpeaker51Center.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            mTextSpeaker51Right.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            mTextSpeaker51SurroundLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            mTextSpeaker51Woofer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            mTextSpeaker51SurroundRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSpeaker51Ch);
            break;
        case CommonUtils.UiType.TABLET:
            titleResId = R.id.controller_text_title;
            mImageAlbumArt = (ImageView)v.findViewById(R.id.main_controller_album_art);
            mTextAlbumInfo = (TextView)v.findViewById(R.id.controller_text_albuminfo);
            mTextAlbumInfo.setVisibility(View.VISIBLE);

            CommonUtils.setLightTypeface(mTextAlbumInfo);
            CommonUtils.setLightTypeface(mTextCurrentPosition);
            CommonUtils.setLightTypeface(mTextDuration);

            float textSize = r.getDimensionPixelSize(R.dimen.setting_speaker2_text);
            mTextSpeaker2Left.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker2Right.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            mTextSpeaker51Left.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker51Center.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker51Right.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker51SurroundLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker51Woofer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextSpeaker51SurroundRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            break;
        default:
            break;
        }

        // titleResId was chosen in the switch above, so mTextTitle is a different view on each UI
        // type.
        mTextTitle = (TextView)v.findViewById(titleResId);
        mTextTitle.setVisibility(View.VISIBLE);
        // Shuffle and repeat are made visible and wired on both UI types; both go through
        // mControlButtonClickListener.
        mButtonShuffle = (ImageView)v.findViewById(R.id.controller_button_shuffle);
        mButtonShuffle.setVisibility(View.VISIBLE);
        mButtonShuffle.setOnClickListener(mControlButtonClickListener);

        CommonUtils.setPenHoverIconLabel(mContext, mButtonShuffle, 12339, null);

        mButtonRepeat = (ImageView)v.findViewById(R.id.controller_button_repeat);
        mButtonRepeat.setVisibility(View.VISIBLE);
        mButtonRepeat.setOnClickListener(mControlButtonClickListener);

        CommonUtils.setPenHoverIconLabel(mContext, mButtonRepeat, 12341, null);

        // Only a restored view reads shuffle and repeat here. On a fresh start, the images stay as
        // in the layout until updateUiAll or a refresh broadcast sets them.
        if (mHasSavedInstanceState) {
            changeShuffleButtonImage(ServiceUtils.getShuffle());
            changeRepeatButtonImage(ServiceUtils.getRepeatMode());
        }

        // Looked up last; updateSpeakerChannel is the only code that changes their visibility.
        mSpeaker2ChannelLayout = v.findViewById(R.id.setting_speaker_2_root_layout);
        mSpeaker51ChannelLayout = v.findViewById(R.id.setting_speaker_51_root_layout);

        // Hover setup that needs to happen only once per view; the parts that depend on settings
        // are redone in onResume.
        initStaticHoverView();
    }

    /**
     * Set speaker images according to style which is selected in preference
     * @param style speaker style
     */
    public void setSpeakerStyle(int style) {
        iLog.d(TAG, "setSpeakerStyle() - style: " + style);
        int drawable2ch = 0;
        int drawable5ch = 0;
        switch (style) {
        case CommonUtils.SpeakerStyle.CLASSIC:
            drawable2ch = R.drawable.setmode_speaker_2ch;
            drawable5ch = R.drawable.setmode_speaker_5ch;
            break;
        case CommonUtils.SpeakerStyle.FUNKY:
            drawable2ch = R.drawable.setmode_speaker_2ch_default;
            drawable5ch = R.drawable.setmode_speaker_5ch_default;
            break;
        case CommonUtils.SpeakerStyle.WAVE:
            drawable2ch = R.drawable.groupplay_sound_visualization_2ch_speaker;
            drawable5ch = R.drawable.groupplay_sound_visualization_5ch_speaker;
            break;
        }

        mImageSpeaker2Left.setImageResource(drawable2ch);
        mImageSpeaker2Right.setImageResource(drawable2ch);
        mImageSpeaker51Left.setImageResource(drawable5ch);
        mImageSpeaker51Center.setImageResource(drawable5ch);
        mImageSpeaker51Right.setImageResource(drawable5ch);
        mImageSpeaker51SurroundLeft.setImageResource(drawable5ch);
        mImageSpeaker51Woofer.setImageResource(drawable5ch);
        mImageSpeaker51SurroundRight.setImageResource(drawable5ch);
    }

    /**
     * Channel layout switch, split by UI type. Both helpers act only on CH2 and CH51, and any
     * other channel value leaves the views as they are.
     */
    public void updateSpeakerChannel(int channel) {
        iLog.d(TAG, "updateSpeakerChannel() - channel: " + channel);
        switch (mUiType) {
        case CommonUtils.UiType.PHONE:
            setSpeakerChannelPhoneUi(channel);
            break;
        case CommonUtils.UiType.TABLET:
            setSpeakerChannelTabletUi(channel);
            break;
        default:
            break;
        }
    }

    // @Phone
    private void setSpeakerChannelPhoneUi(int channel) {
        iLog.d(TAG, "setSpeakerChannelPhoneUi() - channel: " + channel);
        View v = getView();
        View background2Ch = v.findViewById(R.id.setting_gradation_background_2ch);
        View background5ChUp = v.findViewById(R.id.setting_gradation_background_51ch_up);
        View background5ChDown = v.findViewById(R.id.setting_gradation_background_51ch_down);

        switch (channel) {
        case SongInfo.Channel.CH2:
            mSpeaker2ChannelLayout.setVisibility(View.VISIBLE);
            mSpeaker51ChannelLayout.setVisibility(View.GONE);
            background2Ch.setVisibility(View.VISIBLE);
            background5ChUp.setVisibility(View.GONE);
            background5ChDown.setVisibility(View.GONE);

            break;
        case SongInfo.Channel.CH51:
            mSpeaker2ChannelLayout.setVisibility(View.GONE);
            mSpeaker51ChannelLayout.setVisibility(View.VISIBLE);
            // A 5.1 layout in landscape reuses the single 2ch gradient; in portrait it shows the
            // upper and lower 5.1 gradients instead. For example, turning the phone to landscape
            // during a 5.1 song shows the 2ch gradient behind the 5.1 tiles.
            if (CommonUtils.isLandscapeScreen(mContext)) {
                background2Ch.setVisibility(View.VISIBLE);
                background5ChUp.setVisibility(View.GONE);
                background5ChDown.setVisibility(View.GONE);
            } else {
                background2Ch.setVisibility(View.GONE);
                background5ChUp.setVisibility(View.VISIBLE);
                background5ChDown.setVisibility(View.VISIBLE);
            }
            break;
        }

    }

    // @Tablet
    private void setSpeakerChannelTabletUi(int channel) {
        iLog.d(TAG, "setSpeakerChannelTabletUi() - channel: " + channel);
        switch (channel) {
        case SongInfo.Channel.CH2:
            mSpeaker2ChannelLayout.setVisibility(View.VISIBLE);
            mSpeaker51ChannelLayout.setVisibility(View.GONE);
            mViewSettingMain.setBackgroundResource(R.drawable.music_sharing_2ch_bg);
            break;
        case SongInfo.Channel.CH51:
            mSpeaker2ChannelLayout.setVisibility(View.GONE);
            mSpeaker51ChannelLayout.setVisibility(View.VISIBLE);
            mViewSettingMain.setBackgroundResource(R.drawable.music_sharing_5ch_bg);
            break;
        }

    }


    /**
     * Updates the icon and spoken description for the given shuffle value, then sets the button's
     * hover label again.
     */
    private void changeShuffleButtonImage(boolean enabled) {
        if (enabled) {
            mButtonShuffle.setImageResource(R.drawable.setting_button_shuffle_on);
            mButtonShuffle.setContentDescription(getString(R.string.shuffle_on));
        } else {
            mButtonShuffle.setImageResource(R.drawable.setting_button_shuffle_off);
            mButtonShuffle.setContentDescription(getString(R.string.shuffle_off));
        }
        CommonUtils.setPenHoverIconLabel(mContext, mButtonShuffle, 12339, null);
    }

    /**
     * Sets the icon and description for repeat off, all or one. An unknown mode leaves the icon
     * unchanged but still sets the hover label again.
     */
    private void changeRepeatButtonImage(int repeatMode) {
        switch (repeatMode) {
        case PlaylistControlManager.PlayMode.REPEAT_OFF:
            mButtonRepeat.setImageResource(R.drawable.setting_button_repeat_off);
            mButtonRepeat.setContentDescription(getString(R.string.repeat_off));
            break;
        case PlaylistControlManager.PlayMode.REPEAT_ALL:
            mButtonRepeat.setImageResource(R.drawable.setting_button_repeat_all);
            mButtonRepeat.setContentDescription(getString(R.string.repeat_all));
            break;
        case PlaylistControlManager.PlayMode.REPEAT_ONE:
            mButtonRepeat.setImageResource(R.drawable.setting_button_repeat_one);
            mButtonRepeat.setContentDescription(getString(R.string.repeat_one));
            break;
        }
        CommonUtils.setPenHoverIconLabel(mContext, mButtonRepeat, 12341, null);
    }

    /**
     * Needs an array of at least six counts. Indexes 0 and 1 feed both layouts' front tiles, so
     * the 2ch and 5.1 left and right tiles always show the same numbers. Each tile gets a label
     * with the count and a spoken description in which the count fills the format string. The log
     * line prints the array reference, not its contents.
     */
    private void updateSpeakerInfo(int[] speakerInfo) {
        iLog.d(TAG, "updateSpeakerInfo() - speakerInfo: " + speakerInfo);

        // pos.0 - 2ch left speaker count
        int numOfMembers = speakerInfo[0];
        mTextSpeaker2Left.setText(getSpeakerText(R.string.left, numOfMembers));
        mViewSpeaker2Left.setContentDescription(String.format(getString(R.string.NNN_devices_set_left_speaker), numOfMembers));

        // pos.1 - 2ch right speaker count
        numOfMembers = speakerInfo[1];
        mTextSpeaker2Right.setText(getSpeakerText(R.string.right, numOfMembers));
        mViewSpeaker2Right.setContentDescription(String.format(getString(R.string.NNN_devices_set_right_speaker), numOfMembers));

        // pos.0 - 5ch left speaker count
        numOfMembers = speakerInfo[0];
        mTextSpeaker51Left.setText(getSpeakerText(R.string.left, numOfMembers));
        mViewSpeaker51Left.setContentDescription(String.format(getString(R.string.NNN_devices_set_left_speaker), numOfMembers));

        // pos.2 - 5ch center speaker count
        numOfMembers = speakerInfo[2];
        mTextSpeaker51Center.setText(getSpeakerText(R.string.centre, numOfMembers));
        mViewSpeaker51Center.setContentDescription(String.format(getString(R.string.NNN_devices_set_center_speaker), numOfMembers));

        // pos.1 - 5ch right speaker count
        numOfMembers = speakerInfo[1];
        mTextSpeaker51Right.setText(getSpeakerText(R.string.right, numOfMembers));
        mViewSpeaker51Right.setContentDescription(String.format(getString(R.string.NNN_devices_set_right_speaker), numOfMembers));

        // pos.3 - 5ch woofer speaker count
        numOfMembers = speakerInfo[3];
        mTextSpeaker51Woofer.setText(getSpeakerText(R.string.woofer, numOfMembers));
        mViewSpeaker51Woofer.setContentDescription(String.format(getString(R.string.NNN_devices_set_woofer), numOfMembers));

        // pos.4 - 5ch surround left speaker count
        numOfMembers = speakerInfo[4];
        mTextSpeaker51SurroundLeft.setText(getSpeakerText(R.string.surround_left, numOfMembers));
        mViewSpeaker51SurroundLeft.setContentDescription(String.format(getString(R.string.NNN_devices_set_left_surround), numOfMembers));

        // pos.5 - 5ch surround right speaker count
        numOfMembers = speakerInfo[5];
        mTextSpeaker51SurroundRight.setText(getSpeakerText(R.string.surround_right, numOfMembers));
        mViewSpeaker51SurroundRight.setContentDescription(String.format(getString(R.string.NNN_devices_set_right_surround), numOfMembers));
    }

    /**
     * Returns the bare position name for a count of zero or less. A positive count gives a leading
     * space and the count in brackets; for example, a left name "Left" with 3 members becomes "
     * Left (3)".
     */
    private String getSpeakerText(int resId, int numOfMembers) {
        String text;
        if (numOfMembers > 0) {
            text = String.format(" %s (%d)", getString(resId), numOfMembers);
        } else {
            text = getString(resId);
        }
        iLog.d(TAG, "getSpeakerText() - text: " + text);
        return text;
    }

    /**
     * Does nothing when the flag has not changed, so repeated broadcasts do not repeat the toast.
     * The toast appears only on a change to true, together with the undo image.
     */
    private void updateSpeakerButton(boolean availableRestoreSpeakerType) {
        iLog.d(TAG, "updateSpeakerButton() - availableRestoreSpeakerType: "
                + availableRestoreSpeakerType
                + " mAvailableRestoreSpeakerType: " + mAvailableRestoreSpeakerType);
        if (mAvailableRestoreSpeakerType == availableRestoreSpeakerType) {
            return;
        }

        mAvailableRestoreSpeakerType = availableRestoreSpeakerType;
        if (mAvailableRestoreSpeakerType) {
            mButtonStereoSpeaker.setImageResource(R.drawable.setting_button_toggle_undo_speaker);
            Toast.makeText(mContext, R.string.set_as_stereo_speaker, Toast.LENGTH_SHORT).show();
            mButtonStereoSpeaker.setContentDescription(getString(R.string.reset_speaker));
        } else {
            mButtonStereoSpeaker.setImageResource(R.drawable.setting_button_toggle_stereo_speaker);
            mButtonStereoSpeaker.setContentDescription(getString(R.string.stereo_speaker));
        }
    }

    /**
     * Shows title, duration and, on tablet, album art and album info. Without a song it shows the
     * unknown text and sets mDuration to 0, which also resets the progress scale.
     */
    private void updateSongInfoView(SongInfo songInfo) {
        iLog.d(TAG, "updateSongInfoView() - info: " + songInfo);
        String title = getString(R.string.unknown);
        String albumInfo = getString(R.string.unknown);
        Bitmap albumArt = null;
        mDuration = 0;

        if (songInfo != null) {
            mDuration = songInfo.duration;
            // Escaped because the title is later parsed by Html.fromHtml. For example, a title "A
            // & B" becomes "A &amp; B" and displays as "A & B", and tags inside a title show as
            // text instead of formatting.
            title = TextUtils.htmlEncode(songInfo.title);

            switch (mUiType) {
            case CommonUtils.UiType.PHONE:
                // Phone titles show the song in bold, followed by " - " and the escaped artist
                // when an artist is known.
                StringBuilder builder = new StringBuilder();
                builder.append("<b>").append(title).append("</b>");
                if (songInfo.artist != null) {
                    builder.append(" - ").append(TextUtils.htmlEncode(songInfo.artist));
                }
                title = builder.toString();
                break;


            case CommonUtils.UiType.TABLET:
                // Tablet art is loaded at the list item's album-art size. Album info reads "artist
                // / album", with "-" for a missing part, for example "- / Live" with no artist.
                int albumArtSize = getResources().getDimensionPixelSize(R.dimen.list_item_album_art_size);
                albumArt = AlbumArtUtils.getArtworkQuick(mContext, songInfo.albumId, albumArtSize, albumArtSize);
                StringBuilder sb = new StringBuilder();
                sb.append(songInfo.artist == null ? "-" : songInfo.artist);
                sb.append(" / ");
                sb.append(songInfo.album == null ? "-" : songInfo.album);
                albumInfo = sb.toString();
                break;

            default:
                iLog.debug(TAG, "updateSongInfoView : invalid mUiType - " + mUiType);
                break;
            }
        }

        // The duration label and its spoken form are built from the same time string.
        String durationString = CommonUtils.getTimeString(mDuration);
        mTextDuration.setText(durationString);
        mTextDuration.setContentDescription(CommonUtils.getDurationTalkback(durationString, mContext));

        mTextTitle.setText(Html.fromHtml(title));
        // These views are found only in the tablet branch of initView, so they are null on phone.
        if (mImageAlbumArt != null) { // tablet only
            mImageAlbumArt.setImageBitmap(albumArt);
        }
        if (mTextAlbumInfo != null) { // tablet only
            mTextAlbumInfo.setText(albumInfo);
        }

    }

    /**
     * The button shows the action a tap will take: pause while playing, play when paused or
     * stopped. Any other state leaves the icon as it is.
     */
    private void updatePlayPauseView(int state) {
        iLog.d(TAG, "updatePlayPauseView() - state: " + state);
        switch (state) {
        case PlayState.PLAYING:
            mButtonPlayPause.setImageResource(R.drawable.controller_button_pause);
            mButtonPlayPause.setContentDescription(getString(R.string.pause));
            break;

        case PlayState.PAUSED:
        case PlayState.STOPPED:
            mButtonPlayPause.setImageResource(R.drawable.controller_button_play);
            mButtonPlayPause.setContentDescription(getString(R.string.play));
            break;
        }
    }

    /**
     * Integer arithmetic: 1000 * position is a long, and the division truncates before Math.round.
     * For example, position 90000 with duration 240000 gives 90000000 / 240000 = 375.
     */
    private void updateCurrentPosition(long position) {
        int progress = mDuration == 0 ? 0 : Math.round(MAX_PROGRESS_BAR_VALUE * position / mDuration);
        mSeekBar.setProgress(progress);
        View v = getView();
        final String currentPos = CommonUtils.getTimeString(position);
        if (v != null) {
            View all = v.findViewById(R.id.controller_time_position_layout);
            // A change in text length, such as "9:59" becoming "10:00", needs a fresh layout pass
            // for the time row. The same length only marks the row for layout on the next pass
            // that happens anyway.
            if (mTextCurrentPosition.getText().length() != currentPos.length()) {
               all.requestLayout();
            } else {
                all.forceLayout();
            }
        }
        mTextCurrentPosition.setText(currentPos);
        mTextCurrentPosition.setContentDescription(CommonUtils.getDurationTalkback(currentPos, mContext));
    }

    /**
     * Enabling posts one message at once, and the handler then posts itself every 300 ms.
     * Disabling removes the pending message, which ends the loop.
     */
    private void setUpdateCurrentPositionEnabled(boolean enabled) {
        iLog.d(TAG, "setUpdateCurrentPositionEnabled() - enabled: " + enabled);
        if (enabled) {
            mUiUpdateHandler.sendEmptyMessage(UPDATE_CURRENT_POSITION);
        } else {
            mUiUpdateHandler.removeMessages(UPDATE_CURRENT_POSITION);
        }
    }

    /**
     * Inverse of the progress scale, rounded up. Progress 375 of a 240000-long song gives exactly
     * 90000, while progress 1 of a 1001-long song gives 1.001, rounded up to 2.
     */
    private long getCurrentPosition(int progress) {
        return (long) Math.ceil(((double)progress / MAX_PROGRESS_BAR_VALUE) * mDuration);
    }

    /**
     * When stopped, reopens the current song from the seek bar's position, so a position the user
     * dragged to is kept. When playing it pauses, when paused it resumes, and any other state does
     * nothing.
     */
    private void handlePlayPauseButton() {
        switch (ServiceUtils.getMediaSyncPlayerState()) {
        case PlayState.STOPPED:
            ServiceUtils.open(ServiceUtils.getCurrentSongId(), getCurrentPosition(mSeekBar.getProgress()), true);
            break;

        case PlayState.PLAYING:
            ServiceUtils.pause();
            break;

        case PlayState.PAUSED:
            ServiceUtils.resume();
            break;
        }
    }

    private void showEmptyPlaylistToast() {
        Toast.makeText(getActivity(), R.string.empty_playlist, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cycles all, then one, then off, then all again; an unknown mode is returned unchanged.
     */
    private int getNextRepeatMode(int repeatMode) {
        switch (repeatMode) {
        case PlaylistControlManager.PlayMode.REPEAT_ALL:
           return PlaylistControlManager.PlayMode.REPEAT_ONE;

        case PlaylistControlManager.PlayMode.REPEAT_ONE:
            return PlaylistControlManager.PlayMode.REPEAT_OFF;

        case PlaylistControlManager.PlayMode.REPEAT_OFF:
            return PlaylistControlManager.PlayMode.REPEAT_ALL;

        default:
            return repeatMode;
        }
    }

    //
    // event handler
    //

    private void initDynamicHoverView() {
        iLog.d(TAG, "initializeDynamicHoverView()");
        if (!CommonUtils.isSupportHoverUi(mContext)) {
            return;
        }

        // only the icon labels are shown when no info preview is enabled
        if (CommonUtils.isEnabledPenHoveringIconLabel(mContext) && !CommonUtils.isEnabledPenHoveringInfoPreview(mContext) && !CommonUtils.isEnabledAirViewInfoPreview(mContext)) {
            CommonUtils.setPenHoverIconLabel(mContext, mButtonList, 12339, null);
            CommonUtils.setPenHoverIconLabel(mContext, mButtonPrev, 12337, null);
            CommonUtils.setPenHoverIconLabel(mContext, mButtonNext, 12337, null);
            return;
        }

        setHoverPopupListener(mButtonList, mOnHoverPopupListener);
        setHoverPopupListener(mButtonPrev, mOnHoverPopupListener);
        setHoverPopupListener(mButtonNext, mOnHoverPopupListener);
    }

    /**
     * Sets the play/pause label and the seek bar's popup type. If the seek bar has no popup
     * window, it returns before the hover listener is attached, and the seek bar then shows no
     * time preview.
     */
    private void initStaticHoverView() {
        iLog.d(TAG, "initStaticHoverView()");
        if (!CommonUtils.isSupportHoverUi(mContext)) {
            iLog.d(TAG, "initStaticHoverView : isSupportHoverUi() is false");
            return;
        }

        CommonUtils.setPenHoverIconLabel(mContext, mButtonPlayPause, 12337, null);
        HoverPopupWindow.setHoverPopupType(mSeekBar, 3);
        if (HoverPopupWindow.getHoverPopupWindow(mSeekBar) == null) {
            iLog.d(TAG, "initStaticHoverView : getHoverPopupWindow() is null");
            return;
        }
        HoverPopupWindow.getHoverPopupWindow(mSeekBar).setInstanceOfProgressBar(true);
        SeekBarHover.setOnSeekBarHoverListener(mSeekBar, new SeekBarHover.OnSeekBarHoverListener() {
            // The preview view is inflated once, when the listener is created, and reused for
            // every hover update.
            private final View mSeekInfo = LayoutInflater.from(mContext).inflate(R.layout.hover_seekbar, null);
            private final TextView mSeekTime = (TextView)mSeekInfo.findViewById(R.id.seektime);
            // HOVER_IMAGE_TAIL_GAP offsets the popup from the pointer. The three state values
            // record which background is on the preview, so a background is set only when the zone
            // changes.
            private static final int HOVER_IMAGE_TAIL_GAP = 40;
            private static final int CENTER_M_SEEK_VIEW = 1;
            private static final int LEFT_M_SEEK_VIEW = 2;
            private static final int RIGHT_M_SEEK_VIEW = 3;
            private int mSeekBarMax;
            // Progress distance from either end that counts as an edge zone: 70 in portrait, 40 in
            // landscape.
            private int mMarginPoint = 70;
            private int mHoverPopupInterval;
            private int mHoverState;
            private double mNewPosition;

            // Called when hovering starts. It reads the bar's maximum and sets the step to a
            // hundredth of it (1000 gives 10). The state resets to 0, so the first update always
            // sets a background.
            @Override
            public void onStartTrackingHover(SeekBar seekbar, int progress) {
                iLog.d(TAG, "onStartTrackingHover()");
                mSeekBarMax = seekbar.getMax();
                mHoverPopupInterval =  mSeekBarMax / 100;
                mHoverState = 0;

                // Converts the hovered progress to a time on the same progress scale as dragging,
                // so the preview shows the time a tap there would reach.
                mNewPosition = (int)(((double)progress / MAX_PROGRESS_BAR_VALUE) * mDuration);
                mNewPosition = Math.ceil(mNewPosition);

                mSeekTime.setText(CommonUtils.getTimeString((long)mNewPosition));
                updateProgressbarPreviewView(HoverPopupWindow.getHoverPopupWindow(seekbar), progress);
            }

            @Override
            public void onHoverChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Called on every hover move. It updates the time text and the popup position in
                // the same way as when hovering starts.
                mNewPosition = (int)(((double)progress / MAX_PROGRESS_BAR_VALUE) * mDuration);
                mNewPosition = Math.ceil(mNewPosition);

                mSeekTime.setText(CommonUtils.getTimeString((long)mNewPosition));
                updateProgressbarPreviewView(HoverPopupWindow.getHoverPopupWindow(seekbar), progress);
            }

            @Override
            public void onStopTrackingHover(SeekBar seekBar) {
            }

            // Does nothing unless the progress preview setting is on. On tablet the popup sits at
            // a fixed offset; on phone the background and horizontal offset depend on where the
            // pointer is along the bar.
            private void updateProgressbarPreviewView(HoverPopupWindow hover, int progress) {
                if (CommonUtils.isEnabledAirViewProgressPreview(mContext)) {
                    if (mUiType == CommonUtils.UiType.TABLET) {
                        hover.setPopupPosOffset(0, HOVER_IMAGE_TAIL_GAP);
                    } else {
                        // Half the preview width minus the gap; for example a 200-pixel preview
                        // gives 60, which is made negative in the right zone so the popup shifts
                        // inward.
                        int x_offset = (mSeekInfo.getWidth() / 2) - HOVER_IMAGE_TAIL_GAP;
                        int orient = getResources().getConfiguration().orientation;
                        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                            mMarginPoint = HOVER_IMAGE_TAIL_GAP;
                        } else {
                            mMarginPoint = 70;
                        }
                        // With max 1000 in portrait, progress 50 is in the left zone and 960 is in
                        // the right zone (above 930). Repeated moves inside the same edge zone
                        // return early and leave the popup as it is.
                        if (progress < mMarginPoint) {
                            if(mHoverState == LEFT_M_SEEK_VIEW) {
                                return;
                            }
                            mSeekInfo.setBackgroundResource(R.drawable.hover_music_bg_l);
                            mHoverState = LEFT_M_SEEK_VIEW;
                        } else if (progress > mSeekBarMax - mMarginPoint) {
                            if(mHoverState == RIGHT_M_SEEK_VIEW) {
                                return;
                            }
                            mSeekInfo.setBackgroundResource(R.drawable.hover_music_bg_r);
                            mHoverState = RIGHT_M_SEEK_VIEW;
                            x_offset *= -1;
                        } else {
                            // On entering the middle zone the center background is set with offset
                            // 0. Later moves shift the popup left by progress modulo the step; for
                            // example, step 10 and progress 537 give an offset of -7.
                            if(mHoverState == CENTER_M_SEEK_VIEW) {
                                x_offset = progress % mHoverPopupInterval * -1;
                            } else {
                                mSeekInfo.setBackgroundResource(R.drawable.hover_music_bg_c);
                                mHoverState = CENTER_M_SEEK_VIEW;
                                x_offset = 0;
                            }
                        }
                        hover.setPopupPosOffset(x_offset, HOVER_IMAGE_TAIL_GAP + 10);
                    }
                    // The preview is redrawn and set as the popup content after every update that
                    // gets this far.
                    mSeekInfo.invalidate();
                    hover.setContent(mSeekInfo);
                }
            }
        });
    }

    /**
     * On hover enter, the previous, next and list buttons get their focus images; on hover exit,
     * their normal images. Other views and events are ignored.
     */
    private void setHoverFocusImage(View v, int event) {
        switch (v.getId()) {
        case R.id.controller_button_prev:
            if (event == MotionEvent.ACTION_HOVER_ENTER) {
                ((ImageView)v).setImageResource(R.drawable.music_miniplayer_control_rw_focus);
            } else if (event == MotionEvent.ACTION_HOVER_EXIT) {
                ((ImageView)v).setImageResource(R.drawable.controller_button_prev);
            }
            break;

        case R.id.controller_button_next:
            if (event == MotionEvent.ACTION_HOVER_ENTER) {
                ((ImageView)v).setImageResource(R.drawable.music_miniplayer_control_ff_focus);
            } else if (event == MotionEvent.ACTION_HOVER_EXIT) {
                ((ImageView)v).setImageResource(R.drawable.controller_button_next);
            }
            break;

        case R.id.controller_button_list:
            if (event == MotionEvent.ACTION_HOVER_ENTER) {
                ((ImageView)v).setImageResource(R.drawable.share_video_music_icon_list_focus);
            } else if (event == MotionEvent.ACTION_HOVER_EXIT) {
                ((ImageView)v).setImageResource(R.drawable.controller_button_list);
            }
            break;

        default :
            break;
        }
    }

    /**
     * Dismisses a popup that is still showing before setting up again, so a popup from an earlier
     * setup does not stay open. It also adds the hover listener that swaps focus images.
     */
    private void setHoverPopupListener(View v, HoverPopupListener hoverPopupListener) {
        iLog.d(TAG, "setHoverPopupListener()");
        HoverPopupWindow popup = HoverPopupWindow.getHoverPopupWindow(v);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        v.setOnHoverListener(mOnHoverListener);
        // The popup listener is installed with different arguments depending on the platform hover
        // feature flag.
        if (MlsFeature.SUPPORT_HOVER_VERSION_JELLY_BEAN_MR1) {
            CommonUtils.setHoverPopupListener(v, hoverPopupListener, 3, 1, true);
        } else {
            CommonUtils.setHoverPopupListener(v, hoverPopupListener, 3, 0, false);
        }
    }

    /**
     * Inflates a new text view for each popup and uses the message as the popup content.
     */
    private void setHoverSimpleMessage(HoverPopupWindow hover, String message) {
        iLog.d(TAG, "setHoverSimpleMessage()");
        TextView text_message = (TextView)LayoutInflater.from(mContext).inflate(R.layout.hover_text, null);
        text_message.setText(message);
        hover.setContent(text_message);
    }

    /**
     * Volume 0 gives the mute text; any other value gives the volume text followed by a space and
     * the number, for example the volume text then " 7".
     */
    public void setVolumeHoverIconLabel(int volume) {
        iLog.d(TAG, "setVolumeHoverIconLabel() - volume: " + volume);
        String volumeString;
        if (volume == 0) {
            volumeString = getString(R.string.mute);
        } else {
            volumeString = getString(R.string.volume) + " " + volume;
        }
        CommonUtils.setPenHoverIconLabel(mContext, mButtonVolume, 20565, volumeString);
    }

    /**
     * To scroll texts automatically
     */
    private void setTextScrollEnabled(boolean enabled) {
        mTextTitle.setSelected(enabled);
    }

    //
    // event listener/receiver
    //

    /**
     * Control button onClickListener for SettingFragment
     */
    private final View.OnClickListener mControlButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.controller_button_shuffle:
                if (ServiceUtils.existPlaylist()) {
                    boolean newShuffle = !ServiceUtils.getShuffle();
                    ServiceUtils.setShuffle(newShuffle);
                    changeShuffleButtonImage(newShuffle);
                } else {
                    showEmptyPlaylistToast();
                }
                break;

            case R.id.controller_button_repeat:
                if (ServiceUtils.existPlaylist()) {
                    int newRepeatMode = getNextRepeatMode(ServiceUtils.getRepeatMode());
                    ServiceUtils.setRepeatMode(newRepeatMode);
                    changeRepeatButtonImage(newRepeatMode);
                } else {
                    showEmptyPlaylistToast();
                }
                break;

            case R.id.setting_button_toggle_stereo_speaker:
                if (ServiceUtils.existPlaylist()) {
                    boolean availableRestoreSpeakerType = ServiceUtils.toggleStereo();
                    updateSpeakerButton(availableRestoreSpeakerType);
                } else {
                    showEmptyPlaylistToast();
                }
                break;

            case R.id.setting_button_volume:
                // Only a master device with a playlist opens the volume dialog. The cast requires
                // the host activity to be MainActivity.
                if ((ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER)
                        && ServiceUtils.existPlaylist()) {
                    final MainActivity activity = (MainActivity)getActivity();
                    activity.showVolumeChangeDialog();
                } else {
                    showEmptyPlaylistToast();
                }
                break;
            }
        }
    };

    /**
     * Speaker onClickListener for SettingFragment
     */
    private final View.OnClickListener mSpeakerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iLog.d(TAG, "mSpeakerOnClickListener() - v.getId(): " + v.getId());
            if (!ServiceUtils.existPlaylist()) {
                showEmptyPlaylistToast();
                return;
            }

            // Check SetAsSpeaker in progress
            if (mSetAsSpeakerDialogFragment != null && mSetAsSpeakerDialogFragment.isResumed()) {
                return;
            }

            int speakerType;
            switch (v.getId()) {
            // The left and right tiles of both layouts map to the same front speaker types; an
            // unknown id gives -1.
            case R.id.setting_speaker2_left:
            case R.id.setting_speaker51_left:
                speakerType = DeviceInfo.SpeakerType.FRONT_LEFT;
                break;
            case R.id.setting_speaker2_right:
            case R.id.setting_speaker51_right:
                speakerType = DeviceInfo.SpeakerType.FRONT_RIGHT;
                break;
            case R.id.setting_speaker51_center:
                speakerType = DeviceInfo.SpeakerType.CENTER;
                break;
            case R.id.setting_speaker51_woofer:
                speakerType = DeviceInfo.SpeakerType.WOOFER;
                break;
            case R.id.setting_speaker51_surround_left:
                speakerType = DeviceInfo.SpeakerType.REAR_LEFT;
                break;
            case R.id.setting_speaker51_surround_right:
                speakerType = DeviceInfo.SpeakerType.REAR_RIGHT;
                break;
            default:
                speakerType = -1;
                break;
            }

            SongInfo songInfo = ServiceUtils.getCurrentSongInfo(mContext);
            // The dialog opens only when a song is loaded, no device-type change is in progress,
            // and this device is the master. It receives the speaker type, the song's channel and
            // this device's IP.
            if (songInfo != null && !ServiceUtils.isInChangeDeviceType()) {
                if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER) {
                    mSetAsSpeakerDialogFragment = SetAsSpeakerDialogFragment.newInstance(
                              speakerType, songInfo.channel, DeviceUtils.getMyIp(mContext));
                    mSetAsSpeakerDialogFragment.show(getFragmentManager(), SetAsSpeakerDialogFragment.TAG);
                }
            }
        }
    };

    /**
     * Forwards controller taps to the service. The list button opens the song library in playlist
     * mode with this device's id, but only when isOnResume() is true, so a late tap does not start
     * an activity.
     */
    private final View.OnClickListener mMiniControllerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iLog.d(TAG, "onClick() - v.getId(): " + v.getId());
            switch (v.getId()) {
            case R.id.controller_button_play_pause:
                handlePlayPauseButton();
                break;

            case R.id.controller_button_prev:
                ServiceUtils.prev();
                break;

            case R.id.controller_button_next:
                ServiceUtils.next();
                break;

            case R.id.controller_button_list:
                if (isOnResume()) {
                    final Intent intent = new Intent(getActivity(), SongLibraryActivity.class);
                    intent.putExtra("list_mode", SongLibraryActivity.ListMode.PLAYLIST);
                    intent.putExtra("my_device_guid", DeviceUtils.getMyGuid(mContext));
                    startActivity(intent);
                }
                break;
            }
        }
    };

    /**
     * SeekBar ChangeListener
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public long mCurrentPosition;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops during the drag so the handler does not move the thumb back to the
            // playing position.
            mUiUpdateHandler.removeMessages(UPDATE_CURRENT_POSITION);
            // A release without a drag keeps the song where it is.
            mCurrentPosition = ServiceUtils.getCurrentPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
           // This seeks to the last position computed while dragging, or where the song was at the
           // touch, then restarts polling from the new position.
           ServiceUtils.seek(mCurrentPosition);
           setUpdateCurrentPositionEnabled(true);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled; progress set by updateCurrentPosition reports fromUser
            // as false and is ignored here.
            if (fromUser) {
                mCurrentPosition = getCurrentPosition(progress);
                updateCurrentPosition(mCurrentPosition);
            }
        }
    };

    /**
     * Runs on the thread that creates the fragment. Each position message updates the bar and
     * label and then schedules the next one, until setUpdateCurrentPositionEnabled(false) removes
     * it.
     */
    private final Handler mUiUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_CURRENT_POSITION:
                long currentPosition = ServiceUtils.getCurrentPosition();
                updateCurrentPosition(currentPosition);
                mUiUpdateHandler.sendEmptyMessageDelayed(UPDATE_CURRENT_POSITION, 300);
                break;
            }
        }
    };
    /**
     * Fills hover popups for the controller buttons and returns true when it supplied content.
     * With both info previews off it returns false for every view.
     */
    private final HoverPopupListener mOnHoverPopupListener = new HoverPopupListener() {
        @Override
        public boolean onSetContentView(View parentView, HoverPopupWindow hoverPopupWindow) {
            iLog.d(TAG, "onSetContentView() - hoverPrevListener");
            boolean status = false;

            if (CommonUtils.isEnabledAirViewInfoPreview(mContext) || CommonUtils.isEnabledPenHoveringInfoPreview(mContext)) {
                switch (parentView.getId()) {
                case R.id.controller_button_prev:
                    {
                        // A missing or empty title for the previous or next song is shown as the
                        // unknown text.
                        String title = ServiceUtils.getPrevSongTitle(mContext);
                        if (title == null || "".equals(title)) {
                            title = getString(R.string.unknown);
                        }
                        setHoverSimpleMessage(hoverPopupWindow, title);
                        status = true;
                    }
                    break;

                case R.id.controller_button_next:
                    {
                        String title = ServiceUtils.getNextSongTitle(mContext);
                        if (title == null || "".equals(title)) {
                            title = getString(R.string.unknown);
                        }
                        setHoverSimpleMessage(hoverPopupWindow, title);
                        status = true;
                    }
                    break;

                case R.id.controller_button_list:
                    {
                        // The song count fills a plural string, so the popup reads one song or
                        // several songs as the language needs.
                        final int songCount = ServiceUtils.getSongCount();
                        String message = getResources().getQuantityString(R.plurals.NNNsong, songCount, songCount);
                        setHoverSimpleMessage(hoverPopupWindow, message);
                        status = true;
                    }
                    break;

                case R.id.setting_text_title:
                    status = true;
                    break;
                }
            }
            return status;
        }
    };


    /**
     * Swaps focus images only for finger hovering when the air view info preview is on. It returns
     * false, so the event is not consumed and popup handling still runs.
     */
    private final View.OnHoverListener mOnHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            int state = event.getAction();
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                iLog.d(TAG,"onHover() - MotionEvent.TOOL_TYPE_FINGER ");
                if (CommonUtils.isEnabledAirViewInfoPreview(mContext)) {
                    setHoverFocusImage(v, state);
                }
            }
            return false;
        }
    };

    //
    // Receiver to handle UI update events.
    //
    private final BroadcastReceiver mUiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            iLog.d(TAG, "mUiUpdateReceiver - action: " + action);
            // Speaker-type and member changes only change the counts on the speaker tiles.
            if ("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED".equals(action)
                    || "samsung.musicliveshare.intent.action.GROUP_MEMBER_CHANGED".equals(action)) {
                 updateSpeakerInfo(DeviceUtils.getSpeakerInfo(ServiceUtils.getCurrentChannel(), context));

            } else if ("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED".equals(action)) {
                // A new song can change the channel, so the layout is switched before counts and
                // song info are refreshed; scrolling is turned back on for the new title.
                int currentChannel = ServiceUtils.getCurrentChannel();

                updateSpeakerChannel(currentChannel);
                updateSpeakerInfo(DeviceUtils.getSpeakerInfo(currentChannel, context));
                updateSongInfoView(ServiceUtils.getCurrentSongInfo(context));
                setTextScrollEnabled(true);

            } else if ("samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED".equals(action)) {
                // After a device-type change, a phone also reads shuffle and repeat again. An open
                // speaker dialog is closed when this device has become a slave, since only a
                // master may open it.
                updateSpeakerInfo(DeviceUtils.getSpeakerInfo(ServiceUtils.getCurrentChannel(), context));
                if (mUiType == CommonUtils.UiType.PHONE) {
                    changeShuffleButtonImage(ServiceUtils.getShuffle());
                    changeRepeatButtonImage(ServiceUtils.getRepeatMode());
                }
                if (mSetAsSpeakerDialogFragment != null && mSetAsSpeakerDialogFragment.isResumed()
                        && (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.SLAVE)) {
                    mSetAsSpeakerDialogFragment.dismiss();
                }

            } else if ("samsung.musicliveshare.intent.action.RESTORE_SPEAKER_TYPE_CANCELED".equals(action)) {
                updateSpeakerButton(ServiceUtils.isAvailableRestoreSpeakerType());

            } else if ("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED".equals(action)) {
                updatePlayPauseView(ServiceUtils.getMediaSyncPlayerState());

            } else if ("samsung.musicliveshare.intent.action.MY_DEVICE_VOLUME_CHANGED".equals(action)) {
                setVolumeHoverIconLabel(MlsAudioManager.getInstance(mContext).getVolume());

            } else if ("samsung.musicliveshare.intent.action.MLS_PROVIDER_SYNC_COMPLETED".equals(action)) {
                updateSongInfoView(ServiceUtils.getCurrentSongInfo(context));

            } else if ("samsung.musicliveshare.intent.action_REPEAT_CHANGED_REFRESH".equals(action)) {
                changeRepeatButtonImage(ServiceUtils.getRepeatMode());

            } else if ("samsung.musicliveshare.intent.action_SHUFFLE_CHANGED_REFRESH".equals(action)) {
                changeShuffleButtonImage(ServiceUtils.getShuffle());
            }
        }
    };

    /**
     * Refreshes every part of the screen from the service. Song info is applied before the next
     * poll, so mDuration matches the song when progress is computed.
     */
    @Override
    public void updateUiAll() {
        Context context = mContext;

        int currentChannel = ServiceUtils.getCurrentChannel();
        updateSpeakerChannel(currentChannel);
        updateSpeakerInfo(DeviceUtils.getSpeakerInfo(currentChannel, context));
        updateSongInfoView(ServiceUtils.getCurrentSongInfo(context));
        updateSpeakerButton(ServiceUtils.isAvailableRestoreSpeakerType());
        updatePlayPauseView(ServiceUtils.getMediaSyncPlayerState());
        changeShuffleButtonImage(ServiceUtils.getShuffle());
        changeRepeatButtonImage(ServiceUtils.getRepeatMode());
    }

    /**
     * Listens for the ten broadcasts handled in mUiUpdateReceiver, registered on mContext; each
     * register must be paired with unregisterUiUpdateReceiver.
     */
    @Override
    public void registerUiUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("samsung.musicliveshare.intent.action.DEVICE_SPEAKER_TYPE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.GROUP_MEMBER_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.RESTORE_SPEAKER_TYPE_CANCELED");
        filter.addAction("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.MY_DEVICE_VOLUME_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.MLS_PROVIDER_SYNC_COMPLETED");
        filter.addAction("samsung.musicliveshare.intent.action_SHUFFLE_CHANGED_REFRESH");
        filter.addAction("samsung.musicliveshare.intent.action_REPEAT_CHANGED_REFRESH");

        mContext.registerReceiver(mUiUpdateReceiver, filter);
    }

    @Override
    public void unregisterUiUpdateReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered; catching
        // it lets this be called twice or before registering without an error.
        try {
            mContext.unregisterReceiver(mUiUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Create membersOption with Icon instead of TextView
     */
    private void createMembersOptionWithIcon(final MenuItem members, final MlsBaseFragment fragment) {
        final Activity activity = fragment.getActivity();
        final Context context = activity.getApplicationContext();

        members.setActionView(R.layout.members_option_menu_action_layout);
        members.setTitle(R.string.participants);
        members.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        View v = members.getActionView();
        final View participantsView = v.findViewById(R.id.members_option_menu);
        final int member = DeviceUtils.getDeviceCount(mContext);
        participantsView.setContentDescription(getResources().getQuantityString(R.plurals.NNNmember, member, member));
        CommonUtils.setPenHoverIconLabel(context, participantsView, 20819, getString(R.string.participants));
        TextView participantsCount = (TextView)v.findViewById(R.id.members_option_menu_count);
        // Two-digit zero padding: 3 members shows "03", while 123 shows all three digits.
        participantsCount.setText(String.format("%02d", member));
        participantsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onOptionsItemSelected(members);
            }
        });
        participantsView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows a toast naming the control, placed near the icon.
                final int[] pos = new int[2];
                final Rect rect = new Rect();
                v.getLocationOnScreen(pos);
                v.getWindowVisibleDisplayFrame(rect);

                final int width = v.getWidth();
                final int height = v.getHeight();
                final int midy = pos[1] + height / 2;
                final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                final Toast toast = Toast.makeText(context, R.string.participants, Toast.LENGTH_SHORT);

                // If the view's vertical center is within the visible frame's height, the toast
                // goes to the top right, offset so it lines up under the icon. For example, a
                // screen 1080 wide and an 80-wide view at x 980 give a right offset of 60.
                // Otherwise the toast is centered at the bottom.
                if (midy < rect.height()) {
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, screenWidth - pos[0] - width / 2, height);
                } else {
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
                }
                toast.show();
                return true;
            }
        });
    }


    /**
     * Phone menu. In the AMERICANO UX the second option, members, becomes the icon view with a
     * count.
     */
    private class CreateSettingPhoneOptionsImpl implements ICreateOptions {
        @Override
        public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fragment) {
            inflater.inflate(R.menu.setting_phone_menu, menu);

            switch (mUxVersion) {
            case CommonUtils.UxVersion.AMERICANO:
                MenuItem members = menu.findItem(R.id.second_option);
                createMembersOptionWithIcon(members, fragment);
                break;

            default:
                break;
            }

        }

        @Override
        public void onPrepareOptions(Menu menu, MlsBaseFragment fragment) {
        }

    }

    /**
     * Tablet menu. The start option is enabled only when this device owns at least one song.
     * Outside AMERICANO, start always shows in the action bar and members collapses its action
     * view.
     */
    private class CreateSettingTabletOptionsImpl implements ICreateOptions {
        @Override
        public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fragment) {
            inflater.inflate(R.menu.setting_tablet_menu, menu);

            MenuItem start = menu.findItem(R.id.second_option);
            MenuItem members = menu.findItem(R.id.third_option);

            int ownSongCount = PlaylistUtils.getOwnerSongCount(DeviceUtils.getMyGuid(mContext), mContext);
            start.setEnabled(ownSongCount > 0);

            switch (mUxVersion) {
            case CommonUtils.UxVersion.AMERICANO:
                createMembersOptionWithIcon(members, fragment);
                break;

            default:

                start.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                members.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                break;
            }
        }

        @Override
        public void onPrepareOptions(Menu menu, MlsBaseFragment fragment) {
        }
    }
}

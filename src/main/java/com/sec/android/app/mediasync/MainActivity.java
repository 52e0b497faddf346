/*
 * Hosts the main sharing screen: a non-swipeable view pager that shows a DJ page and, on a master
 * device only, a setting page, with an action-bar switch that flips between them. Device type and
 * current page come from the launch intent or saved state; the pager is rebuilt when a broadcast
 * or UI refresh reports a new device type. Service broadcasts, volume keys and Ctrl shortcuts are
 * turned into style changes, volume dialogs, playback commands or quit dialogs. A speaker-style
 * change rebuilds the DJ fragment through the adapter. If that fragment is not live yet, a flag
 * defers the change until the pager's next update pass.
 */
package com.sec.android.app.mediasync;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.groupcast.ExternalActivity;
import com.sec.android.app.mediasync.dialog.JoinMemberByNfcGuideDialogFragment;
import com.sec.android.app.mediasync.dialog.MembersDialogFragment;
import com.sec.android.app.mediasync.dialog.QuitDialogFragment;
import com.sec.android.app.mediasync.dialog.VolumeDialogFragment;
import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.songlibrary.SongLibraryActivity;
import com.sec.android.app.mediasync.util.AlbumArtUtils;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ScreenSizeUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;
import com.sec.android.app.mediasync.widget.CustomSwitch;
import com.sec.android.app.mediasync.widget.CustomViewPager;

import java.util.HashMap;

/**
 * Activity that owns the pager, the action-bar switch and the broadcast receiver, and acts as its
 * own UiUpdater so the base activity can ask it to register, unregister or refresh the UI.
 */
public class MainActivity extends MlsBaseActivity implements View.OnClickListener, UiUpdater {

    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String EXTRA_DEVICE_TYPE = "extra_device_type";

    /**
     * Bundle keys for the page and device type restored in onCreate.
     */
    private static final String SAVE_INSTANCE_STATE_CURRENT_PAGE = "save_instance_page_current_page";
    private static final String SAVE_INSTANCE_STATE_DEVICE_TYPE = "save_instance_page_device_type";
    /**
     * Screen id passed to setStatusInfo once the views are built.
     */
    private static final String NFC_SCREEN_ID = "-1";

    private CustomViewPager mViewPager;
    private SimplePagerAdapter mViewPagerAdapter;
    private CustomSwitch mSwitch;
    private View mSwitchLayout;
    private ImageView mButtonDj;
    private ImageView mButtonSetting;

    /**
     * Base page count. A slave shows exactly this many pages (DJ only) and a master one more (DJ
     * plus setting). It is also the pager's offscreen limit, so with two pages both stay alive.
     */
    private static final int PAGE_COUNT = 1;
    /**
     * Set when a style change could not rebuild the DJ fragment because it was not in the
     * adapter's map yet. finishUpdate retries the change while this is true.
     */
    private boolean mTempNeedSetSpeakerStyle = false;

    /**
     * Device type the current adapter was built for; -1 until initView runs. setDeviceType
     * compares against it to decide whether to rebuild.
     */
    private int mDeviceType = -1;

    /**
     * Callbacks registered by the page fragments; either may be null, so every call site checks
     * first.
     */
    private OnPageSelectListener mDjSelectListener;
    private OnPageSelectListener mSettingSelectListener;
    private VolumeDialogFragment mVolumeDialogFragment;

    /**
     * Pager positions. The switch maps unchecked to DJ and checked to SETTING.
     */
    public interface Page {
        public final int DJ = 0;
        public final int SETTING = 1;
    }

    /**
     * Handles service broadcasts registered in registerUiUpdateReceiver; actions not tested here
     * are received but ignored.
     */
    private final BroadcastReceiver mUiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            iLog.d(TAG, "mUiUpdateReceiver - onReceive() - action: " + action);
            // Only a slave follows the style pushed by the service; a master ignores this
            // broadcast.
            if ("samsung.musicliveshare.intent.action.SPEAKER_STYLE_CHANGED".equals(action)) {
                if (mDeviceType == DeviceInfo.DeviceType.SLAVE) {
                    int speakerStyle = intent.getIntExtra("samsung.musicliveshare.intent.extra.SPEAKER_STYLE",
                            CommonUtils.SpeakerStyle.FUNKY);

                    // On camera models CLASSIC is replaced by FUNKY before comparing, so such a
                    // device never switches to CLASSIC this way.
                    if (MlsFeature.CAMERA_MODEL) {
                        if (speakerStyle == CommonUtils.SpeakerStyle.CLASSIC) {
                            speakerStyle = CommonUtils.SpeakerStyle.FUNKY;
                        }
                    }

                    int currentStyle = CommonUtils.getSpeakerStyle(context);
                    // Skipping an unchanged style avoids tearing down and recreating the DJ
                    // fragment for nothing.
                    if (currentStyle != speakerStyle) {
                        // The style is stored first because the recreated DjFragment reads its
                        // style from CommonUtils.getSpeakerStyle, not from the argument passed
                        // below.
                        ServiceUtils.setSpeakerStyle(speakerStyle, context);
                        setSpeakerStyle(speakerStyle, mViewPager.getCurrentItem());
                    }
                }
            } else if ("samsung.musicliveshare.intent.action.PLAY_SONG_DURING_THE_CALL".equals(action)) {
                Toast.makeText(MainActivity.this, getString(R.string.unable_to_play_during_the_call),
                        Toast.LENGTH_SHORT).show();
            } else if ("samsung.musicliveshare.intent.action.SLAVE_VOLUME_CHANGED".equals(action)) {
                // A slave's volume change brings up the dialog only on a master that has a
                // playlist, the same rule the volume keys follow.
                if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER) {
                    if (ServiceUtils.existPlaylist()) {
                        showVolumeChangeDialog();
                    }
                }
            } else if ("samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED".equals(action)) {
                setDeviceType(ServiceUtils.getCurrentDeviceType());
            } else if ("samsung.musicliveshare.intent.action.GROUP_MEMBER_CHANGED".equals(action)) {
                invalidateOptionsMenu();
            } else if ("samsung.musicliveshare.intent.action.DUPLECATE_MASTER_DETECTED".equals(action)) {
                // The sticky broadcast is removed first so that it is not delivered again the next
                // time the receiver is registered, which would reopen the quit dialog.
                removeStickyBroadcast(intent);
                showQuitDialogFragment(R.string.app_name, R.string.failed_enter_share_music,
                        QuitDialogFragment.Options.DEFAULT);
            }
        }
    };

    /**
     * Runs on every page change, whether from the switch, the buttons or setCurrentItem during a
     * rebuild.
     */
    private final ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            iLog.d(TAG, "onPageSelected() - page: " + position);

            // The action-bar look depends only on the page, so it is set before the listeners run.
            setActionBarStyle(position);

            // The newly shown page gets onPageSelected and the other page gets onPageUnselected;
            // positions outside DJ and SETTING notify nobody.
            switch (position) {
            case Page.DJ:
                if (mDjSelectListener != null) {
                    mDjSelectListener.onPageSelected();
                }
                if (mSettingSelectListener != null) {
                    mSettingSelectListener.onPageUnselected();
                }
                break;
            case Page.SETTING:
                if (mDjSelectListener != null) {
                    mDjSelectListener.onPageUnselected();
                }
                if (mSettingSelectListener != null) {
                    mSettingSelectListener.onPageSelected();
                }
                break;
            }

            // An open members dialog is closed whenever the page changes.
            Fragment memberFragment = getFragmentManager().findFragmentByTag(MembersDialogFragment.TAG);
            if (memberFragment != null) {
                ((MembersDialogFragment) memberFragment).dismiss();
            }

            // The switch and buttons are restyled, and the options menu is rebuilt so that it
            // matches the page now showing.
            setSwitchStyle(CommonUtils.getSpeakerStyle(mContext), position);
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Page and device type are saved so that onCreate can rebuild the same pager without
        // reading the launch intent again.
        outState.putInt(SAVE_INSTANCE_STATE_CURRENT_PAGE, mViewPager.getCurrentItem());
        outState.putInt(SAVE_INSTANCE_STATE_DEVICE_TYPE, mDeviceType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        iLog.d(TAG, "onServiceConnected");

        if (!ServiceUtils.isMusicLiveShareStarted()) {
            iLog.e(TAG, "MusicLiveShare is not initialized. finish MainActivity.");
            finish();
            return;
        }

        ServiceUtils.checkDuplicatedMaster();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);

        int page = Page.DJ;
        int deviceType;

        // On a fresh start the device type comes from the launch intent, with MASTER as the
        // default, and the page is DJ. On a restore both come from the bundle.
        if (savedInstanceState == null) {
            if (CommonUtils.isSupportNFC(mContext)) {
                // Show 'Join member by NFC guide' Popup
                if (CommonUtils.showJoinMemberByNfcGuide(mContext)) {
                    FragmentManager fm = getFragmentManager();
                    // The guide is looked up by tag first, so a copy already in the fragment
                    // manager is not shown a second time.
                    JoinMemberByNfcGuideDialogFragment f = (JoinMemberByNfcGuideDialogFragment) fm
                            .findFragmentByTag(JoinMemberByNfcGuideDialogFragment.TAG);
                    if (f == null)  {
                        f = JoinMemberByNfcGuideDialogFragment.newInstance();
                        f.show(fm, JoinMemberByNfcGuideDialogFragment.TAG);
                    }
                }
            }

            Intent intent = getIntent();
            deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE, DeviceInfo.DeviceType.MASTER);
        } else {
            page = savedInstanceState.getInt(SAVE_INSTANCE_STATE_CURRENT_PAGE);
            deviceType = savedInstanceState.getInt(SAVE_INSTANCE_STATE_DEVICE_TYPE);
        }

        setContentView(R.layout.main_activity);
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setUiUpdater(this);

        initCustomSwitch(page);
        initView(page, deviceType);
        initStaticHoverView();

        // setStatusInfo can throw InvalidLengthException; it is printed and creation carries on.
        try {
            setStatusInfo(NFC_SCREEN_ID);
        } catch (ExternalActivity.InvalidLengthException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        iLog.d(TAG, "onDestroy()");
        AlbumArtUtils.clearAlbumArtCache();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        iLog.d(TAG, "onClick() - v.getId(): " + v.getId());

        switch (v.getId()) {
        case R.id.custom_actionbar_djmode:
            if (mSwitch.isChecked()) {
                mSwitch.setChecked(false);
            }
            break;
        case R.id.custom_actionbar_setting:
            if (!mSwitch.isChecked()) {
                mSwitch.setChecked(true);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        iLog.d(TAG, "onActivityResult() - requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        switch (requestCode) {
        // Request 0 returns a chosen speaker style in the "speaker_style" extra, with FUNKY when
        // missing. It is applied to the pager without being stored through ServiceUtils here.
        case 0:
            if (resultCode == RESULT_OK && null != data) {
                int speaker_style = data.getIntExtra("speaker_style", CommonUtils.SpeakerStyle.FUNKY);
                setSpeakerStyle(speaker_style, mViewPager.getCurrentItem());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        iLog.d(TAG, "onBackPressed()");
        showQuitDialogFragment(R.string.app_name, R.string.music_sharing_will_be_stopped,
                QuitDialogFragment.Options.DISPLAY_CANCEL_BUTTON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER) {
                if (ServiceUtils.existPlaylist()) {
                    // The service's media-volume listener is turned off before the volume is
                    // changed here.
                    ServiceUtils.setMediaVolumeListenerEnabled(false);
                    // If the volume dialog is already resumed, the key does not change the volume
                    // here, and showVolumeChangeDialog does nothing because the dialog is still
                    // resumed.
                    if (mVolumeDialogFragment == null || !mVolumeDialogFragment.isResumed()) {
                        MlsAudioManager audioManager = MlsAudioManager.getInstance(mContext);
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            audioManager.adjustVolume(AudioManager.ADJUST_RAISE);
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            audioManager.adjustVolume(AudioManager.ADJUST_LOWER);
                        }
                    }
                    showVolumeChangeDialog();
                    break;
                }
            }
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean practicable = false;
        if (ServiceUtils.getCurrentDeviceType() == DeviceInfo.DeviceType.MASTER
                && PlayState.PLAYING == ServiceUtils.getMediaSyncPlayerState()) {
            practicable = true;
        }
        // The Ctrl bits are masked out so that a plain Ctrl combination counts as having no
        // modifiers. For example, Ctrl+Right passes, but Ctrl+Shift+Right keeps the Shift bit and
        // is ignored. Shortcuts apply only to the tablet UI.
        final int metaState = event.getMetaState() & ~KeyEvent.META_CTRL_MASK;

        if (KeyEvent.metaStateHasNoModifiers(metaState) && CommonUtils.UiType.TABLET == mUiType) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                iLog.d(TAG, "onKeyShortcut() - Ctrl + <-- : Previous music");
                if (practicable) {
                    ServiceUtils.prev();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                iLog.d(TAG, "onKeyShortcut() - Ctrl + --> : Next music");
                if (practicable) {
                    ServiceUtils.next();
                }
                break;
            case KeyEvent.KEYCODE_N:
                iLog.d(TAG, "onKeyShortcut() - Ctrl + N : Add music");
                // Opens the song library in add-song mode for this device's GUID.
                Intent songLibraryIntent = new Intent(MainActivity.this, SongLibraryActivity.class);
                songLibraryIntent.putExtra("list_mode", SongLibraryActivity.ListMode.ADD_SONG);
                songLibraryIntent.putExtra("my_device_guid", DeviceUtils.getMyGuid(this));
                startActivity(songLibraryIntent);
                break;
            default:
                iLog.d(TAG, "onKeyShortcut() - KeyCode : " + keyCode);
                break;
            }
        }
        // The base class is always called, even after a shortcut was handled, and its result is
        // returned.
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Builds a new adapter for the given device type each time it is called. It is used both on
     * create and on device-type changes, so the old adapter's fragments are replaced.
     */
    private void initView(int page, int deviceType) {
        iLog.d(TAG, "initView() - page: " + page + " deviceType: " + deviceType);

        mDeviceType = deviceType;
        mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
        // Swiping is disabled; pages change only through the switch, the buttons or code.
        mViewPager.setSwipeEnabled(false);
        mViewPagerAdapter = new SimplePagerAdapter(getFragmentManager(), deviceType);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // The page is set after the listener is attached, so restoring the SETTING page also runs
        // onPageSelected.
        mViewPager.setCurrentItem(page);
        mViewPager.setNoImportantForAccessibility();

        ScreenSizeUtils.ScreenSizeInfo screenSizeInfo = ScreenSizeUtils.getScreenInfo(this);

        // With soft keys present, the pager is sized from the real screen dimensions along the
        // soft-key axis: height for HORIZONTAL, width for VERTICAL.
        if (ScreenSizeUtils.SoftKey.NONE != screenSizeInfo.mode) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();

            switch (screenSizeInfo.mode) {
            case ScreenSizeUtils.SoftKey.HORIZONTAL:
                params.height = screenSizeInfo.realHeight;
                break;
            case ScreenSizeUtils.SoftKey.VERTICAL:
                params.width = screenSizeInfo.realWidth;
                break;
            }

            mViewPager.setLayoutParams(params);
        }
    }

    /**
     * Ignores -1 and unchanged types. Unchecking the switch first moves the pager to DJ through
     * the check listener, so the rebuild below always starts on page DJ. That page exists for both
     * device types, while a slave has no SETTING page.
     */
    private void setDeviceType(int deviceType) {
        iLog.d(TAG, "setDeviceType() - current device type: " + mDeviceType + " deviceType: " + deviceType);
        if (deviceType != -1
                && mDeviceType != deviceType) {
            if (mSwitch.isChecked()) {
                mSwitch.setChecked(false);
            }
            initView(mViewPager.getCurrentItem(), deviceType);
        }
    }

    /**
     * Pager adapter that also tracks each live fragment by page, so the activity can reach the
     * setting fragment and force the DJ fragment to be rebuilt.
     */
    private class SimplePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds only instantiated pages: instantiateItem adds entries and destroyItem and
         * reCreateFragment remove them.
         */
        private HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

        private final int mPageCount;
        private final int mDeviceType;

        public SimplePagerAdapter(FragmentManager fm, int deviceType) {
            super(fm);
            mDeviceType = deviceType;

            // The device type sets both the page count and the switch's visibility. The switch
            // stays hidden on a slave because there is no second page to switch to.
            switch (deviceType) {
            case DeviceInfo.DeviceType.MASTER:
                mSwitchLayout.setVisibility(View.VISIBLE);
                mPageCount = PAGE_COUNT + 1;
                break;
            case DeviceInfo.DeviceType.SLAVE:
                mSwitchLayout.setVisibility(View.INVISIBLE);
                mPageCount = PAGE_COUNT;
                break;
            default:
                mPageCount = -1;
                break;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            iLog.d(TAG, "instantiateItem() - page: " + page + " mFragments.size() " + mFragments.size());
            // The base class may return a fragment it restored from saved state, not one from
            // getItem, so recording the result here keeps the map correct after a restore.
            Object fragment = super.instantiateItem(container, page);
            if (fragment != null) {
                mFragments.put(page, (Fragment) fragment);
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment still in the map is reused; otherwise a new one is created with an
            // options menu. DjFragment is given the stored speaker style and this adapter's device
            // type.
            Fragment fragment = mFragments.get(position);

            iLog.d(TAG, "getItem() - page: " + position + " fg: " + fragment + " mFragments.size(): " + mFragments.size());

            switch (position) {
            case Page.DJ:
                if (fragment == null) {
                    fragment = DjFragment.newInstance(CommonUtils.getSpeakerStyle(mContext),
                            mDeviceType);
                    fragment.setHasOptionsMenu(true);
                }
                break;
            case Page.SETTING:
                if (fragment == null) {
                    fragment = SettingFragment.newInstance();
                    fragment.setHasOptionsMenu(true);
                }
                break;
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            super.destroyItem(container, page, object);
            mFragments.remove(page);
            iLog.d(TAG, "destroyItem() - page: " + page);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages.
            // reCreateFragment relies on this to rebuild the DJ page with the current style.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (mTempNeedSetSpeakerStyle) {
                setSpeakerStyle(CommonUtils.getSpeakerStyle(mContext),
                        mViewPager.getCurrentItem());
            }
        }

        /**
         * Returns false when the page has no live fragment, so nothing is recreated. On success
         * the map entry is dropped and the update makes getItem build a new fragment.
         */
        public boolean reCreateFragment(final int page) {
            boolean successful = false;

            Fragment removedFragment = mFragments.get(page);

            if (removedFragment != null) {
                mFragments.remove(page);
                notifyDataSetChanged();
                successful = true;
            }

            iLog.d(TAG, "reCreateFragment() - success: " + successful);

            return successful;
        }

        public Fragment getFragment(int page) {
            return mFragments.get(page);
        }
    }

    /**
     * With hover UI supported, both action-bar buttons get a hover label instead of the default
     * popup.
     */
    private void initStaticHoverView() {
        iLog.d(TAG, "initStaticHoverView()");

        if (CommonUtils.isSupportHoverUi(mContext)) {
            iLog.d(TAG, "initStaticHoverView() - pen hover: Always display just label");
            CommonUtils.setPenHoverIconLabel(this, mButtonDj, 20561, null);
            CommonUtils.setPenHoverIconLabel(this, mButtonSetting, 20561, null);
        }
    }

    /**
     * Inflates the custom action-bar view centered at wrap-content size, then finds the switch and
     * buttons inside it. These views must exist before initView and setSwitchStyle run.
     */
    private void initCustomSwitch(int page) {
        iLog.d(TAG, "initCustomSwitch()");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar, null));
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.getCustomView().setLayoutParams(params);

        mSwitchLayout = findViewById(R.id.custom_switch_layout);
        mButtonDj = (ImageView) findViewById(R.id.custom_actionbar_djmode);
        mButtonSetting = (ImageView) findViewById(R.id.custom_actionbar_setting);

        mButtonDj.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);

        mSwitch = (CustomSwitch) findViewById(R.id.custom_actionbar_switch);
        // The switch gets hover popup type 0, and the setting-page track is set as its starting
        // track.
        mSwitch.setHoverPopupType(0);
        mSwitch.setTrackResource(R.drawable.setmode_btn_toggle_bg);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pages change without animation. Setting the pager to the page it is already on
                // does not call onPageSelected again.
                int page = (isChecked) ? Page.SETTING : Page.DJ;
                mViewPager.setCurrentItem(page, false);
            }
        });

        setSwitchStyle(CommonUtils.getSpeakerStyle(mContext), page);
        setActionBarStyle(page);
    }

    /**
     * On the setting page the speaker style is ignored and the setting assets are used. On the DJ
     * page CLASSIC gets its own assets, while FUNKY and WAVE share one set. Any other style leaves
     * the current drawables as they are.
     */
    private void setSwitchStyle(int speakerStyle, int page) {
        iLog.d(TAG, "setSwitchStyle() - style: " + speakerStyle
                + " - page: " + page);

        switch (page) {
        case Page.SETTING:
            mSwitch.setTrackResource(R.drawable.setmode_btn_toggle_bg);
            mSwitch.setThumbResource(R.drawable.actionbar_switch_thumb_02);
            mButtonDj.setImageResource(R.drawable.actionbar_button_dj_set);
            mButtonSetting.setImageResource(R.drawable.actionbar_button_setting_set);
            break;
        case Page.DJ:
            switch (speakerStyle) {
            case CommonUtils.SpeakerStyle.CLASSIC:
                mSwitch.setTrackResource(R.drawable.djmode_btn_toggle_bg);
                mSwitch.setThumbResource(R.drawable.actionbar_switch_thumb_01);
                mButtonDj.setImageResource(R.drawable.actionbar_button_dj_classic);
                mButtonSetting.setImageResource(R.drawable.actionbar_button_setting_classic);
                break;
            case CommonUtils.SpeakerStyle.FUNKY:
            case CommonUtils.SpeakerStyle.WAVE:
                mSwitch.setTrackResource(R.drawable.djmode_btn_toggle_bg_default);
                mSwitch.setThumbResource(R.drawable.actionbar_switch_thumb_02);
                mButtonDj.setImageResource(R.drawable.actionbar_button_dj_funky);
                mButtonSetting.setImageResource(R.drawable.actionbar_button_setting_funky);
                break;
            }
            break;
        }
    }

    /**
     * Example: the style changes while the DJ fragment is not yet in the map. reCreateFragment
     * returns false, the flag is set, and the next finishUpdate calls this again with the stored
     * style. Once the DJ fragment is live, it is rebuilt, the setting fragment gets the new style,
     * and the flag is cleared.
     */
    private void setSpeakerStyle(int speakerStyle, int currentPage) {
        iLog.d(TAG, "setSpeakerStyle() - speakerStyle: " + speakerStyle + " currentPage: " + currentPage);
        if (!mViewPagerAdapter.reCreateFragment(Page.DJ)) {
            mTempNeedSetSpeakerStyle = true;
        } else {
            // The setting fragment is updated in place, not recreated. It is null on a slave,
            // where the instanceof check skips it.
            Fragment f = mViewPagerAdapter.getFragment(Page.SETTING);

            if (f instanceof SettingFragment) {
                ((SettingFragment) f).setSpeakerStyle(speakerStyle);
            }

            setSwitchStyle(speakerStyle, currentPage);
            mTempNeedSetSpeakerStyle = false;
        }
    }

    /**
     * Reapplies the stored style to the current page, for callers outside this activity.
     */
    public void setSpeakerStyle() {
        this.setSpeakerStyle(CommonUtils.getSpeakerStyle(mContext), mViewPager.getCurrentItem());
    }

    public void showVolumeChangeDialog() {
        iLog.d(TAG, "showVolumeChangeDialog()");

        // When the system "all_sound_off" setting is 1, no dialog is shown; the volume is adjusted
        // with ADJUST_SAME instead.
        int isAllSoundOff = Settings.System.getInt(getContentResolver(), "all_sound_off", 0);
        if (isAllSoundOff == 1) {
            MlsAudioManager audioManager = MlsAudioManager.getInstance(mContext);
            audioManager.adjustVolume(AudioManager.ADJUST_SAME);
        } else {
            // Only one volume dialog is shown at a time: a new one is created only if none exists
            // or the last one is no longer resumed.
            if (mVolumeDialogFragment == null || !mVolumeDialogFragment.isResumed()) {
                SongInfo songInfo = ServiceUtils.getCurrentSongInfo(mContext);
                String deviceIP = DeviceUtils.getMyIp(mContext);
                // The dialog needs the current song's channel and this device's id looked up by
                // IP, so it is skipped with a warning if either is missing.
                if (songInfo == null || deviceIP == null) {
                    iLog.w(TAG, "showVolumeChangeDialog() - songInfo:" + songInfo
                            + ", deviceIP:" + deviceIP);
                    return;
                }
                mVolumeDialogFragment = VolumeDialogFragment.newInstance(songInfo.channel,
                        DeviceUtils.getDeviceId("ip", deviceIP, mContext));
                mVolumeDialogFragment.show(getFragmentManager(),  VolumeDialogFragment.TAG);
            }
        }
    }

    @Override
    public void updateUiAll() {
        setDeviceType(ServiceUtils.getCurrentDeviceType());
        invalidateOptionsMenu();
    }

    @Override
    public void registerUiUpdateReceiver() {
        // Registers one receiver for all service UI actions. Song-info and play-state changes are
        // included in the filter, but the receiver takes no action for them.
        IntentFilter filter = new IntentFilter("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.DEVICE_TYPE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.PLAY_STATE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.SPEAKER_STYLE_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.PLAY_SONG_DURING_THE_CALL");
        filter.addAction("samsung.musicliveshare.intent.action.SLAVE_VOLUME_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.GROUP_MEMBER_CHANGED");
        filter.addAction("samsung.musicliveshare.intent.action.DUPLECATE_MASTER_DETECTED");
        registerReceiver(mUiUpdateReceiver, filter);
    }

    @Override
    public void unregisterUiUpdateReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a second or early call is silently ignored.
        try {
            unregisterReceiver(mUiUpdateReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The icon is cleared first in every case. DJ gets no background and only the custom view.
     * SETTING gets the colored background and an up arrow, whose home click opens the quit dialog.
     * The phone UI adds the logo icon only on the AMERICANO UX, and the tablet UI adds the app
     * title.
     */
    private void setActionBarStyle(int page) {
        ActionBar actionBar = getActionBar();
        actionBar.setIcon(null);
        switch (page) {
        case Page.DJ:
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            break;
        case Page.SETTING:
            actionBar.setBackgroundDrawable(new ColorDrawable((getResources().getColor(R.color.action_bar_bg_color))));
            switch (mUiType) {
            case CommonUtils.UiType.PHONE:
                if (mUxVersion != CommonUtils.UxVersion.AMERICANO) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
                } else {
                    actionBar.setIcon(R.mipmap.groupcast_main_music);
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO
                            | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
                }

                break;
            case CommonUtils.UiType.TABLET:
                actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(R.string.app_name);
                break;
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        // The up arrow shown on the setting page asks before stopping, the same as back.
        case android.R.id.home:
            showQuitDialogFragment(R.string.app_name, R.string.music_sharing_will_be_stopped,
                    QuitDialogFragment.Options.DISPLAY_CANCEL_BUTTON);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Called by the DJ fragment to receive page select and unselect events; passing null stops
     * them.
     */
    public void setOnDjPageSelectListener(OnPageSelectListener djListener) {
        mDjSelectListener = djListener;
    }

    public void setOnSettingPageSelectListener(OnPageSelectListener settingListener) {
        mSettingSelectListener = settingListener;
    }

    /**
     * Callback pair driven by the pager's onPageSelected. Each page is told whether it has just
     * become visible or hidden.
     */
    public interface OnPageSelectListener {
        void onPageSelected();

        void onPageUnselected();
    }
}

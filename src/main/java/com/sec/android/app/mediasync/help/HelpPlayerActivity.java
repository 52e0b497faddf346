/*
 * Runs a two-step guided demo of the player screen. The first step shows the DJ page with an
 * animated help dialog over the mode switch; the next step turns the switch on, shows the setting
 * page and lets the setting fragment take over. The step is kept in mCurrentStep, which is saved
 * across recreation, and onResume redraws the page for that step, so the dialog comes back after a
 * pause. Both the action-bar setting button and Enter or DPAD center move the demo on: each calls
 * setStepNextOfSwitchScreen and then the setting fragment's setStepNext.
 */
package com.sec.android.app.mediasync.help;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.widget.CustomSwitch;
import com.sec.android.app.mediasync.widget.TwHelpAnimatedDialog;

public class HelpPlayerActivity extends HelpBaseActivity {
	
	private final static String TAG = HelpPlayerActivity.class.getSimpleName();

	/**
	 * Built in initView during onCreate. onResume and onPause use it without a null check, so
	 * initView must run before either of them.
	 */
	private TwHelpAnimatedDialog mHelpDialogSwitchScreen;

	private ImageView mButtonModeDj;
	private ImageView mButtonModeSetting;
	private CustomSwitch mSwitch;

	private View mFragmentDjLayout;
	private View mFragmentSettingLayout;

	// 3: switch screen step, 4: step after the switch screen
	private int mCurrentStep;
	private final static String CURRENT_STEP = "current_step";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iLog.d(TAG, "onCreate()");
		setContentView(R.layout.help_main_activity);
		initActionBar();
		initView();
		// A null bundle means a fresh start, so the fragments are added and the demo begins at the
		// switch-screen step. On recreation the fragment manager restores the fragments itself,
		// and only the saved step is read back.
		if (savedInstanceState == null) {
			makeFragment();
			mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN;
		} else {
			mCurrentStep = savedInstanceState.getInt(CURRENT_STEP);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		iLog.d(TAG, "onResume()");
		// This runs on every resume, not just the first. If onPause dismissed the dialog while the
		// step was still the switch-screen step, it is shown again here.
		if (mCurrentStep == TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN) {
			setStepSwitchScreen();
		} else {
			setStepNextOfSwitchScreen();
		}
	}

	@Override
	protected void onPause() {
		iLog.d(TAG, "onPause()");
		// Closes the dialog so it is not left showing while the activity is paused. onResume shows
		// it again if the step has not moved on.
		if (mHelpDialogSwitchScreen.isShowing()) {
			mHelpDialogSwitchScreen.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		iLog.d(TAG, "onSaveInstanceState()");
		// Saving the step lets a recreated activity continue from the same page instead of
		// starting the demo over.
		outState.putInt(CURRENT_STEP, mCurrentStep);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys other than back/escape are consumed here
		boolean handled = true;
		int keyCode = event.getKeyCode();

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Enter and center act only on key up. Their key down is still consumed through
			// handled. At the switch-screen step one press first moves to the setting page and
			// then advances the fragment; at later steps it only advances the fragment.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				HelpSettingFragment settingFragment = (HelpSettingFragment) getFragmentManager()
						.findFragmentByTag(HelpSettingFragment.TAG);
				if (mCurrentStep == TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN) {
					setStepNextOfSwitchScreen();
					settingFragment.setStepNext();
				} else {
					settingFragment.setStepNext();
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			// Only back and escape get the default dispatch, so they are the only keys that can
			// leave the screen.
			handled = super.dispatchKeyEvent(event);
			break;
		}

		return handled;
	}

	private void setStepSwitchScreen() {
		iLog.d(TAG, "setStepSwitchScreen()");
		// Forces the switch-screen step, shows the DJ page with its dialog, and rebuilds the
		// options menu for that page.
		if (mCurrentStep != TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN) {
			mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN;
		}
		changePage(0);
		mHelpDialogSwitchScreen.show();
		invalidateOptionsMenu();
	}

	private void setStepNextOfSwitchScreen() {
		iLog.d(TAG, "setStepNextOfSwitchScreen()");
		// Once this runs the step stays 4, so onSaveInstanceState and onResume keep the setting
		// page from then on.
		if (mCurrentStep != 4) {
			mCurrentStep = 4;
		}
		mSwitch.setChecked(true);
		if (mHelpDialogSwitchScreen.isShowing()) {
			mHelpDialogSwitchScreen.dismiss();
		}
		changePage(1);
	}

	private void initActionBar() {
		iLog.d(TAG, "initActionBar()");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar, null));
		actionBar.getCustomView().setLayoutParams(
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));

		mButtonModeDj = (ImageView) findViewById(R.id.custom_actionbar_djmode);
		// None of the action-bar controls can take focus, so keyboard navigation cannot land on
		// them. Keys reach the demo only through dispatchKeyEvent.
		mButtonModeDj.setFocusable(false);
		mButtonModeSetting = (ImageView) findViewById(R.id.custom_actionbar_setting);
		mButtonModeSetting.setFocusable(false);
		// A tap does the same as Enter at the switch-screen step: it moves to the setting page,
		// then advances the setting fragment.
		mButtonModeSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setStepNextOfSwitchScreen();
				HelpSettingFragment settingFragment = (HelpSettingFragment) getFragmentManager().findFragmentByTag(
						HelpSettingFragment.TAG);
				settingFragment.setStepNext();
			}
		});

		mSwitch = (CustomSwitch) findViewById(R.id.custom_actionbar_switch);
		mSwitch.setFocusable(false);
		// This is the starting track; changePage replaces it with the one for whichever page is
		// shown.
		mSwitch.setTrackResource(R.drawable.setmode_btn_toggle_bg);
	}

	private void initView() {
		iLog.d(TAG, "initView()");
		mFragmentDjLayout = findViewById(R.id.main_fragment_dj);
		mFragmentSettingLayout = findViewById(R.id.main_fragment_setting);

		mHelpDialogSwitchScreen = new TwHelpAnimatedDialog(this, this, TwHelpAnimatedDialog.HELP_STEP_SWITCH_SCREEN);
	}

	/**
	 * Looks up each fragment by tag and adds only the missing ones, all in one transaction. The
	 * playlist fragment is added only when mUiType is 1. The commit is skipped when nothing was
	 * added; for example, a fresh tablet start adds three and commits.
	 */
	private void makeFragment() {
		iLog.d(TAG, "makeFragment()");
		int fragmentCount = 0;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		HelpDjFragment djFragment = (HelpDjFragment) fragmentManager.findFragmentByTag(HelpDjFragment.TAG);
		if (djFragment == null) {
			djFragment = HelpDjFragment.newInstance();
			fragmentTransaction.add(R.id.main_fragment_dj, djFragment, HelpDjFragment.TAG);
			fragmentCount++;
		}

		HelpSettingFragment settingFragment = (HelpSettingFragment) fragmentManager
				.findFragmentByTag(HelpSettingFragment.TAG);
		if (settingFragment == null) {
			settingFragment = HelpSettingFragment.newInstance();
			fragmentTransaction.add(R.id.main_fragment_setting, settingFragment, HelpSettingFragment.TAG);
			fragmentCount++;
		}

		// Tablet layout also shows the playlist
		if (mUiType == 1) {
			HelpPlaylistFragment playlistFragment = (HelpPlaylistFragment) fragmentManager
					.findFragmentByTag(HelpPlaylistFragment.TAG);
			if (playlistFragment == null) {
				playlistFragment = HelpPlaylistFragment.newInstance();
				fragmentTransaction.add(R.id.main_fragment_playlist, playlistFragment, HelpPlaylistFragment.TAG);
				fragmentCount++;
			}
		}

		if (fragmentCount != 0) {
			fragmentTransaction.commit();
		}
	}

	/**
	 * 0 shows the DJ page and 1 shows the setting page. Any other value only clears the action-bar
	 * icon.
	 */
	private void changePage(int fragmentMode) {
		iLog.d(TAG, "changePage() - page: " + fragmentMode);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(null);

		switch (fragmentMode) {
		case 0: // DJ page
			mFragmentDjLayout.setVisibility(View.VISIBLE);
			mFragmentSettingLayout.setVisibility(View.INVISIBLE);

			mSwitch.setTrackResource(R.drawable.djmode_btn_toggle_bg_default);
			mSwitch.setThumbResource(R.drawable.actionbar_switch_thumb_02);
			mButtonModeDj.setImageResource(R.drawable.actionbar_button_dj_funky);
			mButtonModeSetting.setImageResource(R.drawable.actionbar_button_setting_funky);

			actionBar.setBackgroundDrawable(null);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			// With mUiType 1 the playlist pane is hidden while the DJ page is shown.
			if (mUiType == 1) {
				findViewById(R.id.main_fragment_playlist).setVisibility(View.INVISIBLE);
			}
			break;

		case 1: // setting page
			mFragmentDjLayout.setVisibility(View.INVISIBLE);
			mFragmentSettingLayout.setVisibility(View.VISIBLE);

			mSwitch.setTrackResource(R.drawable.setmode_btn_toggle_bg);
			mSwitch.setThumbResource(R.drawable.actionbar_switch_thumb_02);
			mButtonModeDj.setImageResource(R.drawable.actionbar_button_dj_set);
			mButtonModeSetting.setImageResource(R.drawable.actionbar_button_setting_set);

			FragmentManager fragmentManager = getFragmentManager();
			HelpDjFragment djFragment = (HelpDjFragment) fragmentManager.findFragmentByTag(HelpDjFragment.TAG);
			// Moves the options menu from the DJ fragment to the setting fragment.
			// invalidateOptionsMenu then rebuilds the menu with the new owner.
			if (djFragment != null) {
				djFragment.setHasOptionsMenu(false);
			}

			HelpSettingFragment settingFragment = (HelpSettingFragment) fragmentManager
					.findFragmentByTag(HelpSettingFragment.TAG);
			if (settingFragment != null) {
				settingFragment.setHasOptionsMenu(true);
			}
			invalidateOptionsMenu();

			settingFragment = (HelpSettingFragment) getFragmentManager().findFragmentByTag(HelpSettingFragment.TAG);
			settingFragment.setInvisibleFocus();

			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tw_ab_transparent));
			// A phone gets up navigation only. A tablet also shows the app name as the title and
			// reveals the playlist pane. Any other mUiType leaves the display options as they
			// were.
			switch (mUiType) {
			case 0: // phone
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
				break;
			case 1: // tablet
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_TITLE);
				actionBar.setTitle(R.string.app_name);

				findViewById(R.id.main_fragment_playlist).setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
	}

}

/*
 * Runs a guided help walkthrough over a sample speaker-settings screen with a left and right
 * speaker, a volume button and sample track text. mCurrentStep moves from HELP_STEP_NONE to
 * selecting a speaker channel, which happens only when CommonUtils.isSupportNFC passes, and then
 * to adjusting volume; each step shows a TwHelpAnimatedDialog overlay. setStepNext replaces the
 * current overlay with the matching dialog fragment. The set-as-speaker and volume dialog
 * fragments report back through onActivityResult with request codes 2 and 1, and a volume result
 * of RESULT_FIRST_USER ends the walkthrough by finishing the activity. iniView builds the overlays
 * that onResume and onPause use, so it has to run first.
 */
package com.sec.android.app.mediasync.help;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.widget.TwHelpAnimatedDialog;

public class HelpSettingFragment extends Fragment {

	public static final String TAG = HelpSettingFragment.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores mCurrentStep and onActivityCreated reads
	 * it back.
	 */
	private static final String CURRENT_STEP = "current_step";
	/**
	 * FragmentManager tags that onResume and iniView use to find an already attached dialog
	 * fragment after the activity is recreated.
	 */
	private static final String TAG_VOlUME_DIALOG_FRAGMENT = "tag_volume_dialog_fragment";
	private static final String TAG_SET_AS_SPEAKER_DIALOG_FRAGMENT = "tag_set_as_speaker_dialog_fragment";

	private static final int FINISH_ACTIVITY = 0;
	/**
	 * Delay between showing the finish toast and finishing the activity.
	 */
	private static final int FINISH_ACTIVITY_DELAY = 1000; // ms

	/**
	 * Holds one of the TwHelpAnimatedDialog HELP_STEP constants and picks both the overlay to show
	 * and the action setStepNext takes.
	 */
	private int mCurrentStep;
	private View mButtonVolume;
	private TextView mTextLeftSpeakerName;
	private ImageView mImageSpeaker2Left;

	/**
	 * Kept so the finish handler can cancel the toast before the activity closes.
	 */
	private Toast mToast;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * delayed finish message runs on that thread.
	 */
	private Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iLog.d(TAG, "mFinishHandler");
			if (msg.what == FINISH_ACTIVITY) {
				if (mToast != null) {
					mToast.cancel();
				}
				// getActivity returns null once the fragment is detached, so a late message does
				// nothing.
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		}
	};

	private TwHelpAnimatedDialog mHelpDialogAdjustVolume;
	private TwHelpAnimatedDialog mHelpDialogSelectSpeakerChannel;
	private HelpVolumeDialogFragment mHelpDialogFragmentVolume;
	private HelpSetAsSpeakerDialogFragment mHelpDialogFragmentSetAsSpeaker;

	public static HelpSettingFragment newInstance() {
		iLog.d(TAG, "newInstance()");
		return new HelpSettingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateView()");

		// Ui type 0 selects the phone layout and 1 selects the tablet layout.
		int layout = 0;
		switch (((MlsApplication) getActivity().getApplication()).getUiType()) {
		case 0: // phone
			layout = R.layout.setting_fragment_phone;
			break;
		case 1: // tablet
			layout = R.layout.setting_fragment_tablet;
			break;
		}
		return inflater.inflate(layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		iLog.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// iniView calls getView, which is available here because onCreateView has already returned
		// the inflated layout.
		iniView();
		// A fresh start begins at HELP_STEP_NONE, and a recreated fragment resumes from its saved
		// step.
		if (savedInstanceState == null) {
			mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_NONE;
		} else {
			mCurrentStep = savedInstanceState.getInt(CURRENT_STEP);
		}
	}

	@Override
	public void onResume() {
		iLog.d(TAG, "onResume()");
		super.onResume();
		// Shows the overlay for the saved step again unless that step's dialog fragment is already
		// attached, so the overlay and the dialog never show together; HELP_STEP_NONE shows
		// nothing.
		switch (mCurrentStep) {
		case TwHelpAnimatedDialog.HELP_STEP_SELECT_SPEAKER_CHANNEL:
			if (getFragmentManager().findFragmentByTag(
					TAG_SET_AS_SPEAKER_DIALOG_FRAGMENT) == null) {
				setStepSelectSpeakerChannel();
			}
			break;
		case TwHelpAnimatedDialog.HELP_STEP_ADJUST_VOLUME:
			if (getFragmentManager().findFragmentByTag(TAG_VOlUME_DIALOG_FRAGMENT) == null) {
				setStepAdjustVolume();
			}
			break;
		}
	}

	@Override
	public void onPause() {
		iLog.d(TAG, "onPause()");
		super.onPause();
		// Pausing hides both overlays but leaves mCurrentStep unchanged, so onResume can bring
		// back the right one.
		if (mHelpDialogSelectSpeakerChannel.isShowing()) {
			mHelpDialogSelectSpeakerChannel.dismiss();
		}
		if (mHelpDialogAdjustVolume.isShowing()) {
			mHelpDialogAdjustVolume.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		switch (((MlsApplication) getActivity().getApplication()).getUiType()) {
		case 0:
			inflater.inflate(R.menu.setting_phone_menu, menu);
			break;

		case 1:
			inflater.inflate(R.menu.setting_tablet_menu, menu);

			// The tablet menu's second_option and third_option items are the two that get
			// configured here.
			final MenuItem firstMenuItem = menu.findItem(R.id.second_option);
			final MenuItem secondMenuItem = menu.findItem(R.id.third_option);
			final int NUMBER_OF_MEMBER_OPTION = 1;

			switch (NUMBER_OF_MEMBER_OPTION) {

			case 0:

				createParticipantsCustomOptionView(secondMenuItem);
				super.onCreateOptionsMenu(menu, inflater);

				return;

			default:

				// Pins second_option to the action bar and lets third_option collapse its action
				// view.
				firstMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				secondMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

				super.onCreateOptionsMenu(menu, inflater);
				return;

			}

		default:
			break;
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Gives the menu item a custom action view whose count text shows the participant number.
	 */
	private void createParticipantsCustomOptionView(final MenuItem secondMenuItem) {

		secondMenuItem.setActionView(R.layout.members_option_menu_action_layout);
		secondMenuItem.setTitle(R.string.participants);
		secondMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		final View actionView = secondMenuItem.getActionView();
		final TextView participantNumberText = (TextView) actionView
				.findViewById(R.id.members_option_menu_count);
		
		//dummy data(number of members)
		participantNumberText.setText("01");

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		iLog.d(TAG, "onSaveInstanceState()");
		outState.putInt(CURRENT_STEP, mCurrentStep);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		iLog.d(TAG, "onActivityResult()");
		// Request code 1 is the volume dialog and 2 is the set-as-speaker dialog; any other code
		// is ignored.
		switch (requestCode) {
		case 1: // from volume dialog
			// The volume dialog sends RESULT_FIRST_USER on timeout, Back or cancel. A custom toast
			// appears, and after 1000 ms mFinishHandler closes the activity.
			if (resultCode == Activity.RESULT_FIRST_USER) {
				TextView tv = (TextView) getActivity().getLayoutInflater()
						.inflate(R.layout.help_text, null);
				tv.setText(R.string.help_toast_finish);
				mToast = new Toast(getActivity());
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setView(tv);
				mToast.show();
				mFinishHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY,
						FINISH_ACTIVITY_DELAY);
			}
			break;
		case 2: // from set-as-speaker dialog

			// Both results advance to the volume step. RESULT_OK with the box checked first
			// relabels the left speaker to the left string plus "(1)".
			if (resultCode == Activity.RESULT_FIRST_USER) {
				setStepAdjustVolume();
			} else if (resultCode == Activity.RESULT_OK) {
				if (mHelpDialogFragmentSetAsSpeaker.isChecked()) {
					mTextLeftSpeakerName.setText(getResources().getString(
							R.string.left)
							+ "(1)");
				}
				setStepAdjustVolume();
			}
			break;
		}
	}

	protected void setStepNext() {
		// From the channel step this opens the set-as-speaker dialog, from the volume step the
		// volume dialog, and from any other step it starts the channel step.
		switch (mCurrentStep) {
		case TwHelpAnimatedDialog.HELP_STEP_SELECT_SPEAKER_CHANNEL:
			showSetAsSpeakerDialogFragment();
			break;
		case TwHelpAnimatedDialog.HELP_STEP_ADJUST_VOLUME:
			showVolumeDialogFragment();
			break;
		default:
			setStepSelectSpeakerChannel();
			break;
		}
	}

	private void setStepSelectSpeakerChannel() {
		iLog.d(TAG, "setStepSelectSpeakerChannel()");

		// Without NFC support the channel step is skipped and the walkthrough goes straight to the
		// volume step.
		if (CommonUtils.isSupportNFC(getActivity())) {
			mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SELECT_SPEAKER_CHANNEL;
			mHelpDialogSelectSpeakerChannel.show();
		} else {
			setStepAdjustVolume();
		}
	}

	private void setStepAdjustVolume() {
		iLog.d(TAG, "setStepAdjustVolume()");
		mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_ADJUST_VOLUME;
		mHelpDialogAdjustVolume.show();
	}

	/**
	 * Hides the overlay first so it does not sit over the dialog.
	 */
	private void showVolumeDialogFragment() {
		if (mHelpDialogAdjustVolume.isShowing()) {
			mHelpDialogAdjustVolume.dismiss();
		}

		// The isAdded check keeps the same fragment instance from being shown twice, for example
		// on a repeated tap.
		if (!mHelpDialogFragmentVolume.isAdded()) {
			mHelpDialogFragmentVolume.show(getFragmentManager(),
					TAG_VOlUME_DIALOG_FRAGMENT);
		}
	}

	private void showSetAsSpeakerDialogFragment() {
		if (mHelpDialogSelectSpeakerChannel.isShowing()) {
			mHelpDialogSelectSpeakerChannel.dismiss();
		}

		if (!mHelpDialogFragmentSetAsSpeaker.isAdded()) {
			mHelpDialogFragmentSetAsSpeaker.show(getFragmentManager(),
					TAG_SET_AS_SPEAKER_DIALOG_FRAGMENT);
		}

	}

	private void iniView() {
		iLog.d(TAG, "iniView()");
		View view = getView();
		Resources r = getResources();

		// getDimensionPixelSize returns pixels, so the text size is set in COMPLEX_UNIT_PX to keep
		// it from being scaled a second time.
		float textSize = r.getDimensionPixelSize(R.dimen.setting_speaker2_text);

		View viewSpeaker2Left = view.findViewById(R.id.setting_speaker2_left);
		mTextLeftSpeakerName = (TextView) viewSpeaker2Left
				.findViewById(R.id.speaker_name);
		mTextLeftSpeakerName.setText(R.string.left);
		mTextLeftSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		View viewSpeaker2Right = view.findViewById(R.id.setting_speaker2_right);
		TextView textSpeakerRight = (TextView) viewSpeaker2Right
				.findViewById(R.id.speaker_name);
		textSpeakerRight.setText(R.string.right);
		textSpeakerRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		mButtonVolume = view.findViewById(R.id.setting_button_volume);
		// The volume button opens the volume dialog whatever the current step is.
		mButtonVolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVolumeDialogFragment();
			}
		});

		mImageSpeaker2Left = (ImageView) viewSpeaker2Left
				.findViewById(R.id.speaker_image);
		mImageSpeaker2Left.setImageResource(R.drawable.setmode_speaker_2ch_default);
		// Only the left speaker image opens the set-as-speaker dialog; the right image has no
		// click listener.
		mImageSpeaker2Left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetAsSpeakerDialogFragment();
			}
		});
		ImageView imageSpeaker2Right = (ImageView) viewSpeaker2Right
				.findViewById(R.id.speaker_image);
		imageSpeaker2Right.setImageResource(R.drawable.setmode_speaker_2ch_default);

		CommonUtils.adjustSpeakerFocusImage(r, 2, viewSpeaker2Left);
		CommonUtils.adjustSpeakerFocusImage(r, 2, viewSpeaker2Right);

		// The overlays are built again on every onActivityCreated, after a recreation as well as
		// on a fresh start.
		mHelpDialogSelectSpeakerChannel = new TwHelpAnimatedDialog(
				getActivity(), getActivity(), TwHelpAnimatedDialog.HELP_STEP_SELECT_SPEAKER_CHANNEL);
		mHelpDialogAdjustVolume = new TwHelpAnimatedDialog(getActivity(),
				getActivity(), TwHelpAnimatedDialog.HELP_STEP_ADJUST_VOLUME);

		// Request codes 2 and 1 are the cases handled in onActivityResult.
		// After a recreation the FragmentManager already holds the dialog that was showing.
		mHelpDialogFragmentSetAsSpeaker = (HelpSetAsSpeakerDialogFragment) getFragmentManager()
				.findFragmentByTag(TAG_SET_AS_SPEAKER_DIALOG_FRAGMENT);
		// The target is set on both a restored and a new instance, so results reach this fragment
		// instance rather than a destroyed one.
		if (mHelpDialogFragmentSetAsSpeaker == null) {
			mHelpDialogFragmentSetAsSpeaker = HelpSetAsSpeakerDialogFragment.newInstance();
		}
		mHelpDialogFragmentSetAsSpeaker.setTargetFragment(this, 2);
		// The volume dialog fragment is always a new instance and is not looked up by tag.
		mHelpDialogFragmentVolume = HelpVolumeDialogFragment.newInstance();
		mHelpDialogFragmentVolume
				.setTargetFragment(this, 1);
		
		TextView textControllerDuration = (TextView) view
				.findViewById(R.id.controller_text_duration);
		// Fixed sample controller times, with duration 03:00 and position 00:00.
		textControllerDuration.setText("03:00");
		TextView textControllerCurrentPosition = (TextView) view
				.findViewById(R.id.controller_text_current_position);
		textControllerCurrentPosition.setText("00:00");

		// id picks the view that shows the sample title: setting_text_title on phone,
		// controller_text_title on tablet.
		int id = 0;
		switch (((MlsApplication) getActivity().getApplication()).getUiType()) {
		case 0:
			id = R.id.setting_text_title;

			// On phone the tablet-only controls and the gradation backgrounds are hidden.
			view.findViewById(R.id.controller_shuffle_repeat_view_tablet)
					.setVisibility(View.GONE);
			view.findViewById(R.id.setting_gradation_background_51ch_up)
					.setVisibility(View.GONE);
			view.findViewById(R.id.setting_gradation_background_51ch_down)
					.setVisibility(View.GONE);
			break;

		case 1:
			id = R.id.controller_text_title;

			// On tablet the album info line, the two-channel background and the light font are
			// added.
			TextView textControllerAlbumInfo = (TextView) view
					.findViewById(R.id.controller_text_albuminfo);
			textControllerAlbumInfo.setVisibility(View.VISIBLE);
			textControllerAlbumInfo.setText("Example Artist / Example Album");

			view.findViewById(R.id.setting_main).setBackgroundResource(
					R.drawable.music_sharing_2ch_bg);

			// set light font
			CommonUtils.setLightTypeface(textSpeakerRight);
			CommonUtils.setLightTypeface(mTextLeftSpeakerName);
			break;
		}

		// If the ui type is neither 0 nor 1, id stays 0 and the lookup finds no view.
		TextView textTitle = (TextView) view.findViewById(id);
		textTitle.setVisibility(View.VISIBLE);
		// Shows the first example song title from ExampleArrayAdapter.
		textTitle.setText(ExampleArrayAdapter.EXAMPLE_SONG_TITLE[0]);
	}

	/**
	 * Makes the left speaker name focusable in touch mode and moves focus onto it.
	 */
	public void setInvisibleFocus() {
		mTextLeftSpeakerName.setFocusableInTouchMode(true);
		mTextLeftSpeakerName.requestFocus();
	}

}

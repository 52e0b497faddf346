/*
 * Lets the user pick one of three speaker styles, funky, classic or wave, and applies it when it
 * differs from the stored style. The list position mChoice maps to the styles as 0 funky, 1
 * classic and 2 wave. It starts from saved state, or else from the current stored style.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sec.android.app.mediasync.MainActivity;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class SpeakerStyleChooseDialogFragment extends MlsBaseDialogFragment {

	public static final String TAG = SpeakerStyleChooseDialogFragment.class.getSimpleName();
	private static final String SAVE_INSTANCE_STATE_CURRENT_CHOICE = "current_choice";

	private int mSelectedStyle;
	private int mChoice;

	public static SpeakerStyleChooseDialogFragment newInstance() {
		return new SpeakerStyleChooseDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);

		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		String[] items = { getString(R.string.funky), getString(R.string.classic), getString(R.string.wave) };

		if (savedInstanceState != null) {
			// After recreation the user's unconfirmed pick wins over the stored style, falling
			// back to the first item.
			mChoice = savedInstanceState.getInt(SAVE_INSTANCE_STATE_CURRENT_CHOICE, 0);
		} else {
			final int oldStyle = CommonUtils.getSpeakerStyle(activity);
			if (oldStyle == CommonUtils.SpeakerStyle.CLASSIC) {
				mChoice = 1;
			} else if (oldStyle == CommonUtils.SpeakerStyle.WAVE) {
				mChoice = 2;
			} else {
				// Any stored style other than classic or wave, FUNKY included, shows the first
				// item as selected.
				mChoice = 0;
			}
		}
		builder.setSingleChoiceItems(items, mChoice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the pick; nothing is applied until the positive button.
				mChoice = which;
			}
		});
		builder.setTitle(R.string.speaker_style);

		builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the stored style again at click time, so the comparison uses the current
				// value rather than the one from when the dialog opened.
				final int oldStyle = CommonUtils.getSpeakerStyle(activity);

				if (mChoice == 0) { // funky
					mSelectedStyle = CommonUtils.SpeakerStyle.FUNKY;
				} else if (mChoice == 1) { // classic
					mSelectedStyle = CommonUtils.SpeakerStyle.CLASSIC;
				} else { // wave
					mSelectedStyle = CommonUtils.SpeakerStyle.WAVE;
				}

				// Writing and refreshing happen only on a real change, so choosing the current
				// style does nothing.
				if (oldStyle != mSelectedStyle) {
					ServiceUtils.setSpeakerStyle(mSelectedStyle, activity);
					// Only a MainActivity host is told to refresh its speaker style display.
					if (activity instanceof MainActivity) {
						((MainActivity) activity).setSpeakerStyle();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing to do
			}
		});
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		iLog.d(TAG, "onSaveInstanceState()");
		// Saves the pending list position so onCreateDialog can restore it instead of the stored
		// style.
		outState.putInt(SAVE_INSTANCE_STATE_CURRENT_CHOICE, mChoice);
		super.onSaveInstanceState(outState);
	}
}

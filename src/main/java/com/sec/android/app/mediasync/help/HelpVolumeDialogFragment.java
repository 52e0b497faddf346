/*
 * Shows a volume dialog with a master seek bar and a one-row list holding a "my device" seek bar,
 * both driven by the shared mVolumeValue, which starts at 10 and survives recreation. Dragging
 * either bar sets both to the same value. A 3000 ms dismiss timer starts once the views are built,
 * stops while a bar is being touched and starts again on release. When the timer fires, or on Back
 * or cancel, the target fragment gets onActivityResult(1, RESULT_FIRST_USER), so a target fragment
 * has to be set before the dialog is shown.
 */
package com.sec.android.app.mediasync.help;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

public class HelpVolumeDialogFragment extends DialogFragment {

	private static final String TAG = HelpSettingFragment.class.getSimpleName();

	/**
	 * View tags for the two seek bars, used by the listener's findViewWithTag lookups.
	 */
	private static final String TAG_VOLUME_MASTER = "tag_volume_master";
	private static final String TAG_VOLUME_MY_DEVICE = "tag_volume_my_device";
	/**
	 * Bundle key for mVolumeValue.
	 */
	private static final String TAG_VOLUME_VALUE = "tag_volume_value";

	private static final int DISMISS_DIALOG = 0;
	private static final int DISMISS_DELAYED_TIME = 3000; // ms

	private int mVolumeValue;

	private final Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			iLog.d(TAG, "mDismissHandler");
			if (msg.what == DISMISS_DIALOG) {
				// The handler acts only while the dialog exists. It reports to the target first
				// and calls dismiss only while the activity is resumed.
				if (getDialog() != null) {
					getTargetFragment().onActivityResult(
							1,
							Activity.RESULT_FIRST_USER, null);

					if (getActivity().isResumed()) {
						dismiss();
					}
				}
			}
		}
	};

	private OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only drags by the user are passed on; the setProgress calls below fire with fromUser
			// false, so syncing the bars does not loop.
			if (fromUser) {
				mVolumeValue = progress;
				// update all volume bars
				final View view = getView();
				// Both bars have to be found, so nothing is synced until the list row holding the
				// my-device bar has been built.
				if (view.findViewWithTag(TAG_VOLUME_MASTER) != null
						&& view.findViewWithTag(TAG_VOLUME_MY_DEVICE) != null) {
					((SeekBar) view.findViewWithTag(TAG_VOLUME_MASTER))
							.setProgress(progress);
					((SeekBar) view.findViewWithTag(TAG_VOLUME_MY_DEVICE))
							.setProgress(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			iLog.d(TAG, "mSeekBarChangeListener - onStartTrackingTouch()");
			// Touching a bar cancels the pending dismiss so the dialog stays open while the user
			// drags.
			mDismissHandler.removeMessages(DISMISS_DIALOG);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			iLog.d(TAG, "mSeekBarChangeListener - onStopTrackingTouch()");
			// Releasing a bar restarts the full 3000 ms countdown.
			mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,
					DISMISS_DELAYED_TIME);
		}
	};

	public static HelpVolumeDialogFragment newInstance() {
		iLog.d(TAG, "newInstance()");
		HelpVolumeDialogFragment frag = new HelpVolumeDialogFragment();
		Bundle arguments = new Bundle();
		frag.setArguments(arguments);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL,
				R.style.HelpVolumeDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateView()");
		// A tap outside the dialog cancels it, which runs onCancel.
		getDialog().setCanceledOnTouchOutside(true);
		return inflater.inflate(R.layout.volume_dialog_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		iLog.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null) {
			// A fresh dialog starts at 10. initView runs after this because it reads mVolumeValue.
			mVolumeValue = 10;
		} else {
			mVolumeValue = savedInstanceState.getInt(TAG_VOLUME_VALUE);
		}
		initView();

		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				// On key down, Back replaces any pending timer message with an immediate one, so
				// the result goes out through the same handler path as a timeout; returning true
				// consumes the key, and other keys return false.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						mDismissHandler.removeMessages(DISMISS_DIALOG);
						mDismissHandler.sendEmptyMessage(DISMISS_DIALOG);
						result = true;
						break;
					}
					break;
				}
				return result;
			}
		});

		// Removing pending messages first leaves only one timer running.
		mDismissHandler.removeMessages(DISMISS_DIALOG);
		mDismissHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,
				DISMISS_DELAYED_TIME);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(TAG_VOLUME_VALUE, mVolumeValue);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		iLog.d(TAG, "onCancel()");
		// Cancelling reports the same code and result as a timeout.
		getTargetFragment().onActivityResult(
				1, Activity.RESULT_FIRST_USER, null);
		super.onCancel(dialog);
	}

	private void initView() {
		iLog.d(TAG, "initView()");
		Activity activity = getActivity();
		Context c = activity.getApplicationContext();

		View view = getView();

		View master_volume = view.findViewById(R.id.master_volume);
		TextView volumeTitle = (TextView) master_volume
				.findViewById(R.id.volume_title);
		volumeTitle.setText(R.string.master_volume);
		SeekBar masterVolumeSeekBar = (SeekBar) master_volume
				.findViewById(R.id.volume_seekbar);
		masterVolumeSeekBar.setTag(TAG_VOLUME_MASTER);
		masterVolumeSeekBar
				.setOnSeekBarChangeListener(mSeekBarChangeListener);
		// Programmatic setProgress fires with fromUser false, so it does not trigger syncing.
		masterVolumeSeekBar.setProgress(mVolumeValue);

		ListView volumeList = (ListView) view.findViewById(R.id.volume_list);
		ExampleDeviceList deviceList = new ExampleDeviceList(c,
				R.layout.volume_item);
		volumeList.setAdapter(deviceList);
	}

	/**
	 * Array adapter whose fixed count of 1 gives exactly one device row and ignores its empty
	 * backing list.
	 */
	private class ExampleDeviceList extends ArrayAdapter<String> {

		public ExampleDeviceList(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parents) {

			// Inflates a row only when there is no view to reuse.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.volume_item, parents, false);
			}

			TextView deviceName = (TextView) view
					.findViewById(R.id.volume_title);
			// Label is the my_device string followed by the stereo string and " 1" in parentheses.
			deviceName.setText(getString(R.string.my_device) + "("
					+ getString(R.string.stereo) + " 1)");
			SeekBar volume = (SeekBar) view.findViewById(R.id.volume_seekbar);
			volume.setTag(TAG_VOLUME_MY_DEVICE);
			volume.setOnSeekBarChangeListener(mSeekBarChangeListener);
			// Each bind sets the bar to the current mVolumeValue, so a rebuilt row matches the
			// master bar.
			volume.setProgress(mVolumeValue);

			return view;
		}
	}

}

/*
 * Shows a help-mode "set as speaker" alert with a single example device row, a checkbox, and OK
 * and Cancel buttons. Every way of closing it (OK, Cancel, or Back) calls onActivityResult on the
 * target fragment with request code 2 and a result of RESULT_OK or RESULT_FIRST_USER, then
 * dismisses. A target fragment must be set before the dialog is shown. The checkbox state is
 * copied into mIsChecked, which the target can read through isChecked.
 */
package com.sec.android.app.mediasync.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

public class HelpSetAsSpeakerDialogFragment extends DialogFragment {

	private static final String TAG = HelpSetAsSpeakerDialogFragment.class.getSimpleName();
	private boolean mIsChecked;

	public static HelpSetAsSpeakerDialogFragment newInstance() {
		iLog.d(TAG, "newInstance()");
		HelpSetAsSpeakerDialogFragment fg = new HelpSetAsSpeakerDialogFragment();

		// The argument bundle is empty, and nothing in this class reads it.
		Bundle args = new Bundle();
		fg.setArguments(args);
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog()");
		Activity activity = getActivity();
		Context context = activity.getApplicationContext();

		View v = LayoutInflater.from(context).inflate(R.layout.set_as_speaker_dialog, null);
		ListView list = (ListView) v.findViewById(android.R.id.list);
		list.setAdapter(new ExampleDeviceList(context, R.layout.list_row_checkable));
		// Tapping anywhere on the row toggles its checkbox. That triggers the checkbox listener
		// set in getView, so mIsChecked follows taps on the whole row.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setView(v);
		dialog.setTitle(R.string.set_as_left);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissWithResultCode(Activity.RESULT_OK);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissWithResultCode(Activity.RESULT_FIRST_USER);
			}
		});
		
		return dialog.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		iLog.d(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		// The key listener is set here because getDialog only returns the dialog after
		// onCreateDialog has run. Back on key down while resumed is treated as Cancel. Every other
		// key, and any key event while not resumed, returns false so the dialog's normal handling
		// proceeds.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = true;
				if (isResumed() && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dismissWithResultCode(Activity.RESULT_FIRST_USER);
						break;
					default:
						handled = false;
						break;
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * The target fragment is notified before dismiss. getTargetFragment must be non-null here.
	 */
	private void dismissWithResultCode(int resultCode) {
		getTargetFragment().onActivityResult(2, resultCode, null);
		dismiss();
	}
	
	/**
	 * Reports a fixed count of 1 whatever its backing list holds. The one row is filled entirely
	 * from resources in getView.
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
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_checkable, null);
			}
			
			TextView textMain = (TextView) v.findViewById(R.id.main_text);
			textMain.setText(R.string.my_device);
			textMain.setTextColor(getResources().getColor(R.color.my_device_text));
			
			TextView textSub = (TextView) v.findViewById(R.id.sub_text);
			textSub.setText(getString(R.string.stereo_speaker) + " 1");
			
			v.findViewById(R.id.album_art).setVisibility(View.GONE);
			
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
			checkBox.setBackground(null);
			// Each bind replaces the checkbox's previous listener. The new one writes the
			// enclosing fragment's mIsChecked.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        	mIsChecked = isChecked;
		        }
			});
			return v;
		}
	}
}

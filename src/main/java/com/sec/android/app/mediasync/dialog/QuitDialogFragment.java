/*
 * Message dialog whose OK button calls ServiceUtils.stopService with a stored Wi-Fi flag and
 * finishes the host activity. newInstance puts the title, message, option bits and flag into the
 * arguments, and onCreateDialog reads them back. The option bits add an alert icon and a Cancel
 * button. Cancelling through back or an outside touch also quits, but only for the
 * music_has_stopped and failed_enter_share_music messages.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class QuitDialogFragment extends DialogFragment {

	public static final String TAG = QuitDialogFragment.class.getSimpleName();
	
	private static final String ARGS_TITLE_ID			= "args_title_id";
	private static final String ARGS_MESSAGE_ID			= "args_message_id";
	private static final String ARGS_OPTION				= "args_option";
	private static final String ARGS_WIFI_CONNECTED		= "args_wifi_connected";

	/**
	 * Bit flags combined with OR. For example, 3 shows both the Cancel button and the alert icon,
	 * and 0 shows neither.
	 */
	public interface Options {
		int DEFAULT					= 0;
		int DISPLAY_CANCEL_BUTTON	= 1;
		int DISPLAY_ALERT_ICON 		= 2;
	}
	
	/**
	 * The framework recreates fragments through this no-argument constructor, so all state must
	 * travel in the arguments.
	 */
	public QuitDialogFragment() {
	
	}

	public static QuitDialogFragment newInstance(int titleResId, int messageResId, int option, boolean wifiConnected) {
		iLog.d(TAG, "newInstance() - titleResId: " + titleResId
				+ " messageResId: " + messageResId
				+ " option: " + option
				+ " wifiConnected: " + wifiConnected);
		
		QuitDialogFragment qdf = new QuitDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt(ARGS_TITLE_ID, titleResId);
		args.putInt(ARGS_MESSAGE_ID, messageResId);
		args.putInt(ARGS_OPTION, option);
		args.putBoolean(ARGS_WIFI_CONNECTED, wifiConnected);
		qdf.setArguments(args);
		
		return qdf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);
		
		// Final so the OK listener can read the Wi-Fi flag from it when clicked.
		final Bundle args = getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.Theme_Dialog_Default));
		
		int option = args.getInt(ARGS_OPTION);
		
		if ((option & Options.DISPLAY_ALERT_ICON) == Options.DISPLAY_ALERT_ICON) {
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		}
		
		builder.setTitle(args.getInt(ARGS_TITLE_ID));
		builder.setMessage(args.getInt(ARGS_MESSAGE_ID));
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				iLog.d(TAG, "onClick()");
				
				handleFinish(args.getBoolean(ARGS_WIFI_CONNECTED));
			}
		});
		
		if ((option & Options.DISPLAY_CANCEL_BUTTON) == Options.DISPLAY_CANCEL_BUTTON) {
			// With a null listener, Cancel only closes the dialog and does not stop the service.
			builder.setNegativeButton(R.string.cancel, null);
		}
		
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		Bundle args = getArguments();
		int messageId = args.getInt(ARGS_MESSAGE_ID);
		
		// For any other message, cancelling just closes the dialog.
		switch (messageId) {
		case R.string.music_has_stopped:
		case R.string.failed_enter_share_music:
			handleFinish(args.getBoolean(ARGS_WIFI_CONNECTED));
			break;
		}
	}
	
	/**
	 * Lets callers check which message this dialog is showing.
	 */
	public int getMessageResid() {
		return getArguments().getInt(ARGS_MESSAGE_ID);
	}
	
	private void handleFinish(boolean wifiConnected) {
		ServiceUtils.stopService(wifiConnected);
		
		// The activity is null once the fragment is detached. The service is stopped before this
		// check either way.
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		} else {
			iLog.w(TAG, "onClick() - activity is null");
		}
	}
}

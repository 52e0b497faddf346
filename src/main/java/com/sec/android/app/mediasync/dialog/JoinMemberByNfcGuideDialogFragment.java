/*
 * Shows a one-button guide dialog whose checkbox starts checked. Pressing OK calls
 * CommonUtils.setShowJoinMemberByNfcGuide only if the box is still checked at that moment, then
 * dismisses the fragment.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;

public class JoinMemberByNfcGuideDialogFragment extends DialogFragment {
	
	public static final String TAG = JoinMemberByNfcGuideDialogFragment.class.getSimpleName();
	
	public static JoinMemberByNfcGuideDialogFragment newInstance() {
		return new JoinMemberByNfcGuideDialogFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);
		
		final Activity activity = getActivity();
		// Kept final so the OK handler can pass this application context to CommonUtils when it
		// runs later.
		final Context context = activity.getApplicationContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated from the application context, while the builder itself uses the
		// activity.
		View view = inflater.inflate(R.layout.join_member_by_nfc_guide_dialog_fragment, null);
		
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.join_member_by_nfc_guide_check_box);
        
        // Because the box starts checked, a user who presses OK without touching it still gets the
        // call to CommonUtils.
        checkBox.setChecked(true);
        checkBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		
        builder.setView(view);
        builder.setTitle(R.string.app_name);
        
		// OK is placed in the negative-button slot. Its handler reads the checkbox when the button
		// is clicked, not when the dialog is built.
		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) {
					CommonUtils.setShowJoinMemberByNfcGuide(context);
				}
				dismiss();
			}
		});
		
		return builder.create();
	}
	
}

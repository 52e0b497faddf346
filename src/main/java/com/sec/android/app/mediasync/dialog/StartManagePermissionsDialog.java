/*
 * Builds the dialog from the permission array that newInstance puts in the arguments.
 * onCreateDialog reads the array back and inflates one row per permission, labelled by
 * getPermissionName. The Settings button leaves the host activity alive. The Cancel button and
 * onCancel both end the host activity.
 */
package com.sec.android.app.mediasync.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;

/**
 * Shown when a required permission was refused for good. It lists the refused permissions;
 * Settings opens this app's details screen, where they can be granted, and Cancel (or Back)
 * finishes the activity, which cannot work without them. The permissions travel in the
 * arguments, so they survive fragment recreation.
 */
public class StartManagePermissionsDialog extends DialogFragment {

	public static final String TAG = StartManagePermissionsDialog.class.getSimpleName();

	private static final String ARGS_PERMISSIONS = "args_permissions";

	/**
	 * Callers must pass a non-null array, because onCreateDialog iterates the stored array with no
	 * null check.
	 */
	public static StartManagePermissionsDialog newInstance(String[] permissions) {
		StartManagePermissionsDialog smpd = new StartManagePermissionsDialog();

		Bundle args = new Bundle();
		args.putStringArray(ARGS_PERMISSIONS, permissions);
		smpd.setArguments(args);

		return smpd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);

		// The builder gets a themed context, and the inflater is taken from builder.getContext().
		// Because of that, the body and the permission rows inflate with the same dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.Theme_Dialog_Default));

		LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		// The layout is inflated with no root because builder.setView attaches it to the dialog
		// later.
		View view = inflater.inflate(R.layout.dialog_permission_manage_common, null);
		ViewGroup list = (ViewGroup) view.findViewById(R.id.dialog_permission_manage);

		for (String permission : getArguments().getStringArray(ARGS_PERMISSIONS)) {
			// The list is passed as parent so the row's layout params are resolved against it.
			// attachToRoot is false so that addView below does the attaching. Attaching here as
			// well would make addView throw, since the row would already have a parent.
			View item = inflater.inflate(R.layout.list_item_dialog_permission_manage_common, list, false);
			((TextView) item.findViewById(R.id.permission_name)).setText(getPermissionName(permission));
			list.addView(item);
		}

		// The message is shown above the custom view that carries the permission list.
		builder.setMessage(R.string.request_permission_dialog_content);
		builder.setView(view);

		builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The activity is not finished here, so it is still there when the user comes back
				// from the settings screen.
				CommonUtils.launchApplicationDetailsSettings(getActivity());
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		getActivity().finish();
	}

	/**
	 * Storage has the app's own name. Any other permission shows the label the system gives it.
	 */
	private CharSequence getPermissionName(String permission) {
		if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
			return getString(R.string.permission_name_storage);
		}

		PackageManager pm = getActivity().getPackageManager();
		try {
			// Flag 0 asks for no extra metadata. loadLabel returns the permission's label, or its
			// name when no label is defined.
			return pm.getPermissionInfo(permission, 0).loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown permission still gets a row that shows its raw name, so the list keeps
			// one row per requested permission.
			return permission;
		}
	}
}

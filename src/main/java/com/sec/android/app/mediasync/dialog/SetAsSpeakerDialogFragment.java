/*
 * Shows a multi-choice list of devices so the user can assign one speaker position to several of
 * them at once, for a 2-channel or 5-channel layout. The loader queries the device table, and each
 * load rebuilds the map of checked row ids. Rows the user already toggled keep their state; the
 * rest start checked when their stored speaker type equals the dialog's type. Taps flip entries in
 * that map and the row checkbox, and OK sends the checked ids with the speaker type and channel.
 * OK and Cancel both reset the pre-defined speaker type to -1.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.MlsCursorLoader;
import com.sec.android.app.mediasync.util.ServiceUtils;

import java.util.HashMap;
import java.util.Iterator;

public class SetAsSpeakerDialogFragment extends MlsBaseDialogFragment 
	implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Log tag, and also usable as the fragment tag when showing it.
	 */
	public static final String TAG = SetAsSpeakerDialogFragment.class.getSimpleName();

	private static final String ARGS_SPEAKER_TYPE = "speaker_type";
	private static final String ARGS_CHANNEL = "channel";
	private static final String ARGS_MY_DEVICE_IP = "my_device_ip";
	private static final String SAVE_INSTANCE_STATE_CHECKED_IDS = "checkedIds";

	private int mSpeakerType;
	private int mCheckedItemCount;
	private String mMyDeviceIp;
	
	private ListView mListView;
	private DeviceListAdpater mAdapter;
	private String mColumnSpeakerType;
	/**
	 * Row id to checked state for every row of the last loaded cursor; saved and restored across
	 * recreation.
	 */
	private HashMap<Long, Boolean> mCheckedIds = new HashMap<Long, Boolean>();

	/**
	 * Arguments go into the fragment's Bundle so they survive recreation; onCreateDialog reads
	 * them back.
	 */
	public static SetAsSpeakerDialogFragment newInstance(int dialogSpeakerType, int channel, String myDeviceIp) {		
		SetAsSpeakerDialogFragment fg = new SetAsSpeakerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_SPEAKER_TYPE, dialogSpeakerType);
		args.putInt(ARGS_CHANNEL, channel);
		args.putString(ARGS_MY_DEVICE_IP, myDeviceIp);
		fg.setArguments(args);
		return fg;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		// Passes the dialog's speaker type to the service layer while the dialog is open; the OK
		// and Cancel handlers clear it again.
		ServiceUtils.setPreDefinedSpeakerType(mSpeakerType);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {	
		iLog.d(TAG, "onSaveInstanceState()");
		outState.putSerializable(SAVE_INSTANCE_STATE_CHECKED_IDS, mCheckedIds);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);
		if(savedInstanceState != null) {
			// Restores the checks made before recreation; onLoadFinished then gives them priority
			// over the speaker types stored in the database.
			mCheckedIds = (HashMap<Long, Boolean>)
					savedInstanceState.getSerializable(SAVE_INSTANCE_STATE_CHECKED_IDS);
			if(mCheckedIds == null) {
				mCheckedIds = new HashMap<Long, Boolean>();
			}
			// Counts every restored entry; onLoadFinished recounts only the true ones before this
			// count is read.
			mCheckedItemCount = mCheckedIds.size();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);

		mSpeakerType = getArguments().getInt(ARGS_SPEAKER_TYPE);
		mMyDeviceIp = getArguments().getString(ARGS_MY_DEVICE_IP);
		
		final int channel = getArguments().getInt(ARGS_CHANNEL);
		final Activity activity = getActivity();
		final Context context = activity.getApplicationContext();
		// Must be set before initLoader, because onCreateLoader builds its projection from this
		// column. A channel of 2 selects the 2-channel column, and any other value selects the
		// 5-channel one.
		mColumnSpeakerType = channel == 2 
				? "speaker_type_2ch"
				: "speaker_type_5ch";

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.Theme_Dialog_Default));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.set_as_speaker_dialog, null);

		// Setting list
		mListView = (ListView)view.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new DeviceListAdpater(context, R.layout.set_as_speaker_list_row, null);
		mListView.setAdapter(mAdapter);

		// Starts or reconnects loader 0; its results arrive in onLoadFinished, which fills
		// mCheckedIds before the adapter gets the cursor.
		getLoaderManager().initLoader(0, null, this);
		builder.setView(view);

		// A speaker type not listed leaves the dialog without a title.
		switch (mSpeakerType) {
		case DeviceInfo.SpeakerType.FRONT_LEFT:
			builder.setTitle(R.string.set_as_left);
			break;
		case DeviceInfo.SpeakerType.FRONT_RIGHT:
			builder.setTitle(R.string.set_as_right);
			break;
		case DeviceInfo.SpeakerType.CENTER:
			builder.setTitle(R.string.set_as_centre);
			break;
		case DeviceInfo.SpeakerType.WOOFER:
			builder.setTitle(R.string.set_as_woofer);
			break;
		case DeviceInfo.SpeakerType.REAR_LEFT:
			builder.setTitle(R.string.set_as_left_surround);
			break;
		case DeviceInfo.SpeakerType.REAR_RIGHT:
			builder.setTitle(R.string.set_as_right_surround);
			break;
		default:
			break;
		}
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ServiceUtils.setDeviceSpeakerType(
						getCheckedItemIds(), mSpeakerType, channel);
				// Clear the pre-defined speaker type
				ServiceUtils.setPreDefinedSpeakerType(-1);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ServiceUtils.setPreDefinedSpeakerType(-1);
			}
		});
		return builder.create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateView() - savedInstanceState: " + savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		iLog.d(TAG, "onResume()");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		iLog.d(TAG, "onItemClick() - position: " + position + " id: " + id);
		// Flips the stored state, so the row must already be in mCheckedIds, as onLoadFinished
		// guarantees for loaded rows.
		boolean checked = !mCheckedIds.get(id);

		mCheckedIds.put(id, checked);

		// Keeps mCheckedItemCount equal to the number of true entries, which getCheckedItemIds
		// uses to size its array.
		if (checked) {
			mCheckedItemCount++;
		} else {
			mCheckedItemCount--;
		}

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
		checkBox.setChecked(checked);
		// The checkbox is changed in code rather than by a touch, so a click event is sent for
		// accessibility services.
		checkBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		iLog.d(TAG, "onCreateLoader() - id: " + id + " args: " + args);
		String[] projection = {
				"_id",
				"name",
				mColumnSpeakerType,
				"speaker_order" };

		// Orders rows by device type and then by name.
		final String sortOrder = "device_type, name";

		return new MlsCursorLoader(getActivity().getApplicationContext(),
				MlsContents.Device.CONTENT_URI, projection, null, null, sortOrder);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		iLog.d(TAG, "onLoadFinished() - data size: "
				+ (data == null ? "Cursor is null" : data.getCount()));
		
		HashMap<Long, Boolean> tempCheckedIds = new HashMap<Long, Boolean>();

		boolean checked;
		mCheckedItemCount = 0;
		long id;

		// A null or empty cursor leaves the map empty and the count at zero.
		if (data != null && data.getCount() > 0) {
			if (data.moveToFirst()) {
				int idColIndex = data.getColumnIndexOrThrow("_id");
				// The id column is required, but getColumnIndex returns -1 for a missing
				// speaker-type column.
				int speakerTypeColIndex = data.getColumnIndex(mColumnSpeakerType);
				do {
					id = data.getLong(idColIndex);
					// Priority: an earlier user choice first, then a match between the stored type
					// and this dialog's type. For example, with mSpeakerType FRONT_LEFT, an
					// untouched row whose stored type is FRONT_LEFT starts checked.
					if (mCheckedIds.containsKey(id)) {
						checked = mCheckedIds.get(id);
					} else if (mSpeakerType == data.getInt(speakerTypeColIndex)) {
						checked = true;
					} else {
						checked = false;
					}
					tempCheckedIds.put(id, checked);
					if (checked) {
						mCheckedItemCount++;
					}
				} while (data.moveToNext());
			}
		}
		// Replacing the map drops ids that are no longer in the cursor, so they are never
		// submitted.
		mCheckedIds = tempCheckedIds;
		// The adapter gets the cursor only after the map is complete, so bindView finds an entry
		// for every row.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		iLog.d(TAG, "onLoaderReset()");
		mAdapter.swapCursor(null);
	}

	private long[] getCheckedItemIds() {
		iLog.d(TAG, "getCheckedItemIds: mCheckedItemCount: " + mCheckedItemCount);
		// The array length is mCheckedItemCount, so the loop fills it exactly only while that
		// count matches the true entries. HashMap order makes the id order unspecified.
		long[] ids = new long[mCheckedItemCount];
		long id;
		int i = 0;

		for (Iterator<Long> iterator = mCheckedIds.keySet().iterator(); iterator.hasNext();) {
			id = iterator.next();
			if (mCheckedIds.get(id)) {
				ids[i] = id;
				i++;
			}
		}

		return ids;
	}

	/**
	 * Binds one device row: its name, its current speaker assignment and order, a highlight for
	 * this device, and the checkbox state from mCheckedIds.
	 */
	private class DeviceListAdpater extends ResourceCursorAdapter {
		public DeviceListAdpater(Context context, int layout, Cursor c) {
			super(context, layout, c, 0);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			iLog.d(TAG, "bindView() - position: " + c.getPosition());

			TextView mainText = (TextView) view.findViewById(R.id.main_text);
			TextView subText = (TextView) view.findViewById(R.id.sub_text);
			
			mainText.setText(c.getString(c.getColumnIndex("name")));
			subText.setText(CommonUtils.getSpeakerName(getResources(),
					c.getInt(c.getColumnIndex(mColumnSpeakerType)), true)
					+ " " + c.getInt(c.getColumnIndex("speaker_order")));
			
			// Looks up this device's row id by its IP address for each bound row.
			long myDeviceId = DeviceUtils.getDeviceId(
					"ip", mMyDeviceIp, context);			
			// Compares as strings, so the long id is turned into text to match the _id column read
			// as a string.
			if ((String.valueOf(myDeviceId)).equals(c.getString(
					c.getColumnIndex("_id")))) {
				mainText.setTextColor(getResources().getColor(R.color.my_device_text));
			} else {
				mainText.setTextColor(getResources().getColor(R.color.main_text_member));
				
			}
			
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
			checkBox.setChecked(mCheckedIds.get(c.getLong(c.getColumnIndex("_id"))));
		}
	}
}

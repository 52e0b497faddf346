/*
 * Lists the devices from the MlsContents device table by name, with a second line naming each
 * device's speaker role for the current channel count. The layout depends on the UX version.
 * AMERICANO gets a frameless dialog pinned to the top-right edge whose height is capped at four
 * rows. Other versions get a centered AlertDialog with an OK button. The base class binds the
 * service in onActivityCreated, and the adapter is built only in onServiceConnected, so until then
 * updateChannel just stores the channel. While resumed, a broadcast receiver refreshes the
 * channel, and the adapter's content observer requeries and resizes when the table changes.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.ContentResolverWrapper;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class MembersDialogFragment extends MlsBaseDialogFragment {

	public static final String TAG = MembersDialogFragment.class.getSimpleName();
	
	/**
	 * Layout mode chosen once in onCreate from the UX version. Every later switch branches on it.
	 */
	private static final int DIALOG_POSITION_UPPER_RIGHT	= 0;
	private static final int DIALOG_POSITION_CENTER 		= 1;
	private static final String ARGS_MY_DEVICE_IP = "my_device_ip";
	
	private DeviceListAdapter mAdapter;
	private ListView mListView;
	
	/**
	 * Read from the arguments in onActivityCreated. bindView turns it into a device id to colour
	 * this device's own row.
	 */
	private String mMyDeviceIp;
	private int mDialogPosition;
	/**
	 * Channel count that bindView uses to pick a speaker column. Only 2 and 6 are recognised.
	 */
	private int mChannel;
	
	/**
	 * Handed to CustomDialog so a touch dismisses the whole fragment rather than only its dialog.
	 * That lets onPause and onDestroy run their cleanup.
	 */
	private final OnDialogFragmentDismissListener mDialogFragmentDismissListener = new OnDialogFragmentDismissListener() {
		
		public void onDismiss() {
			dismiss();
		}
	};
	
	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while the fragment is
	 * visible.
	 */
	private final BroadcastReceiver mUiUpdateReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			iLog.d(TAG, "onReceive() - " + action);
			
			if ("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED".equals(action)) {
				updateChannel(ServiceUtils.getCurrentChannel());
			}
		}
	};
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The service is bound in super.onActivityCreated()
		super.onServiceConnected(name, service);
		
		// On the first connection mAdapter is still null, so this only keeps mChannel.
		// initListView then builds the adapter whose rows read that value.
		updateChannel(mChannel);
		initListView();
	}
	
    /**
     * Frameless dialog for the upper-right mode. Dialog.onTouchEvent receives touches that no view
     * in the dialog consumed, such as those outside it, and any such ACTION_DOWN dismisses the
     * fragment.
     */
    public static class CustomDialog extends Dialog {
        OnDialogFragmentDismissListener mOnDialogFragmentDismissListener;
        
    	public CustomDialog(Context context, int theme,
			OnDialogFragmentDismissListener listener) {
			super(context, theme);
			mOnDialogFragmentDismissListener = listener;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mOnDialogFragmentDismissListener != null) {
					mOnDialogFragmentDismissListener.onDismiss();
				}
			}
			return super.onTouchEvent(event);
		}
    	
		public void setOnDismissListener(OnDialogFragmentDismissListener listener) {
			this.mOnDialogFragmentDismissListener = listener;
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iLog.d(TAG, "onCreate() - savedInstanceState: " + savedInstanceState);
		
		// Only AMERICANO gets the frameless ConnectDeviceDialog style. The centered mode keeps the
		// default style and builds its own AlertDialog.
		mDialogPosition = (mUxVersion == CommonUtils.UxVersion.AMERICANO) ? DIALOG_POSITION_UPPER_RIGHT : DIALOG_POSITION_CENTER;
		if (mDialogPosition == DIALOG_POSITION_UPPER_RIGHT) {
			setStyle(STYLE_NO_FRAME, R.style.ConnectDeviceDialog);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateDialog() - savedInstanceState: " + savedInstanceState);
		
		Dialog dialog = null;
		Activity activity = getActivity();
		
		switch (mDialogPosition) {
		case DIALOG_POSITION_UPPER_RIGHT:
			// No content is set here; the view returned by onCreateView becomes this dialog's
			// content.
			dialog = new CustomDialog(activity, getTheme(), mDialogFragmentDismissListener);
			break;
		case DIALOG_POSITION_CENTER:
			// The centered layout is inflated here and mListView is taken now, because
			// onCreateView returns the base (null) view in this mode.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Dialog_Default));
			
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.members_dialog_fragment, null);
			mListView = (ListView) view.findViewById(R.id.connect_device_list);
			
			builder.setView(view);
			builder.setTitle(R.string.members);		
			// A null listener means OK simply closes the dialog.
			builder.setPositiveButton(R.string.ok, null);
			
			dialog = builder.create();
			break;
		}
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateView() - savedInstanceState: " + savedInstanceState);
		
		Dialog dialog = getDialog();
		View view = null;
		
		switch (mDialogPosition) {
		case DIALOG_POSITION_UPPER_RIGHT:
			// With TOP|LEFT gravity, x and y are offsets from the screen's left and top edges.
			// getPositionX puts the dialog's right edge at the screen's right edge.
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x = getPositionX();
			params.y = getActivity().getResources().getDimensionPixelSize(R.dimen.members_dialog_position_y);
			dialog.getWindow().setAttributes(params);
			// Combined with CustomDialog.onTouchEvent, a tap outside closes the dialog.
			dialog.setCanceledOnTouchOutside(true);
			
			view = inflater.inflate(R.layout.members_dialog_fragment, container, false);
			break;
		case DIALOG_POSITION_CENTER:
			view = super.onCreateView(inflater, container, savedInstanceState);
			break;
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iLog.d(TAG, "onActivityCreated() - savedInstanceState: " + savedInstanceState);
		
		mMyDeviceIp = getArguments().getString(ARGS_MY_DEVICE_IP);
		// The height is recomputed again by the adapter's onContentChanged whenever the device
		// count can change.
		resizeDialogHeight();
	}

	@Override
	public void onResume() {
		super.onResume();
		iLog.d(TAG, "onResume()");
		
		registerUiUpdateReceiver();
		// Picks up any channel change that happened while paused and the receiver was off.
		updateChannel(ServiceUtils.getCurrentChannel());
	}

	@Override
	public void onPause() {
		unregisterUiUpdateReceiver();
		iLog.d(TAG, "onPause()");
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		iLog.d(TAG, "onDestroy()");
		
		if (mAdapter != null) {
			// Only the adapter's current cursor needs closing here, since changeCursor closes each
			// cursor it replaces.
			Cursor cursor = mAdapter.getCursor();
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		super.onDestroy();
	}

	/**
	 * The IP is stored in the arguments so it is still available if the fragment is recreated.
	 */
	public static MembersDialogFragment newInstance(String myDeviceIp) {
		MembersDialogFragment mdf = new MembersDialogFragment();
		
		Bundle args = new Bundle();
		args.putString(ARGS_MY_DEVICE_IP, myDeviceIp);
		mdf.setArguments(args);
		
		return mdf;
	}
	
	private void initListView() {
		iLog.d(TAG, "initializeList()");
		
		// Stays -1 only if mDialogPosition were neither mode, which onCreate never produces.
		int resId = -1;
		
		switch (mDialogPosition) {
		case DIALOG_POSITION_UPPER_RIGHT:
			// In this mode the list lives in the view from onCreateView, so it is found through
			// getView. The centered mode already set mListView in onCreateDialog.
			mListView = (ListView) getView().findViewById(R.id.connect_device_list);
			
			resId = R.layout.members_list_item;
			break;
		case DIALOG_POSITION_CENTER:
			resId = R.layout.dialog_two_line_item;
			break;
		}
		
	    // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter call onContentChanged when the cursor's
	    // data changes.
	    mAdapter = new DeviceListAdapter(getActivity(), resId, getDeviceCursor(),
	    		CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	    
		mListView.setAdapter(mAdapter);
	}
	
	private Cursor getDeviceCursor() {
		iLog.d(TAG, "getDeviceCursor()");
		
    	// These are exactly the columns bindView reads.
    	final String[] projection = new String[] {
    		"_id",
    		"name",
    		"speaker_type_2ch",
    		"speaker_type_5ch",
    		"speaker_order",
    	};
    	
    	String sortOrder = "device_type, name";
    	
    	return ContentResolverWrapper.query(getActivity(), MlsContents.Device.CONTENT_URI, projection, null, null, sortOrder);
	}
	
	private int getPositionX() {
		iLog.d(TAG, "getPositionX()");
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Example: a 1080 px wide display with a 400 px item width gives x = 680, so the 400 px
		// wide dialog ends at the right edge.
		return dm.widthPixels - getActivity().getResources().getDimensionPixelSize(R.dimen.members_list_item_width);
    }
	
	private void resizeDialogHeight() {
		iLog.d(TAG, "resizeDialogHeight()");
		
		// The centered AlertDialog keeps its own sizing.
		if (mDialogPosition == DIALOG_POSITION_UPPER_RIGHT) {
			final Resources res = getActivity().getResources();
			
	        int deviceCount = DeviceUtils.getDeviceCount(getActivity().getApplicationContext());
	        
	        // Past four devices the height is fixed at four rows plus a fixed extra, and the list
	        // scrolls. With 100 px rows and a 40 px extra, five or more devices give 4 × 100 + 40
	        // = 440 px. Four or fewer wrap their content.
	        if (deviceCount > 4) {
	            int dialogHeight = res.getDimensionPixelSize(R.dimen.members_list_item_height) * 4 +
	            		res.getDimensionPixelSize(R.dimen.members_dialog_added_height_size);
	            
	            getDialog().getWindow().setLayout(res.getDimensionPixelSize(R.dimen.members_list_item_width),
	            		dialogHeight);
	        } else {
	            getDialog().getWindow().setLayout(res.getDimensionPixelSize(R.dimen.members_list_item_width),
	            		ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
		}
	}
	
	/**
	 * Stores the channel and redraws the rows so bindView picks the matching speaker column.
	 * Before the adapter exists only the value is kept.
	 */
	private void updateChannel(int channel) {
		iLog.d(TAG, "updateUi() - channel: " + channel);
		
		mChannel = channel;
		
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void registerUiUpdateReceiver() {
		iLog.d(TAG, "registerUiUpdateReceiver()");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("samsung.musicliveshare.intent.action.SONG_INFO_CHANGED");
		
		// Registered on the application context, so unregisterUiUpdateReceiver must use the same
		// context.
		getActivity().getApplicationContext().registerReceiver(mUiUpdateReceiver, filter);
	}
	
	private void unregisterUiUpdateReceiver() {
		iLog.d(TAG, "unregisterUiUpdateReceiver()");
		
		try {
			getActivity().getApplicationContext().unregisterReceiver(mUiUpdateReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver was not registered
		}
	}
	
	private class DeviceListAdapter extends ResourceCursorAdapter {

		public DeviceListAdapter(Context context, int layout, Cursor c, int flags) {
			super(context, layout, c, flags);
		}

		@Override
	    public View newView(Context context, Cursor cur, ViewGroup parent) {
			// Views are looked up once per row and cached in a ViewHolder tag. The ids differ
			// between the two row layouts.
			View view = super.newView(context, cur, parent);
			
			ViewHolder vh = new ViewHolder();
			
			switch (mDialogPosition) {
			case DIALOG_POSITION_UPPER_RIGHT:
				vh.deviceName = (TextView) view.findViewById(R.id.connect_device_item_main);
				vh.speakerName = (TextView) view.findViewById(R.id.connect_device_item_sub);
				break;
			case DIALOG_POSITION_CENTER:
				vh.deviceName = (TextView) view.findViewById(R.id.main_text);
				vh.speakerName = (TextView) view.findViewById(R.id.sub_text);
				break;
			}
			
			view.setTag(vh);
			
	        return view;
	    }

		@Override
		public void bindView(View view, Context context, Cursor cur) {
			ViewHolder vh = (ViewHolder) view.getTag();
			
			vh.deviceName.setText(cur.getString(cur.getColumnIndex("name")));
			
			// Any channel other than 2 or 6 leaves -1, which is still passed to getSpeakerName.
			int speakerId = -1;
			
			// Channel count: 2 = stereo, 6 = 5.1
			switch (mChannel) {
			case 2:
				speakerId = cur.getInt(cur.getColumnIndex("speaker_type_2ch"));
				break;
			case 6:
				speakerId = cur.getInt(cur.getColumnIndex("speaker_type_5ch"));
				break;
			}
			
			// The speaker name is followed by a space and the speaker_order number; an order of 3
			// appends " 3".
			String speakerName = CommonUtils.getSpeakerName(context.getResources(), speakerId, true) +
					" " + cur.getInt(cur.getColumnIndex("speaker_order"));
			
			vh.speakerName.setText(speakerName);
			
			// The id is looked up for every bound row and compared as a string with the row's _id.
			// A match gets the my_device_text colour.
			long deviceId = DeviceUtils.getDeviceId("ip", mMyDeviceIp, context);
			
			if (String.valueOf(deviceId).equals(cur.getString(cur.getColumnIndex("_id")))) {
				vh.deviceName.setTextColor(context.getResources().getColor(R.color.my_device_text));
			} else {
				vh.deviceName.setTextColor(context.getResources().getColor(R.color.main_text_member));
			}
		}

		@Override
		protected void onContentChanged() {
			// The fragment may already be detached from the activity
			if (getActivity() != null) {
				mAdapter.changeCursor(getDeviceCursor());
				resizeDialogHeight();
			}
		}

		/**
		 * Cached text views for one row, stored as the row view's tag.
		 */
		class ViewHolder {
			TextView deviceName;
			TextView speakerName;
		}
	}
	
	/**
	 * Callback CustomDialog uses to close the owning fragment.
	 */
	interface OnDialogFragmentDismissListener {
		void onDismiss();
	}
}

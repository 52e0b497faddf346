/*
 * Base activity that ties a screen's lifetime to the shared service and to the device conditions
 * the session needs. onCreate registers three receivers (session end, battery, Wi-Fi and hotspot)
 * and binds the service, and onDestroy undoes both. When a receiver sees the session end, a low
 * battery or a lost network, it unbinds and then shows a quit dialog if the activity is resumed or
 * finishes it if not, with mOnResume deciding. A UiUpdater set by a subclass is refreshed on
 * connect and on resume, and listens only while the activity is resumed. Runtime permissions are
 * checked on each resume through a handler message, and the outcome goes to subclasses via
 * onRequestRequiredPermissionGranted.
 */
package com.sec.android.app.mediasync;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Trace;

import com.samsung.groupcast.ExternalActivity;
import com.sec.android.app.mediasync.dialog.QuitDialogFragment;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.AlbumArtUtils;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.PermissionCheckUtil;
import com.sec.android.app.mediasync.util.ServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MlsBaseActivity extends ExternalActivity implements ServiceConnection{
	private static final String TAG = MlsBaseActivity.class.getSimpleName();

	protected Context mContext;
	protected int mUiType;
	protected int mUxVersion;

	/**
	 * True only between onResume and onPause; the receivers use it to choose a quit dialog in the
	 * foreground or a plain finish in the background, and the permission handler acts only while
	 * it is set.
	 */
	protected boolean mOnResume = false;
	
	private ProgressDialog mLoadingProgressDialog;
	/**
	 * Current quit dialog, kept so that a repeat with the same message is ignored and one with a
	 * different message replaces it.
	 */
	private QuitDialogFragment mQuitDialogFragment;

	private UiUpdater mUiUpdater;

	/**
	 * Token from bindToService in onCreate; the receivers may unbind early through it, and
	 * onDestroy unbinds through the same token.
	 */
	private ServiceUtils.ServiceToken mServiceToken;

	/**
	 * This Receiver is dealing with battery status. If battery is not
	 * charging and battery is nearly dying, Music Live Share player will be
	 * finished.
	 */
	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			iLog.d(TAG, "mMediaReceiver - action: " + action);

			// Because this broadcast is sticky, registering in onCreate delivers the current state
			// at once, so a low battery at launch ends the session right away.
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

				iLog.d(TAG, "mSystemReceiver - batteryLevel: " + batteryLevel + " batteryStatus: " + batteryStatus);

				// Charging at any level keeps the session; otherwise a level at or under the
				// threshold ends it. A missing level extra reads as -1, so it also counts as low
				// whenever the threshold is zero or more.
				if (batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING && batteryLevel <= CommonUtils.LOW_BATTERY_THRESHOLD) {
					// The unbind runs first on both paths, before the dialog is shown or the
					// activity finishes.
					ServiceUtils.unbindFromService(mServiceToken);
					if (mOnResume) {
						onLowBattery();
					} else {
						finish();
					}
				}
			}
		}
	};

	/**
	 * This Receiver is dealing with wifi status. If wifi is not connected, Music
	 * Live Share player will be finished.
	 */
	private final BroadcastReceiver mWiFiRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			iLog.d(TAG, "mWiFiRecevier - action: " + action);
			
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo != null && NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
					// A station disconnect ends the session only when the hotspot is not enabled;
					// with the hotspot up, losing the station link is not treated as a disconnect.
					if(((WifiManager)getSystemService(Context.WIFI_SERVICE)).getWifiApState() != WifiManager.WIFI_AP_STATE_ENABLED){
						iLog.d(TAG, "mWiFiRecevier - NetworkInfo.State.DISCONNECTED");
						ServiceUtils.unbindFromService(mServiceToken);
						if (mOnResume) {
							onWifiDisconnected();
						} else {
							finish();
						}
					}
				}
			}
			else if(WifiManager.WIFI_AP_STATE_CHANGED_ACTION.equals(action)){
				int wifiAPState = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			
				// Only the disabling step ends the session; the enabled, enabling and later
				// disabled states pass through.
				if (wifiAPState == WifiManager.WIFI_AP_STATE_DISABLING) {
					iLog.d(TAG, "mWiFiRecevier - WifiManager.WIFI_AP_STATE_DISABLING");
					ServiceUtils.unbindFromService(mServiceToken);
					if (mOnResume) {
						onWifiDisconnected();
					} else {
						finish();
					}
				}
			}
		}
	};

	/**
	 * This Receiver is dealing with stopping broadcast music. If speaker stops
	 * broadcast or unintentional termination happened, Music Live Share app will
	 * be finished.
	 */
	private final BroadcastReceiver mEndReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Ended and master-died both lead to the quit dialog in the foreground; the close
			// action just finishes, with no dialog.
			if ("samsung.musicliveshare.intent.action.MUSIC_LIVE_SHARE_ENDED".equals(action) ||
					"samsung.musicliveshare.intent.action.MASTER_DIED".equals(action)) {
				if (mOnResume) {
					showQuitDialogFragment(R.string.app_name, R.string.music_has_stopped, QuitDialogFragment.Options.DEFAULT);
				} else {
					finish();
				}
				// The loading dialog is hidden on both branches so that it does not stay over the
				// quit dialog.
				hideLoadingProgressDialog();
			} else if ("samsung.musicliveshare.intent.action.CMD_CLOSE".equals(action)) {
				finish();
			} 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MlsApplication apps = (MlsApplication) getApplication();

		if (apps.isScreenOrientationPortraitOnly()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Portrait only
		}

		// Restored so the flag survives recreation.
		if (savedInstanceState != null) {
			mIsShowingPermissionDialog = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_IS_SHOWING_PERMISSION_DIALOG);
		}
		
		super.onCreate(savedInstanceState);
		
		
		mContext = getApplicationContext();
		mUiType = apps.getUiType();
		mUxVersion = MlsFeature.UX_VERSION;

		registerEndReceiver();
		registerBatteryReceiver();
		registerWiFiReceiver();

		// Binds after the receivers are registered; this activity is also the ServiceConnection,
		// so onServiceConnected refreshes the UI once the binding is up.
		mServiceToken = ServiceUtils.bindToService(this, this);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Binding can complete before or after onResume, so both paths call updateUiAll; the
		// updater stays null if no subclass sets one.
		if (mUiUpdater != null) {
			mUiUpdater.updateUiAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOnResume = true;
		if (mUiUpdater != null) {
			mUiUpdater.registerUiUpdateReceiver();
			mUiUpdater.updateUiAll();
		}
		if (shouldCheckForPermission()) {
			// Posted rather than checked directly, so the check runs after onResume returns;
			// handleMessage tests mOnResume again in case the activity paused in between.
			mPermissionHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPause() {
		// Cleared first, so from here on the receivers finish the activity instead of showing a
		// dialog.
		mOnResume = false;
		super.onPause();
		if (mUiUpdater != null) {
			mUiUpdater.unregisterUiUpdateReceiver();			
		}
	}

	@Override
	protected void onDestroy() {
		// Each unregister catches IllegalArgumentException, so teardown goes on even if a receiver
		// is not registered.
		unregisterEndReceiver();
		unregisterBatteryReceiver();
		unregisterWiFiReceiver();

		ServiceUtils.unbindFromService(mServiceToken);
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVED_INSTANCE_STATE_IS_SHOWING_PERMISSION_DIALOG, mIsShowingPermissionDialog);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTrimMemory(int level) {
		iLog.d(TAG, "onTrimMemory() - level: " + level);
		// TRIM_MEMORY_UI_HIDDEN and every higher level, such as background or complete, shrink the
		// album art cache to 15; the lower running-state levels leave it as is.
		if(level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			AlbumArtUtils.trimToSizeAlbumArtCache(15);
		}
	}
	
	protected void setUiUpdater(UiUpdater uiUpdater) {
		this.mUiUpdater = uiUpdater;
	}

	protected void onLowBattery() {
		iLog.d(TAG, "onLowBattery()");
		showQuitDialogFragment(R.string.warning, R.string.low_battery, QuitDialogFragment.Options.DISPLAY_ALERT_ICON);
	}

	protected void onWifiDisconnected() {
		iLog.d(TAG, "onWifiDisconnected()");
		showQuitDialogFragment(R.string.app_name, R.string.failed_to_connect_network, QuitDialogFragment.Options.DISPLAY_ALERT_ICON, false);
	}
	
	/**
	 * Shorthand that passes isFinished true; in this class only onWifiDisconnected passes false.
	 */
	protected void showQuitDialogFragment(int titleResId, int messageResId, int quitOption) {
		showQuitDialogFragment(titleResId, messageResId, quitOption, true);
	}

	protected void showQuitDialogFragment(int titleResId, int messageResId, int quitOption, boolean isFinished) {
		// A resumed dialog with the same message is left in place, so repeated broadcasts, such as
		// several low-battery updates, show one dialog. A different message dismisses it and the
		// new dialog takes its place.
		if (mQuitDialogFragment != null && mQuitDialogFragment.isResumed()) {
			if (mQuitDialogFragment.getMessageResid() == messageResId) {
				return;
			} else {
				mQuitDialogFragment.dismiss();
			}
		}
		mQuitDialogFragment = QuitDialogFragment.newInstance(titleResId, messageResId, quitOption, isFinished);
		mQuitDialogFragment.show(getFragmentManager(), QuitDialogFragment.TAG);
	}

	private void registerBatteryReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_BATTERY_CHANGED);

		registerReceiver(mBatteryReceiver, f);
	}

	private void unregisterBatteryReceiver() {
		try {
			unregisterReceiver(mBatteryReceiver);
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		}
	}

	private void registerWiFiReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		f.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);

		registerReceiver(mWiFiRecevier, f);
	}

	private void unregisterWiFiReceiver() {
		try {
			unregisterReceiver(mWiFiRecevier);
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		}
	}

	private void registerEndReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("samsung.musicliveshare.intent.action.MUSIC_LIVE_SHARE_ENDED");
		f.addAction("samsung.musicliveshare.intent.action.MASTER_DIED");
		f.addAction("samsung.musicliveshare.intent.action.CMD_CLOSE");

		registerReceiver(mEndReceiver, f);
	}

	private void unregisterEndReceiver() {
		try {
			unregisterReceiver(mEndReceiver);
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		}
	}
	
	public void showLoadingProgressDialog(int messageResID) {
		iLog.d(TAG, "showProgressDialog()");
		// No loading dialog is shown while a quit dialog is on screen.
		if (mQuitDialogFragment == null || !mQuitDialogFragment.isResumed()) {
			String message = getString(messageResID);
			// The message is set only when the dialog is built; a second call before
			// hideLoadingProgressDialog shows the existing dialog with its earlier text.
			if (mLoadingProgressDialog == null) {
				mLoadingProgressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				mLoadingProgressDialog.setMessage(message);
				mLoadingProgressDialog.setCancelable(false);
			}
			mLoadingProgressDialog.show();
		}
	}

	public void hideLoadingProgressDialog() {
		iLog.d(TAG, "hideLoadingProgressDialog()");
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
			// Dropping the reference makes the next show build a fresh dialog with its own
			// message.
			mLoadingProgressDialog = null;
		}
	}
	
	/**
	 * Result codes passed to onRequestRequiredPermissionGranted.
	 */
	protected interface PermisionResult {
		public int GRANTED = 1;
		public int DENYED = 2;
		public int CHECKED_NEVER_ASK_AGAIN = 3;
	}
	private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;	

	private static final String SAVED_INSTANCE_STATE_IS_SHOWING_PERMISSION_DIALOG = "saved_instance_state_is_showing_permission_dialog";
	private boolean mIsShowingPermissionDialog;
	
	/**
	 * Runs only on API 23 and above, where permissions are granted at run time. A request is made
	 * only if some required permission is missing; an empty required list skips it.
	 */
	public void checkPermission() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			String[] requiredPermissions = getRequiredPermissions();
			if (requiredPermissions.length > 0 && !hasPermissions(this, requiredPermissions)) {
				requestPermissions();
			}
		}
	}

	@SuppressLint("NewApi")
	private void requestPermissions() {
		Trace.beginSection("requestPermissions");
		try {
			boolean isFirstLaunch;
			String[] desiredPermissions = getDesiredPermissions();
			ArrayList<String> permissionsToBeRequested = new ArrayList<String>();
	
			// Collects every desired permission not yet granted, and all of them go into one
			// request.
			for (String permission : desiredPermissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionsToBeRequested.add(permission);
				}
			}
	
			// An empty list means there is nothing to ask for, which this method treats as a
			// calling error.
			if (permissionsToBeRequested.size() == 0) {
				throw new RuntimeException("Request permission activity was called even though all permissions are satisfied.");
			}
	
			// A required permission that was requested before and has no rationale left was set to "never ask again"
			ArrayList<String> permissionThatNeedsExplicitRejectionBeforeRequest = new ArrayList<String>();
			for (final String permission : permissionsToBeRequested) {
				if (isPermissionRequired(permission)) {
					// A permission never requested before counts as a first launch. Once it has
					// been asked, a false rationale for a permission still not granted is read as
					// never ask again. Example: RECORD_AUDIO refused with never ask again gives
					// false here, so it is reported instead of requested.
					if (!PermissionCheckUtil.isPermissionAlreadyRequested(this, permission)) {
						isFirstLaunch = true;
					} else {
						isFirstLaunch = shouldShowRequestPermissionRationale(permission);
					}
		
					if (!isFirstLaunch) {
						permissionThatNeedsExplicitRejectionBeforeRequest.add(permission);
						// Stops at the first such permission, so the callback receives at most one
						// name.
						break;
					}
				}
			}
	
			if (permissionThatNeedsExplicitRejectionBeforeRequest.size() > 0) {
				// Nothing is requested in this case; the subclass gets CHECKED_NEVER_ASK_AGAIN and
				// mIsShowingPermissionDialog keeps its value.
				onRequestRequiredPermissionGranted(PermisionResult.CHECKED_NEVER_ASK_AGAIN, permissionThatNeedsExplicitRejectionBeforeRequest.toArray(new String[permissionThatNeedsExplicitRejectionBeforeRequest.size()]));
				return;
			}
	
			if (permissionsToBeRequested.size() > 0) {
				// Set before the system dialog opens so that the handler does not request again
				// while it is up.
				mIsShowingPermissionDialog = true;
				requestPermissions(permissionsToBeRequested.toArray(new String[permissionsToBeRequested.size()]), PERMISSIONS_REQUEST_ALL_PERMISSIONS);
			}
		} finally {
			Trace.endSection();
		}
	}

	/**
	 * Rebuilds the list from getRequiredPermissions on each call, so a subclass override is always
	 * used.
	 */
	private boolean isPermissionRequired(String permission) {
		String[] requiredPermissions = getRequiredPermissions();
		List<String> requiredPermissionsList = Arrays.asList(requiredPermissions);
		return requiredPermissionsList.contains(permission);
	}

	@SuppressLint("NewApi")
	protected static boolean hasPermissions(Context context, String[] permissions) {
		Trace.beginSection("hasPermission");
		try {
			for (String permission : permissions) {
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		} finally {
			Trace.endSection();
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A null array yields no callback at all. Empty arrays mean the request was cancelled or
		// interrupted: nothing was decided, so the request is made again at the next resume.
		if (permissions != null && permissions.length > 0) {
			boolean isAllRequiredPermissionGranted = true;
			int i = 0;
			int size = permissions.length;
	
			for (i = 0; i < size; i++) {
				// Only required permissions affect the result, so a refused desired-only
				// permission still reports GRANTED. Example: both granted gives GRANTED, while
				// RECORD_AUDIO refused gives DENYED.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (isPermissionRequired(permissions[i])) {
						isAllRequiredPermissionGranted = false;
					}
				}
	
				// Every answered permission is recorded as requested, granted or not, which later
				// lets requestPermissions tell a first request from a never-ask-again refusal.
				PermissionCheckUtil.setPermissionRequested(this, permissions[i]);
			}
	
			// No names are passed for GRANTED or DENYED.
			onRequestRequiredPermissionGranted(isAllRequiredPermissionGranted ? PermisionResult.GRANTED : PermisionResult.DENYED, null);
		} else {
			mIsShowingPermissionDialog = false;
		}
	}

	/**
	 * Permissions the session cannot run without; checkPermission makes a request only when one of
	 * these is missing.
	 */
	protected String[] getRequiredPermissions() {
		return new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO 
		};
	}

	/**
	 * Permissions asked for in each request; overriding this widens the request without changing
	 * what counts as required.
	 */
	protected String[] getDesiredPermissions() {
		return new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO 
		};
	}

	/**
	 * Empty hook for subclasses; declinedPermissions is non-null only for CHECKED_NEVER_ASK_AGAIN.
	 */
	protected void onRequestRequiredPermissionGranted(int result, String[] declinedPermissions) {
	}

	/**
	 * Subclasses return false to skip the check on each resume.
	 */
	protected boolean shouldCheckForPermission() {
		return true;
	}
	
	// Once the request has been shown, this activity, and one recreated from its saved state, does
	// not make it again, so a refusal is not followed by the same dialog on every resume.
	private Handler mPermissionHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			if (mOnResume && !mIsShowingPermissionDialog) {
				checkPermission();
			}
		} 
	};

    public interface RequestCode {
    	int SPEAKER_STYPE = 0;
    	int VOLUME = 1;
    	int SET_AS_SPEAKER = 2;
    }
}

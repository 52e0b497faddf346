/*
 * Base for dialog fragments that talk to the app's service. onCreate reads the UI type from
 * MlsApplication and the UX version from MlsFeature for subclasses to use. onActivityCreated binds
 * the service with this fragment as the ServiceConnection, keeping the returned token. onDestroy
 * unbinds with that token. Both connection callbacks do nothing unless overridden.
 */
package com.sec.android.app.mediasync.dialog;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.MlsFeature;
import com.sec.android.app.mediasync.util.ServiceUtils;

public class MlsBaseDialogFragment extends DialogFragment implements ServiceConnection {
	
	/**
	 * Token returned by bindToService and required by unbindFromService.
	 */
	private ServiceUtils.ServiceToken mServiceToken;

	protected int mUiType;
	protected int mUxVersion;

	public void onServiceConnected(ComponentName name, IBinder service) {

	}

	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUiType = ((MlsApplication) getActivity().getApplication()).getUiType();
		
		mUxVersion = MlsFeature.UX_VERSION;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mServiceToken = ServiceUtils.bindToService(getActivity(), this);
	}
	
	@Override
	public void onDestroy() {
		ServiceUtils.unbindFromService(mServiceToken);
		
		super.onDestroy();
	}
}

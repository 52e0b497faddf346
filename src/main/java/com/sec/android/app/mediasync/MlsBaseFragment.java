/*
 * Base fragment that binds to the shared service and drives a subclass's UiUpdater and options
 * menu. Binding happens in onActivityCreated unless the arguments set ARGS_DO_BIND_SERVICE to
 * false, and onDestroy unbinds through the saved token. While the fragment is resumed, the
 * UiUpdater's receiver is registered and the UI is refreshed; it is also refreshed when the
 * service connects. Menu building and preparation are handed to an ICreateOptions, and taps on
 * four fixed item ids go to a listener for each item. Whether the fragment has an options menu is
 * saved and restored across recreation.
 */
package com.sec.android.app.mediasync;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.ServiceUtils;

public abstract class MlsBaseFragment extends Fragment implements ServiceConnection {
	/**
	 * Log tag, which subclasses can replace through changeClassTag.
	 */
	private String mTag = MlsBaseFragment.class.getSimpleName();
	protected Context mContext;

	/**
	 * Argument key; absent arguments or a missing key both mean the service is bound.
	 */
	static public final String ARGS_DO_BIND_SERVICE = "args_do_bind_service";
	
	protected int mUiType;
	protected int mUxVersion;
	protected int mSelectOptionUiType;
	
	/**
	 * Mirrors setHasOptionsMenu so the flag can be saved under "hanOption" and applied again in
	 * onCreate.
	 */
	private boolean mHasOption;

	private UiUpdater mUiUpdater;
	private ServiceUtils.ServiceToken mServiceToken;

	private ICreateOptions mCreateOptions;

	protected MenuItem mFirstOption;
	protected MenuItem mSecondOption;
	protected MenuItem mThirdOption;
	protected MenuItem mFourthOption;

	private OnOptionClickListener mFirstOptionClickListener;
	private OnOptionClickListener mSecondOptionClickListener;
	private OnOptionClickListener mThirdOptionClickListener;
	private OnOptionClickListener mFourthOptionClickListener;

	private boolean mOnResume = false;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		iLog.d(mTag ,"onServiceConnected()");
		if (mUiUpdater != null) {
			mUiUpdater.updateUiAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		iLog.d(mTag ,"onServiceDisconnected()");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		iLog.d(mTag ,"onSaveInstanceState()");
		outState.putBoolean("hanOption", mHasOption);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		iLog.d(mTag ,"onAttach() - activity: " + activity);
		// The application context is kept, so it stays valid after the fragment detaches from this
		// activity.
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iLog.d(mTag ,"onCreate() - savedInstanceState: " + savedInstanceState);

		MlsApplication apps = (MlsApplication) getActivity().getApplication();

		mUiType = apps.getUiType();
		mUxVersion = MlsFeature.UX_VERSION;
		mSelectOptionUiType = apps.getSelectOptionUiType();
		
		// Applies the saved menu flag again through the override, which also stores it for the
		// next save.
		if(savedInstanceState != null){
			mHasOption = savedInstanceState.getBoolean("hanOption", false);
			setHasOptionsMenu(mHasOption);
		}
	}

	@Override
	public void setHasOptionsMenu(boolean hasMenu){
		mHasOption = hasMenu;
		super.setHasOptionsMenu(hasMenu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		iLog.d(mTag ,"onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		iLog.d(mTag ,"onViewCreated()");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iLog.d(mTag ,"onActivityCreated() - savedInstanceState: " + savedInstanceState);
		// Binds here, after the host activity's onCreate has run; this fragment is the
		// ServiceConnection, so onServiceConnected refreshes the UI.
		if(getArguments() == null || getArguments().getBoolean(ARGS_DO_BIND_SERVICE, true)) {
			mServiceToken = ServiceUtils.bindToService(getActivity(), this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		iLog.d(mTag ,"onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		iLog.d(mTag ,"onResume()");
		// True between onResume and onPause; exposed through isOnResume.
		mOnResume = true;
		if (mUiUpdater != null) {
			mUiUpdater.registerUiUpdateReceiver();
			mUiUpdater.updateUiAll();
		}
	}

	@Override
	public void onPause() {
		iLog.d(mTag ,"onPause()");
		mOnResume = false;
		if (mUiUpdater != null) {
			mUiUpdater.unregisterUiUpdateReceiver();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		iLog.d(mTag ,"onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		iLog.d(mTag ,"onDestroyView()");
	}
	
	@Override
	public void onDestroy() {
		// Unbinds with the token from onActivityCreated; the token is never set when binding was
		// skipped.
		ServiceUtils.unbindFromService(mServiceToken);
		iLog.d(mTag ,"onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		iLog.d(mTag ,"onDetach()");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		iLog.d(mTag ,"onCreateOptionMenu: " + mCreateOptions);

		setCreateOptions(null);
		if (mCreateOptions != null) {
			mCreateOptions.onCreateOptions(menu, inflater, this);
			// Looks up the four fixed ids; any id the inflated menu lacks leaves its field null.
			mFirstOption = menu.findItem(R.id.first_option);
			mSecondOption = menu.findItem(R.id.second_option);
			mThirdOption = menu.findItem(R.id.third_option);
			mFourthOption= menu.findItem(R.id.fourth_option);
		}

		if (mFirstOption != null) {
			setFirstOptionClickListener(null);
		}

		if (mSecondOption != null) {
			setSecondOptionClickListener(null);
		}

		if (mThirdOption != null) {
			setThirdOptionClickListener(null);
		}

		if (mFourthOption != null) {
			setFourthOptionClickListener(null);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		iLog.d(mTag ,"onPrepareOptionsMenu()");
		
		super.onPrepareOptionsMenu(menu);
		// Lets the ICreateOptions update item state each time the menu is about to show.
		if (mCreateOptions != null) {
			mCreateOptions.onPrepareOptions(menu, this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An id whose listener is set is handled here and returns true; an unset listener or any
		// other id falls through to super.
		switch (item.getItemId()) {
		case R.id.first_option:
			if (mFirstOptionClickListener != null) {
				mFirstOptionClickListener.onClick(this);
				return true;
			}
			break;
		case R.id.second_option:
			if (mSecondOptionClickListener != null) {
				mSecondOptionClickListener.onClick(this);
				return true;
			}
			break;
		case R.id.third_option:
			if (mThirdOptionClickListener != null) {
				mThirdOptionClickListener.onClick(this);
				return true;
			}
			break;
		case R.id.fourth_option:
			if (mFourthOptionClickListener != null) {
				mFourthOptionClickListener.onClick(this);
				return true;
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void changeClassTag(String tag){
		mTag = tag;
	}
	
	protected void setUiUpdater(UiUpdater uiUpdater) {
		this.mUiUpdater = uiUpdater;
	}

	protected void setCreateOptions(ICreateOptions createOptions) {
		this.mCreateOptions = createOptions;
	}

	protected void setFirstOptionClickListener(OnOptionClickListener firstOptionClickListener) {
		this.mFirstOptionClickListener = firstOptionClickListener;
	}

	protected void setSecondOptionClickListener(OnOptionClickListener secondOptionClickListener) {
		this.mSecondOptionClickListener = secondOptionClickListener;
	}

	protected void setThirdOptionClickListener(OnOptionClickListener thirdOptionClickListener) {
		this.mThirdOptionClickListener = thirdOptionClickListener;
	}

	protected void setFourthOptionClickListener(OnOptionClickListener fourthOptionClickListener) {
		this.mFourthOptionClickListener = fourthOptionClickListener;
	}
	
	public final boolean isOnResume() {
		return mOnResume;
	}	
	
	/**
	 * Supplies the menu: onCreateOptions inflates the items, which onCreateOptionsMenu then looks
	 * up by id, and onPrepareOptions adjusts them before each display.
	 */
	public interface ICreateOptions {
		public void onCreateOptions(Menu menu, MenuInflater inflater, MlsBaseFragment fragment);
		public void onPrepareOptions(Menu menu, MlsBaseFragment fragment);
	}

	/**
	 * Receives the fragment whose option was tapped.
	 */
	public interface OnOptionClickListener {
		public void onClick(MlsBaseFragment fragment);
	}	
}

/*
 * Turns a list fragment into a multiple-choice list and keeps a selection header in the action bar
 * in step with the checked rows. The header is either a select-all checkbox or a drop-down toggle
 * offering select all and unselect all, chosen by mSelectOptionUiType in onInitializeView. Resume,
 * menu preparation, item clicks and finished loads post an empty message instead of refreshing
 * directly. The handler then runs updateCheckBoxRelatedViews, which sets the header's visibility,
 * its checked-count text and whether the done option is enabled, picked by mUxVersion. onPause
 * removes any pending message.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.app.mediasync.CreateDoneOptionImpl;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;
import com.sec.android.app.mediasync.widget.CustomListView;

abstract class CheckableListFragment extends CommonListFragment {
	private final static String TAG = CheckableListFragment.class.getSimpleName();
	
	private View mSelectAllLayoutRoot;
	private View mSelectAllLayout;
	private View mDropDownToggleView;
	private DropDownPopup mDropDownSelectOptionList;
	
	/**
	 * Posting defers the refresh until the current callback has returned; every message uses what
	 * 0, so removeMessages(0) in onPause drops all pending refreshes.
	 */
	private final Handler mUpdateCheckBoxRelatedViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateCheckBoxRelatedViews();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		mUpdateCheckBoxRelatedViewHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onPause() {
		// Drop queued refreshes before pausing so none runs while the fragment is paused.
		mUpdateCheckBoxRelatedViewHandler.removeMessages(0);
		super.onPause();
	}
	
	@Override
	protected void setCreateOptions(MlsBaseFragment.ICreateOptions createOption) {
		switch (mUxVersion) {
		case UxVersion.AMERICANO:
		case UxVersion.LATTE:
			super.setCreateOptions(new CreateCancelDoneOptionsImpl());
			break;
		case UxVersion.CAPUCCINO:
			super.setCreateOptions(new CreateDoneOptionImpl());
			break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		mUpdateCheckBoxRelatedViewHandler.sendEmptyMessage(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		iLog.d(TAG, "onItemClick() - position: " + position + " id: " + id);
		// In multiple-choice mode the click toggles the row's check state, so the count text and
		// done option must be refreshed.
		mUpdateCheckBoxRelatedViewHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onInitializeView(CommonListAdapter adapter, int option) {
		ActionBar bar = getActivity().getActionBar();
		int displayOptions = ActionBar.DISPLAY_HOME_AS_UP;
		if(mUxVersion == UxVersion.AMERICANO){
			displayOptions |=ActionBar.DISPLAY_SHOW_HOME; 
		}
		// In SELECT_ALL mode initSelectAllView then replaces these options with
		// DISPLAY_SHOW_CUSTOM alone, so home-as-up is dropped there.
		bar.setDisplayOptions(displayOptions);
		switch (mSelectOptionUiType) {
		case SelectOptionUiType.SELECT_ALL:
			initSelectAllView();
			break;
		case SelectOptionUiType.DROP_DOWN_TOGGLE:
			initDropDownToggleView();
			break;
		}
		super.onInitializeView(adapter, option);
		
		// mListView is only touched after super.onInitializeView has run.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setTwMultiSelectedListener(new CustomListView.OnTwMultiSelectedListener() {
			@Override
			public void OnTwMultiSelectStart(int actionMode, int x) {
				iLog.d(TAG, "OnTwMultiSelectStart()");

			}

			@Override
			public void OnTwMultiSelectStop(int actionMode, int x) {
				iLog.d(TAG, "OnTwMultiSelectStop()");
				mListView.setItemChecked(getCount(), false);
				// Multi-select can change many check states at once, so refresh right away.
				updateCheckBoxRelatedViews();
			}

			@Override
			public void onTwMultiSelected(AdapterView< ? > adapterview, View view, int position, long id, boolean checked,
					boolean inValLongPress, boolean inBandSelect) {
				iLog.d(TAG, "onTwMultiSelected() " + adapterview.getCount() + "//" + view.toString() + "//" + position
						+ "//" + id + "//" + checked + "//" + inValLongPress + "//" + inBandSelect);
			}
		});
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		mUpdateCheckBoxRelatedViewHandler.sendEmptyMessage(0);
	}
		
	/**
	 * Builds the select-all header as the action bar's only display content. Clicking its checkbox
	 * checks or unchecks every row to match the box's new state.
	 */
	private void initSelectAllView() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View actionModeView = inflater.inflate(R.layout.list_header_select_all, null);
	
		actionModeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		ActionBar ab = getActivity().getActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(false);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			ab.setCustomView(actionModeView);
		}

		mSelectAllLayoutRoot = actionModeView.findViewById(R.id.list_main_header_select_all_layout);
		
		final CheckBox selectAllCheckBox = (CheckBox) mSelectAllLayoutRoot.findViewById(R.id.select_all_check_box);
		
		mSelectAllLayoutRoot.setVisibility(View.VISIBLE);
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the box when onClick runs, so isChecked is the
				// state the user just chose.
				selectAllItems(selectAllCheckBox.isChecked());
			}
		});
	}
	
	/**
	 * The toggle starts hidden; updateCheckBoxRelatedViews shows it once the list has at least one
	 * item.
	 */
	private void initDropDownToggleView(){		
		final ActionBar bar = getActivity().getActionBar();
		
		bar.setCustomView(R.layout.drop_down_toggle_button);
		bar.setDisplayShowCustomEnabled(true);
		mDropDownToggleView = bar.getCustomView();
		mDropDownToggleView.setVisibility(View.GONE);
		
		mDropDownToggleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mDropDownSelectOptionList is assigned below, before any click can arrive.
				if(mDropDownSelectOptionList.isShowing()){
					mDropDownSelectOptionList.dismiss();
				}else{
					mDropDownSelectOptionList.show();
				}
			}
		});
		
		// The popup is anchored to the toggle; its adapter is replaced on each refresh.
		mDropDownSelectOptionList = new DropDownPopup(mContext, mDropDownToggleView);
		mDropDownSelectOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
				// Items of the drop-down list are string resource ids
				final int resId = (Integer) parent.getItemAtPosition(position);
				// Any other id only dismisses the popup.
				switch(resId){
				case R.string.select_all:
					selectAllItems(true);
					break;
				case R.string.unselect_all:
					selectAllItems(false);
					break;
				}	
				
				mDropDownSelectOptionList.dismiss();
			}
		});		
	}
	
	/**
	 * Sets every position from 0 to getCount()-1 (for example 0..4 for five rows), then refreshes
	 * directly instead of posting.
	 */
	private void selectAllItems(boolean isChecked){
		iLog.d(TAG, "selectAllItems() - isChecked: " + isChecked);
				
		final int len = getCount();
		
		for (int i = 0; i < len; i++) {
			mListView.setItemChecked(i, isChecked);
		}
		
		updateCheckBoxRelatedViews();
	}
	
	private void updateCheckBoxRelatedViews() {
		// A posted refresh can run after the fragment is detached; with no activity nothing is
		// updated.
		final Activity activity = getActivity();
		
		if (activity != null) {
			final int itemCount = getCount();
			final int checkedItemCount = mListView.getCheckedItemCount();			
			
			switch (mSelectOptionUiType) {
			case SelectOptionUiType.SELECT_ALL:
				mSelectAllLayoutRoot.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
				
				final CheckBox selectAllCheckBox = (CheckBox) mSelectAllLayoutRoot.findViewById(R.id.select_all_check_box);
				
				// Skipped for an empty list, where 0 == 0 would tick the box; with 3 of 3 checked
				// it is ticked, with 2 of 3 it is cleared.
				if(itemCount != 0){
					selectAllCheckBox.setChecked(checkedItemCount == itemCount);
				}		
		
				selectAllCheckBox.setText(String.format(getString(R.string.number_of_items_selected), checkedItemCount));
				break;
			case SelectOptionUiType.DROP_DOWN_TOGGLE:
				mDropDownToggleView.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
				final TextView dropDownToggleText = (TextView)activity.getActionBar().getCustomView().findViewById(R.id.drop_down_toggle_text);
				final String selectedItem = String.format(getString(R.string.number_of_items_selected), checkedItemCount);
				dropDownToggleText.setText(selectedItem);
				CommonUtils.setPenHoverIconLabel(mContext, dropDownToggleText, 85, selectedItem);
				// A new adapter is built from the current counts on each refresh.
				mDropDownSelectOptionList.setAdapter(DropDownSelectOptionAdapter.newInstance(checkedItemCount, itemCount, mContext));
				break;
			}
			
			// The done action is enabled only when at least one row is checked: the second option
			// for the cancel-and-done set, the first for the done-only set.
			switch (mUxVersion) {
			case UxVersion.AMERICANO:
			case UxVersion.LATTE:
				if (mSecondOption != null) {
					mSecondOption.setEnabled(checkedItemCount > 0);
				}
				break;
			case UxVersion.CAPUCCINO:
				if (mFirstOption != null) {
					mFirstOption.setEnabled(checkedItemCount > 0);
				}
				break;
			}		
		
			iLog.d(TAG, "updateCheckBoxRelatedViews() - itemCount: " + itemCount + " checkedItemCount: " + checkedItemCount);			
		}
	}
}

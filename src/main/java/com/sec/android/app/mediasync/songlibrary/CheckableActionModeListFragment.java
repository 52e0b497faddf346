/*
 * Adds a multi-select action mode to a list fragment. A long press or startActionMode(boolean)
 * starts it, and the inner MultiChoiceModeWrapper builds a header (a select-all check box or a
 * drop-down toggle) and up to two menu options supplied by subclass hooks. Every change in the
 * checked rows recounts the list's checked items and updates the label, check box and options.
 * Whether the mode was active, and the select mode, are saved in the instance state; after
 * recreation the mode is restarted once the loader delivers data, and onStop ends it.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.app.mediasync.CreateDoneOptionImpl;
import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils;
import com.sec.android.app.mediasync.widget.CustomListView;

abstract class CheckableActionModeListFragment extends CommonListFragment
        implements AdapterView.OnItemLongClickListener {
    private static final String TAG = CheckableActionModeListFragment.class.getSimpleName();

    private static final String SAVED_STATE_ACTION_MODE_ENABLED = "saved_state_action_mode_enabled";
    private static final String SAVED_STATE_ACTION_MODE_SELECT_MODE = "saved_state_action_mode_select_mode";

    /**
     * True shows the subclass options from getActionModeOptions and hides them while nothing is
     * checked; false uses CreateDoneOptionImpl and only disables them.
     */
    protected boolean mSelectMode;
    /**
     * Set from the saved state in onCreate and used once in onLoadFinished to restart the mode.
     */
    private boolean mRestoreActionMode;

    /**
     * Non-null only while an action mode is active; onDestroyActionMode resets it, and the click
     * and load handlers test it.
     */
    protected ActionMode mActionMode;
    private MultiChoiceModeWrapper mMultiChoiceModeCallback;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only whether a mode exists is saved; the mode object itself cannot be kept and is
        // rebuilt in onLoadFinished.
        outState.putBoolean(SAVED_STATE_ACTION_MODE_ENABLED, mActionMode != null);
        outState.putBoolean(SAVED_STATE_ACTION_MODE_SELECT_MODE, mSelectMode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on first creation, so both flags keep their default false.
        if (savedInstanceState != null) {
            mRestoreActionMode = savedInstanceState.getBoolean(SAVED_STATE_ACTION_MODE_ENABLED);
            mSelectMode = savedInstanceState.getBoolean(SAVED_STATE_ACTION_MODE_SELECT_MODE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        iLog.d(TAG, "onItemClick() - position: " + position + " id: " + id);
        // Outside action mode a click does nothing here; inside it, the wrapper recounts the
        // checked rows so the label follows the click.
        if (mActionMode != null) {
            mMultiChoiceModeCallback.onItemCheckedStateChanged(mActionMode, position, id,
                    mListView.isItemChecked(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean consumed = true;

        // A long press while a mode is active returns false so it is not consumed; otherwise it
        // starts the mode with the pressed row checked.
        if (mActionMode != null) {
            consumed = false;
        } else {
            startActionMode(position, id, true);
        }

        return consumed;
    }

    public void startActionMode(boolean selectMode) {
        // Position and id of -1 mean no row is pre-checked, as when the mode is started from a
        // button.
        startActionMode(-1, -1, selectMode);
    }

    private void startActionMode(int position, long id, boolean selectMode) {
        mSelectMode = selectMode;
        mMultiChoiceModeCallback = new MultiChoiceModeWrapper();
        mActionMode = getActivity().startActionMode(mMultiChoiceModeCallback);

        // Both values must differ from -1, so a row whose id is -1 is not pre-checked. Otherwise
        // the pressed row is checked and the wrapper is told, so the label starts at 1 selected.
        if (position != -1 && id != -1) {
            mListView.setItemChecked(position, true);
            mMultiChoiceModeCallback.onItemCheckedStateChanged(mActionMode, position, id,
                    mListView.isItemChecked(position));
        }
    }

    @Override
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        super.onInitializeView(adapter, options);

        mListView.setOnItemLongClickListener(this);
        // setItemChecked has no effect in CHOICE_MODE_NONE, so a multiple choice mode is needed
        // for the checked states that every count here reads.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Restarting the mode here, after the rows are loaded, lets the count use the restored
        // checked items and the new row count. Clearing the flag makes later reloads only refresh
        // a mode that already exists.
        if (mRestoreActionMode) {
            mMultiChoiceModeCallback = new MultiChoiceModeWrapper();
            mActionMode = getActivity().startActionMode(mMultiChoiceModeCallback);
            mMultiChoiceModeCallback.updateSelectionRelatedView(mActionMode,
                    mListView.getCheckedItemCount(), getCount());

            mRestoreActionMode = false;
        } else {
            if (mActionMode != null) {
                mMultiChoiceModeCallback.updateSelectionRelatedView(mActionMode,
                            mListView.getCheckedItemCount(), getCount());
            }
        }
    }

    /**
     * Does not refresh the action mode views itself; each caller calls updateSelectionRelatedView
     * afterwards.
     */
    protected void selectAllItems(boolean selected) {
        iLog.d(TAG, "selectAllItems() - selected: " + selected);

        int len = getCount();
        for (int i = 0; i < len; ++i) {
            mListView.setItemChecked(i, selected);
        }
    }

    /**
     * Default hook: null means no menu in select mode, and null listeners leave option clicks
     * unhandled, so the mode stays open.
     */
    protected MlsBaseFragment.ICreateOptions getActionModeOptions() {
        return null;
    }

    protected MlsBaseFragment.OnOptionClickListener getFirstActionModeOptionClickListener() {
        return null;
    }

    protected MlsBaseFragment.OnOptionClickListener getSecondActionModeOptionClickListener() {
        return null;
    }

    /**
     * Mirrors AbsListView.MultiChoiceModeListener, so clicks and long presses can report check
     * changes to the wrapper.
     */
    private interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode,
                int position, long id, boolean checked);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Finishing runs onDestroyActionMode, which clears the list's choices and resets
        // mActionMode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * A new wrapper is built for each start, so the views and menu items below belong to one
     * action mode only.
     */
    private class MultiChoiceModeWrapper implements MultiChoiceModeListener {
        /**
         * Only the view for the active mSelectOptionUiType is set; the others stay null.
         */
        private View mSelectAllLayoutRoot;
        private TextView mDropDownToggleTextView;
        private DropDownPopup mDropDownSelectOptionList;

        private MlsBaseFragment.OnOptionClickListener mFirstActionModeOptionClickListener;
        private MlsBaseFragment.OnOptionClickListener mSecondActionModeOptionClickListener;
        private MenuItem mFirstActionModeOption;
        private MenuItem mSecondActionModeOption;

        // called when the action mode is created; startActionMode() was
        // called
        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            iLog.d(TAG, "onCreateActionMode()");

            // The inherited mSelectOptionUiType picks the header; any other value sets no custom
            // view, so customView below is null.
            switch (mSelectOptionUiType) {
                case SelectOptionUiType.SELECT_ALL: // select-all check box
                    initSelectAllView(mode);
                    break;
                case SelectOptionUiType.DROP_DOWN_TOGGLE: // drop-down select list
                    initDropDownToggleView(mode);
                    break;
                default:
                    break;
            }

            View customView = mode.getCustomView();
            if (customView != null) {
                // The up button inside the custom header ends the mode the same way the system
                // close does.
                View homeAsUp = customView.findViewById(R.id.action_mode_home_as_up);
                if (homeAsUp != null) {
                    homeAsUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mode.finish();
                        }
                    });
                }
            }
            getActionModeOptions();
            // Select mode takes the subclass options, which may be null and leave the menu empty;
            // otherwise the done option is used.
            MlsBaseFragment.ICreateOptions iCreateOption = mSelectMode ? getActionModeOptions() : new CreateDoneOptionImpl();
            if (iCreateOption != null) {
                MenuInflater inflater = mode.getMenuInflater();
                iCreateOption.onCreateOptions(menu, inflater, CheckableActionModeListFragment.this);

                // An item missing from the inflated menu stays null, and updateActionModeOption
                // then skips it.
                mFirstActionModeOption = menu.findItem(R.id.first_option);
                mSecondActionModeOption = menu.findItem(R.id.second_option);

                if (mFirstActionModeOption != null) {
                    mFirstActionModeOptionClickListener = getFirstActionModeOptionClickListener();
                }

                if (mSecondActionModeOption != null) {
                    mSecondActionModeOptionClickListener = getSecondActionModeOptionClickListener();
                }
            }

            // Long clicks are off while the mode is active, so a long press cannot start a second
            // mode; onDestroyActionMode turns them back on.
            mListView.setLongClickable(false);
            mListView.setTwMultiSelectedListener(new CustomListView.OnTwMultiSelectedListener() {

                @Override
                public void onTwMultiSelected(AdapterView<?> view, View child,
                        int position, long id, boolean checked, boolean inValLongPress, boolean inBandSelect) {
                    iLog.d(TAG, "onTwMultiSelected()");
                }

                @Override
                public void OnTwMultiSelectStart(int actionMode, int x) {
                    iLog.d(TAG, "OnTwMultiSelectStart()");
                }

                @Override
                public void OnTwMultiSelectStop(int actionMode, int x) {
                    iLog.d(TAG, "OnTwMultiSelectStop()");
                }
            });

            mAdapter.setActionModeEnabled(true);
            mListView.setActionModeEnabled(true);

            // The first refresh uses whatever is already checked: 0 when started from a button, 1
            // after a long press.
            updateSelectionRelatedView(mode, mListView.getCheckedItemCount(), getOwnerSongCount());

            mListView.invalidateViews();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            iLog.d(TAG, "onPrepareActionMode()");
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            iLog.d(TAG, "onActionItemClicked()");

            // The listener runs before finish because finishing clears the list's choices, and the
            // listener may still need the selection. An item without a listener returns false and
            // leaves the mode open.
            switch (item.getItemId()) {
                case R.id.first_option:
                    if (mFirstActionModeOptionClickListener != null) {
                        mFirstActionModeOptionClickListener.onClick(CheckableActionModeListFragment.this);
                        mode.finish();

                        return true;
                    }
                    break;
                case R.id.second_option:
                    if (mSecondActionModeOptionClickListener != null) {
                        mSecondActionModeOptionClickListener.onClick(CheckableActionModeListFragment.this);
                        mode.finish();

                        return true;
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            iLog.d(TAG, "onDestroyActionMode()");

            // Only the select-all header needs resetting; it is unchecked so a later mode does not
            // start showing everything selected.
            if (mSelectOptionUiType == SelectOptionUiType.SELECT_ALL) {
                mSelectAllLayoutRoot.setVisibility(View.GONE);

                CheckBox selectAllCheckBox = (CheckBox) mSelectAllLayoutRoot.findViewById(R.id.select_all_check_box);
                selectAllCheckBox.setChecked(false);
            }

            mAdapter.setActionModeEnabled(false);
            mListView.setActionModeEnabled(false);

            // Clearing the choices ends the selection together with the mode; invalidateViews
            // redraws the rows without check boxes.
            mListView.clearChoices();
            mListView.invalidateViews();

            mListView.setLongClickable(true);
            mActionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                int position, long id, boolean checked) {
            iLog.d(TAG, "onItemCheckedStateChanged()");

            // Position, id and checked are ignored; the count is always read again from the list.
            updateSelectionRelatedView(mode, mListView.getCheckedItemCount(),
                    getOwnerSongCount());
        }

        /**
         * The custom view is inflated without a parent, so its layout parameters are set by hand
         * to fill the action bar height.
         */
        private void initSelectAllView(final ActionMode mode) {
            View actionModeView = LayoutInflater.from(mContext).inflate(R.layout.list_header_select_all, null);
            actionModeView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mode.setCustomView(actionModeView);

            mSelectAllLayoutRoot = actionModeView.findViewById(R.id.list_main_header_select_all_layout);

            final CheckBox selectAllCheckBox = (CheckBox) mSelectAllLayoutRoot.findViewById(R.id.select_all_check_box);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iLog.d(TAG, "onClick() - selectAll");
                    // The check box's state after the click decides the result: checked checks
                    // every row, unchecked clears them all.
                    selectAllItems(selectAllCheckBox.isChecked());

                    updateSelectionRelatedView(mode, mListView.getCheckedItemCount(), getOwnerSongCount());
                }
            });
        }

        private void initDropDownToggleView(final ActionMode mode) {
            View actionModeView = LayoutInflater.from(mContext)
                    .inflate(R.layout.drop_down_toggle_button_action_mode, null);
            mode.setCustomView(actionModeView);

            mDropDownToggleTextView = (TextView) actionModeView.findViewById(R.id.drop_down_toggle_text);
            // The popup is created below this listener; that works because the listener only runs
            // on a later tap.
            mDropDownToggleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDropDownSelectOptionList.isShowing()) {
                        mDropDownSelectOptionList.dismiss();
                    } else {
                        mDropDownSelectOptionList.show();
                    }
                }
            });

            mDropDownSelectOptionList = new DropDownPopup(mContext, mDropDownToggleTextView);
            mDropDownSelectOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The popup's items are string resource ids; only select_all and unselect_all
                    // change the selection, and any other item only refreshes and closes.
                    int resId = (Integer) adapterView.getItemAtPosition(position);
                    switch (resId) {
                        case R.string.select_all:
                            selectAllItems(true);
                            break;
                        case R.string.unselect_all:
                            selectAllItems(false);
                            break;
                        default:
                            break;
                    }

                    updateSelectionRelatedView(mode, mListView.getCheckedItemCount(),
                            getOwnerSongCount());
                    mDropDownSelectOptionList.dismiss();
                }
            });
        }

        private void updateSelectionRelatedView(ActionMode mode, int selectedItemCount,
                int totalItemCount) {
            iLog.d(TAG, "updateSelectionRelatedView() - mode: " + mode + " selectedItemCount: "
                    + selectedItemCount + " totalItemCount: " + totalItemCount);

            // finish does not return from this method, so the views below are still updated for
            // the ended mode.
            if (totalItemCount == 0) {
                mode.finish();
            }

            switch (mSelectOptionUiType) {
                case SelectOptionUiType.SELECT_ALL: // select-all check box
                    // With 3 of 3 rows checked the check box is checked; with 2 of 3 it is not.
                    // With 0 rows the header is hidden and the check box keeps its state.
                    mSelectAllLayoutRoot.setVisibility(totalItemCount > 0 ? View.VISIBLE : View.GONE);

                    CheckBox selectAllCheckBox = (CheckBox) mSelectAllLayoutRoot.findViewById(R.id.select_all_check_box);
                    if (totalItemCount != 0) {
                        selectAllCheckBox.setChecked(selectedItemCount == totalItemCount);
                    }

                    if (mode != null) {
                        selectAllCheckBox.setText(String.format(getString(R.string.number_of_items_selected),
                                selectedItemCount));
                    }
                    break;
                case SelectOptionUiType.DROP_DOWN_TOGGLE: // drop-down select list
                    String selectedItem = String.format(getString(R.string.number_of_items_selected),
                            selectedItemCount);
                    mDropDownToggleTextView.setText(selectedItem);

                    CommonUtils.setPenHoverIconLabel(mContext, mDropDownToggleTextView,
                            85, selectedItem);

                    // The adapter is rebuilt on each update from both counts, so the choices it
                    // offers follow the current selection.
                    mDropDownSelectOptionList.setAdapter(DropDownSelectOptionAdapter.newInstance(
                            selectedItemCount, totalItemCount, mContext));
                    break;
                default:
                    break;
            }

            updateActionModeOption(mFirstActionModeOption, selectedItemCount);
            updateActionModeOption(mSecondActionModeOption, selectedItemCount);
        }

        /**
         * With 0 checked rows, select mode hides the option and the done mode greys it out; 1 or
         * more rows show or enable it.
         */
        private void updateActionModeOption(MenuItem menuItem, int selectedItemCount) {
            if (menuItem != null) {
                if (mSelectMode) {
                    menuItem.setVisible(selectedItemCount > 0);
                } else {
                    menuItem.setEnabled(selectedItemCount > 0);
                }
            }
        }
    }
}

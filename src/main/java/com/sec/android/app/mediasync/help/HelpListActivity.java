/*
 * Runs a two-step tutorial on a mock song list: first it asks the user to select songs, then it
 * asks them to confirm with Done, and after that it opens HelpPlayerActivity and finishes.
 * mCurrentStep holds the current step and is kept across recreation through the saved state. It
 * decides which help dialog onResume shows and whether Done is enabled. The select-all check box,
 * a row click or an Enter/centre key press moves to step two, and Done or another Enter press
 * moves on. The select option UI type chooses between an action bar select-all check box and a
 * drop-down toggle. The UI type chooses whether the song count appears in a footer or a header.
 */
package com.sec.android.app.mediasync.help;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.help.ExampleArrayAdapter.ExampleSong;
import com.sec.android.app.mediasync.widget.CustomListView;
import com.sec.android.app.mediasync.widget.TwHelpAnimatedDialog;
import com.sec.android.app.mediasync.widget.TwIndexView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class HelpListActivity extends HelpBaseActivity {

    private static final String TAG = HelpListActivity.class.getSimpleName();
    /**
     * Bundle key under which mCurrentStep is saved and restored.
     */
    private static final String CURRENT_STEP = "current_step";

    private CheckBox mCheckBoxSelectAll;
    private ExampleArrayAdapter mExampleAdapter;
    private ArrayList<ExampleSong> mExampleSongList;
    /**
     * Only the two step constants are handled. For any other value, onResume shows no dialog and
     * onCreateOptionsMenu leaves Done's enabled state untouched.
     */
    private int mCurrentStep;
    private TwHelpAnimatedDialog mHelpDialogSelectAll;
    private TwHelpAnimatedDialog mHelpDialogSelectOk;
    private MenuItem mDoneOption;
    /**
     * 0 means a select-all check box in the action bar and 1 means a drop-down toggle. Both
     * initView and setStepSelectSongOk branch on this value.
     */
    private int mSelectOptionUiType;
    private View selectAllRoot;  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iLog.d(TAG, "onCreate()");

        MlsApplication apps = (MlsApplication) getApplication();
        // This must be read before initView, which branches on it.
        mSelectOptionUiType = apps.getSelectOptionUiType();
        setContentView(R.layout.list_fragment);
        
        // initTab runs first, so the display options set later by initSelectAllView replace the
        // home-as-up flag it sets.
        initTab();
        initView();

        // A fresh start begins at the select-all step, and a recreated activity resumes the saved
        // step. The dialogs already exist at this point because initView creates them whatever the
        // step is.
        if (savedInstanceState == null) {
            mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL;
        } else {
            mCurrentStep = savedInstanceState.getInt(CURRENT_STEP);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        iLog.d(TAG, "onResume()");

        // Dialogs are shown here and dismissed in onPause, so a dialog appears only while the
        // activity is in the foreground and comes back after returning to it.
        switch (mCurrentStep) {
        case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL:
            setStepSelectSongAll();
            break;
        case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_OK:
            setStepSelectSongOk();
            break;
        }
    }

    @Override
    protected void onPause() {
        iLog.d(TAG, "onPause()");
        // Both dialogs are created in initView, so neither is null here.
        if (mHelpDialogSelectAll.isShowing()) {
            mHelpDialogSelectAll.dismiss();
        }
        if (mHelpDialogSelectOk.isShowing()) {
            mHelpDialogSelectOk.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        iLog.d(TAG, "onSaveInstanceState()");
        outState.putInt(CURRENT_STEP, mCurrentStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        iLog.d(TAG, "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.actionmode_done_menu, menu);
        // invalidateOptionsMenu in the step methods re-runs this method. Done is therefore
        // disabled in step one and enabled once step two is reached.
        mDoneOption = menu.findItem(R.id.first_option);

        switch (mCurrentStep) {
        case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL:
            mDoneOption.setEnabled(false);
            break;
        case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_OK:
            mDoneOption.setEnabled(true);
            break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        iLog.d(TAG, "onOptionsItemSelected()");
        // Items are matched by id against the Done item captured in onCreateOptionsMenu.
        if (item.getItemId() == mDoneOption.getItemId()) {
            setStepSwitchScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Enter and centre are consumed on both down and up, but only act on ACTION_UP, so one
        // press advances exactly one step.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (mCurrentStep) {
                case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL:
                    // This is null when the drop-down UI was set up in place of the select-all
                    // header.
                    if (mCheckBoxSelectAll != null) {
                        mCheckBoxSelectAll.setChecked(true);
                    }
                    setStepSelectSongOk();
                    break;
                case TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_OK:
                    setStepSwitchScreen();
                    break;
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    private void setStepSelectSongAll() {
        iLog.d(TAG, "setStepSelectSongAll()");

        // The step is set before invalidateOptionsMenu, so the rebuilt menu sees the new step.
        mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL;
        mHelpDialogSelectAll.show();

        invalidateOptionsMenu();
    }

    private void setStepSelectSongOk() {
        iLog.d(TAG, "setStepSelectSongOk()");

        mCurrentStep = TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_OK;
        // Step two can be entered while the step-one dialog is still showing, for example from a
        // row click.
        if (mHelpDialogSelectAll.isShowing()) {
            mHelpDialogSelectAll.dismiss();
        }
        mHelpDialogSelectOk.show();

        // In case 0, all ITEM_SIZE rows are marked checked in the ListView's choice state, and the
        // header reads the selected count, for example 8. In case 1, the drop-down toggle is
        // rebuilt so its text shows the list's current checked count.
        switch (mSelectOptionUiType) {
        case 0:
            if (mCheckBoxSelectAll != null) {
                mCheckBoxSelectAll.setChecked(true);
            }
            int size = ExampleArrayAdapter.ITEM_SIZE;
            ListView listView = (ListView) findViewById(android.R.id.list);
            // Only positions 0 to ITEM_SIZE - 1 are checked. The footer added after the songs sits
            // past that range and stays unchecked.
            for (int i = 0; i < size; i++) {
                listView.setItemChecked(i, true);
            }
            mCheckBoxSelectAll.setText(String.format(getString(R.string.number_of_items_selected), size));
            break;
        case 1:
            initDropDownToggleView();
            break;
        }

        invalidateOptionsMenu();
    }

    private void setStepSwitchScreen() {
        if (mHelpDialogSelectOk.isShowing()) {
            mHelpDialogSelectOk.dismiss();
        }
        // finish() removes this screen, so Back from the player tutorial does not come back to
        // this list.
        Intent intent = new Intent(HelpListActivity.this, HelpPlayerActivity.class);
        startActivity(intent);

        finish();
    }

    private void initTab() {
        iLog.d(TAG, "initTab()");
        // The listener does nothing. The four tabs only shape the look of the screen, and
        // selecting one changes no content.
        final ActionBar.TabListener tl = new ActionBar.TabListener() {
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }
        };

        ActionBar bar = getActionBar();
        bar.addTab(bar.newTab().setText(R.string.songs)
            .setTabListener(tl));
        bar.addTab(bar.newTab().setText(R.string.albums)
            .setTabListener(tl));
        bar.addTab(bar.newTab().setText(R.string.artists)
            .setTabListener(tl));
        bar.addTab(bar.newTab().setText(R.string.folders)
            .setTabListener(tl));
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The first tab, songs, starts selected.
        bar.setSelectedNavigationItem(0);

        bar.setIcon(null);
        // This replaces all display flags with home-as-up alone, so the icon and title are not
        // shown.
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);

        // False asks for the tabs to sit below the action bar rather than inside it.
        setHasEmbeddedTabs(false);
    }

    private void initView() {
        iLog.d(TAG, "initView()");
        // Builds ITEM_SIZE unchecked songs, pairing each title with the thumbnail at the same
        // index.
        mExampleSongList = new ArrayList<ExampleSong>();

        for (int i = 0; i < ExampleArrayAdapter.ITEM_SIZE; ++i) {
            ExampleSong data = new ExampleSong();
            data.title = ExampleArrayAdapter.EXAMPLE_SONG_TITLE[i];
            data.artist = ExampleArrayAdapter.EXAMPLE_SONG_ARTIST;
            data.thumbNail = ExampleArrayAdapter.EXAMPLE_SONG_THUMB_NAIL[i];
            data.isChecked = false;
            mExampleSongList.add(data);
        }
        mExampleAdapter = new ExampleArrayAdapter(mContext, R.layout.list_row_checkable,
            mExampleSongList, ExampleArrayAdapter.OPTIONS_HELP_LIST_ACTIVITY);

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(mExampleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = null;
                checkBox = (CheckBox) view.findViewById(R.id.check_box);
                if (checkBox != null) {
                    // The click goes to the row, not the box, so a click event is sent from the
                    // check box for accessibility services.
                    checkBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                    setStepSelectSongOk();
                }
            }
        });
        // Multiple choice mode is what lets setItemChecked mark several rows and lets
        // getCheckedItemCount count them.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        {
            // The index scroll view is added to the list's parent, beside the list. Column 0
            // passed to setIndexer is the cursor's only column, "title".
            TwIndexView twIndexView = new TwIndexView(mContext);
            ViewGroup viewgroup = (ViewGroup) list.getParent();
            viewgroup.addView(twIndexView.getIndexScrollView());
            twIndexView.setList(list);

            /* Indexer */
            MatrixCursor c = new MatrixCursor(new String[] {
                    "title"
            });
            c.addRow(new String[] {
                "Tobin"
            });
            twIndexView.setIndexer(c, 0);
            c.close();
        }

        // Both dialogs are built up front, so onPause and the step methods can call them in any
        // step.
        mHelpDialogSelectAll = new TwHelpAnimatedDialog(this, this, TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_ALL);
        mHelpDialogSelectOk = new TwHelpAnimatedDialog(this, this, TwHelpAnimatedDialog.HELP_STEP_SELECT_SONG_OK);

        // The selection UI is set up now. Step two may call initDropDownToggleView again to
        // refresh its count.
        switch (mSelectOptionUiType) {
        case 0:
            initSelectAllView();
            break;
        case 1:
            initDropDownToggleView();
            break;
        }

        View itemCountHeader = null;
        View itemCountFooter = null;

        // mUiType 0 gives a footer. mUiType 1 gives a footer with select option type 0, or the
        // layout's count header with select option type 1. Any other combination shows neither.
        switch (mUiType) {
        case 0:
            itemCountFooter = LayoutInflater.from(mContext).inflate(R.layout.list_item_count_footer, null);
            list.addFooterView(itemCountFooter, null, false);
            break;
        case 1:
            switch (mSelectOptionUiType) {
            case 0:
                itemCountFooter = LayoutInflater.from(mContext).inflate(R.layout.list_item_count_footer, null);
                list.addFooterView(itemCountFooter, null, false);
                break;
            case 1:
                itemCountHeader = findViewById(R.id.item_count_header_layout);

                Resources res = getResources();
                int marginStart = (int)res.getDimension(R.dimen.tablet_playlist_index_view_layout_margin_horizontal);
                int marginEnd = (int)res.getDimension(R.dimen.tablet_playlist_index_view_scrollbar_width);       

                RelativeLayout.LayoutParams layoutParamsHeader = (RelativeLayout.LayoutParams)itemCountHeader.getLayoutParams();
                layoutParamsHeader.leftMargin = marginStart;
                // The right margin adds the scrollbar width to the horizontal margin to leave room
                // for the index bar. For example, 16 + 10 gives 26; getDimension values are
                // truncated to int.
                layoutParamsHeader.rightMargin = marginStart + marginEnd;
                layoutParamsHeader.topMargin = (int)res.getDimension(R.dimen.tablet_playlist_index_view_layout_margin_top);
                itemCountHeader.setLayoutParams(layoutParamsHeader);

                RelativeLayout.LayoutParams layoutParamsList = (RelativeLayout.LayoutParams)list.getLayoutParams();
                layoutParamsList.leftMargin = marginStart;
                layoutParamsList.rightMargin = marginStart + marginEnd;
                list.setLayoutParams(layoutParamsList);
                break;
            }
            break;
        }

        // getCount includes footer views. With eight songs plus the footer it returns 9, which the
        // footer branch reduces to 8. The header path uses a separate layout view, so there the
        // count is already 8.
        int size = list.getCount();
        Resources res = getResources();
        if (itemCountHeader != null) {
            itemCountHeader.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.item_count_header))
                    .setText(res.getQuantityString(R.plurals.NNNsong, size, size));
        }
        if (itemCountFooter != null) {
            size--;
            itemCountFooter.setVisibility(View.VISIBLE);
            ((TextView)itemCountFooter.findViewById(R.id.item_count_footer))
                    .setText(res.getQuantityString(R.plurals.NNNsong, size, size));
        }
    }

    /**
     * Looks up and invokes the hidden setHasEmbeddedTabs method on the action bar's runtime class
     * by reflection. getDeclaredMethod only finds methods declared on that exact class, not
     * inherited ones. Any failure is logged and the tabs keep their default placement.
     */
    private void setHasEmbeddedTabs(boolean hasEmbeddedTabs) {
        iLog.d(TAG,"setHasEmbeddedTabs() - hasEmbeddedTabs: " + hasEmbeddedTabs);
        ActionBar actionBarImpl = getActionBar();
        try {
            Method setHasEmbeddedTabsMethod = actionBarImpl.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);

            if (setHasEmbeddedTabsMethod != null) {
                setHasEmbeddedTabsMethod.setAccessible(true);
                setHasEmbeddedTabsMethod.invoke(actionBarImpl, hasEmbeddedTabs);
            }
        } catch (NoSuchMethodException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - IllegalAccessException");
        } catch (InvocationTargetException e) {
            iLog.e(TAG, "setHasEmbeddedTabs() - InvocationTargetException");
        }
    }

    private void initDropDownToggleView() {
        ActionBar ab = getActionBar();
        // This replaces any custom view already in the action bar with the toggle layout.
        ab.setCustomView(R.layout.drop_down_toggle_button);
        ab.setDisplayShowCustomEnabled(true);
        View dropDownToggleView = ab.getCustomView();
        final ListPopupWindow dropDownSelectOptionList = new ListPopupWindow(mContext);
        dropDownSelectOptionList.setAnchorView(dropDownToggleView);
        dropDownSelectOptionList.setModal(true);

        TextView dropDownToggleText = (TextView) dropDownToggleView.findViewById(R.id.drop_down_toggle_text);
        // The layout's list must be a CustomListView, or this cast throws.
        CustomListView list = (CustomListView) findViewById(android.R.id.list);
        // The text shows the list's checked item count at call time: 0 on first setup, and one
        // more for each row checked by a click.
        dropDownToggleText.setText(String.format(
                getString(R.string.number_of_items_selected), list.getCheckedItemCount()));
    }

    private void initSelectAllView() {
        /* Initializing Select All Header */
        int selectedItemCount;
        selectedItemCount = 0;
        View v = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.list_header_select_all, null);
        // The header wraps its width and fills the action bar's height.
        v.setLayoutParams(new LinearLayout.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            // This replaces all display flags, so only the custom select-all view shows.
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(v);
        }
        actionbar.setDisplayShowCustomEnabled(true);

        selectAllRoot = v.findViewById(R.id.list_main_header_select_all_layout);
        selectAllRoot.setVisibility(View.VISIBLE);

        mCheckBoxSelectAll = (CheckBox) selectAllRoot.findViewById(R.id.select_all_check_box);
        // Tapping the box moves to step two, which checks the box and every row.
        mCheckBoxSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStepSelectSongOk();
                }
        });

        // The header starts by showing 0 items selected.
        mCheckBoxSelectAll.setText(String.format(getString(R.string.number_of_items_selected),
            selectedItemCount));
    }
}

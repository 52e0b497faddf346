/*
 * Supplies the playlist pane of the help player with a list of example songs. onCreate builds the
 * rows from ExampleArrayAdapter's static title and thumbnail tables and sets the adapter.
 * onViewCreated later reads that adapter to fill the song-count header, which relies on onCreate
 * having run first, as the fragment lifecycle ensures. The number of rows and whether the header
 * shows both come from settings on the application object.
 */
package com.sec.android.app.mediasync.help;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

import java.util.ArrayList;

public class HelpPlaylistFragment extends ListFragment {

	public final static String TAG = HelpPlaylistFragment.class.getSimpleName();

	private static HelpPlaylistFragment fg;

	private ExampleArrayAdapter mExampleAdapter;
	private ArrayList<ExampleArrayAdapter.ExampleSong> mExampleSongList;

	/**
	 * Returns one shared instance held in a static field, so every call after the first gives back
	 * the same fragment object until it is destroyed.
	 */
	public static HelpPlaylistFragment newInstance() {
		iLog.d(TAG, "newInstance()");
		if (fg == null) {
			fg = new HelpPlaylistFragment();
		}
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The destroyed instance holds the finished activity's adapter, so it is not handed out again.
		fg = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		iLog.d(TAG, "onCreateView()");
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		iLog.d(TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		View itemCountHeaderView = view.findViewById(R.id.item_count_header_layout);

		// A phone hides the header. A tablet shows it with the row count passed both as the plural
		// quantity and as the format argument, so a single row uses the singular form. Any other
		// value leaves the header as the layout defines it.
		switch (((MlsApplication) getActivity().getApplicationContext()).getUiType()) {
		case 0: // phone
			itemCountHeaderView.setVisibility(View.GONE);
			break;
		case 1: // tablet
			itemCountHeaderView.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.item_count_header)).setText(getResources().getQuantityString(
					R.plurals.NNNsong, mExampleAdapter.getCount(), mExampleAdapter.getCount()));
			break;
		}
	}

	/**
	 * Uses getActivity(), so it needs an attached activity; it is called from onCreate, where the
	 * fragment is attached.
	 */
	private void initView() {
		iLog.d(TAG, "initView()");
		mExampleSongList = new ArrayList<ExampleArrayAdapter.ExampleSong>();
		
		int count = 0;
		// Option UI type 0 gives ITEM_SIZE rows and any other value gives one row. Both example
		// tables are indexed by position, so they must hold at least that many entries.
		if (((MlsApplication) getActivity().getApplicationContext()).getSelectOptionUiType() == 0) {
			count = ExampleArrayAdapter.ITEM_SIZE;
		} else {
			count = 1;
		}

		for (int position = 0; position < count; position++) {
			ExampleArrayAdapter.ExampleSong data = new ExampleArrayAdapter.ExampleSong();
			data.title =  ExampleArrayAdapter.EXAMPLE_SONG_TITLE[position];
			data.artist = "Example Artist";
			data.thumbNail = ExampleArrayAdapter.EXAMPLE_SONG_THUMB_NAIL[position];
			data.isChecked = false;
			mExampleSongList.add(data);
		}

		mExampleAdapter = new ExampleArrayAdapter(getActivity(), R.layout.list_row_checkable, mExampleSongList,
				ExampleArrayAdapter.OPTIONS_HELP_LIST_FRAGMENT);
		setListAdapter(mExampleAdapter);
	}

}

/*
 * Wraps a language index scroll bar and ties it to a ListView and a cursor. setList makes this
 * object the list's scroll listener, so scroll events reach the bar. setIndexer builds a cursor
 * indexer over one column, registers it as a data set observer on whichever adapters are set, and
 * hands it to the bar. Selecting an entry on the bar calls back into onIndexSelected, which moves
 * the list. Set the adapters before calling setIndexer, because the indexer is registered only
 * with the adapters present at that moment.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.sec.android.app.mediasync.MlsApplication;
import com.sec.android.app.mediasync.R;
import com.sec.android.touchwiz.widget.TwCursorIndexer;
import com.sec.android.touchwiz.widget.TwLangIndexScrollView;

public class TwIndexView implements TwLangIndexScrollView.OnIndexSelectedListener, AbsListView.OnScrollListener {

    private static final String INDEX_VIEW_TAG = "index";

    private final Context                mContext;
    private final TwLangIndexScrollView  mTwIndexScrollView;
    private ListView                     mList;

    private Adapter                      mAdapter;
    private ExpandableListAdapter        mExpandableAdapter;
    private TwCursorIndexer              mTwIndexer;

    private String[]                     mIndexCharArray;
    private boolean                      mHasShuffleView;

    public TwIndexView(Context context) {
        mContext = context;

        mTwIndexScrollView = makeIndexScrollView(context);

        /* Set Index Scroll Theme: 1 = light, 0 = dark */
        if (((MlsApplication)mContext.getApplicationContext()).isLightTheme()) {
            mTwIndexScrollView.setIndexScrollViewTheme(1);
        } else {
            mTwIndexScrollView.setIndexScrollViewTheme(0);
        }

        /* Set Index-Scroll Listener */
        mTwIndexScrollView.setOnIndexSelectedListener(this);
    }

    /**
     * Detaches the current indexer from both adapters and drops it, so it stops receiving data set
     * changes. A new one exists only after setIndexer runs again.
     */
    private void unregisterOldIndexer() {

        if (mAdapter != null && mTwIndexer != null) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mTwIndexer);
            }
        }
        if (mExpandableAdapter != null && mTwIndexer != null) {
            if (mExpandableAdapter != null) {
                mExpandableAdapter.unregisterDataSetObserver(mTwIndexer);
            }
        }
        mTwIndexer = null;
    }

    /**
     * Maps a bar position to a list row. When a shuffle row is shown above the items, every
     * position moves down one, so index entry 5 selects row 6. Selections are ignored until
     * setList has supplied a list.
     */
    public void onIndexSelected(int position) {
        if (mHasShuffleView) {
            position++;
        }
        if (mList != null) {
            mList.setSelection(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        mTwIndexScrollView.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        mTwIndexScrollView.onScroll(view, firstVisibleItem,
                visibleItemCount, totalItemCount);
    }

    /**
     * Moves scroll listening from the previous list to lv, so only one list drives the bar; lv
     * must not be null.
     */
    public void setList(ListView lv) {

        if (mList != null) {
            mList.setOnScrollListener(null);
        }
        lv.setOnScrollListener(this);
        mList = lv;
    }

    public void setHasShuffleView(boolean hasShuffleView) {

        mHasShuffleView = hasShuffleView;
    }

    public View getIndexScrollView() {
        return mTwIndexScrollView;
    }

    @Deprecated
    public void setAdapter(Adapter adapter) {

        // Switching to a different adapter also drops the indexer from the expandable adapter, so
        // setIndexer has to be called again afterwards.
        if (mAdapter != null && mAdapter != adapter) {
            unregisterOldIndexer();
        }
        mAdapter = adapter;
    }

    public void setExpandableAdapter(ExpandableListAdapter adapter) {

        if (mExpandableAdapter != null && mExpandableAdapter != adapter) {
            unregisterOldIndexer();
        }
        mExpandableAdapter = adapter;
    }

    private TwLangIndexScrollView makeIndexScrollView(Context context) {

        TwLangIndexScrollView sv = new TwLangIndexScrollView(context);
        sv.setIndexScrollViewTheme(1);
        sv.setTag(INDEX_VIEW_TAG);
        sv.setSubscrollLimit(2);
        sv.setVerticalScrollBarEnabled(false);
        return sv;
    }

    public void setIndexer(Cursor c, int indexColumn) {

        unregisterOldIndexer();
        // Index labels are read from resources once and reused for every later cursor.
        if (mIndexCharArray == null) {
            mIndexCharArray = mContext.getResources().getStringArray(R.array.index_string_array);
        }
        mTwIndexer = new TwCursorIndexer(c, indexColumn, mIndexCharArray,
                0);
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mTwIndexer);
        }
        if (mExpandableAdapter != null) {
            mExpandableAdapter.registerDataSetObserver(mTwIndexer);
        }
        if (mTwIndexScrollView != null) {
            mTwIndexScrollView.setIndexer(mTwIndexer);
        }
    }

    /**
     * GONE removes the bar from layout instead of only hiding it.
     */
    public void setIndexViewEnabled(boolean enabled) {

        if (mTwIndexScrollView != null) {
            if (enabled) {
                mTwIndexScrollView.setVisibility(View.VISIBLE);
            } else {
                mTwIndexScrollView.setVisibility(View.GONE);
            }
        }
    }
}

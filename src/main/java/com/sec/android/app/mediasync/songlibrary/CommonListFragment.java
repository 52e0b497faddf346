/*
 * Base for the song library's list screens: it inflates a list layout with a progress area and
 * sets up the list, an optional index scroller and an item count header or footer. It then loads
 * rows from the media provider with a cursor loader under id 0. Subclasses override
 * onInitializeView to pass their own adapter and options, and override onCreateQueryArgs to
 * describe the query. They may also override the count text, empty text and indexer column hooks
 * that the load callbacks call. Until onLoadFinished hands a cursor to the adapter, the progress
 * container is shown in place of the list, and onDestroyView tears the views and the loader down
 * again.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.app.mediasync.MlsBaseFragment;
import com.sec.android.app.mediasync.MlsFeature;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.CommonUtils.UiType;
import com.sec.android.app.mediasync.util.CommonUtils.UxVersion;
import com.sec.android.app.mediasync.util.MlsCursorLoader;
import com.sec.android.app.mediasync.widget.CustomListView;
import com.sec.android.app.mediasync.widget.TwIndexView;

abstract class CommonListFragment extends MlsBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Raw SQL queries are sent by appending the whole statement as the encoded path of this URI,
     * as FolderListFragment does.
     */
    protected static final Uri RAW_SQL_URI = Uri.parse("content://media/external/raw_sql/main");
    protected static final String AUTHORITY = "media";
    protected static final String EXTERNAL = "external";
    protected static final String CONTENT_AUTHORITY_SLASH = "content" + "://" + AUTHORITY + "/";
    /**
     * The two ? placeholders are filled in order from
     * DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS; the rest keeps only non-DRM music rows
     * with a non-zero duration.
     */
    protected static final String DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_DEAFULT =
    "(mime_type like ? or mime_type like ?) and is_drm=0 and duration != 0 and is_music=1 ";
    /**
     * Same filter plus a cap on sampling rate and bit depth, so a 96000 Hz or a 24-bit file is
     * left out.
     */
    protected static final String DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_UHQA =
    "(mime_type like ? or mime_type like ?) and is_drm=0 and duration != 0 and is_music=1 " +
    " and sampling_rate <= 48000 and bit_depth <= 16";
    /**
     * Chosen once, when the class is initialized, from MlsFeature.SUPPPORT_UHQA.
     */
    protected static final String DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION = MlsFeature.SUPPPORT_UHQA ? 
                                                                                 DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_UHQA
                                                                                 : DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_DEAFULT;
    /**
     * Matches the two mime_type placeholders; a subclass that adds placeholders copies these into
     * a longer array, keeping them first.
     */
    protected static final String[] DEFAULT_MEDIA_PROVIDER_QUERY_LIST_SELECTION_ARGS = new String[] {"audio/mpeg", "audio/x-wav"};
    protected static final String ARGS_ID = "id";
    protected static final String ARGS_FROM_MAIN_ACTIVITY = "from_main_activity";

    /**
     * Not final: subclass factories replace it through changeCommonListFragmentTag so log lines
     * carry the subclass name.
     */
    private String TAG = CommonListFragment.class.getSimpleName();
    /**
     * Bit flags from Options, set by onInitializeView and tested with hasOption.
     */
    private int mOptions = Options.DEFAULT;
    /**
     * Order clause of the last loader created; null when a subclass puts its ordering inside raw
     * SQL instead.
     */
    protected String mOrderBy;
    /**
     * Set only on tablets, from the layout; stays null on phones.
     */
    private View mItemCountHeaderView;
    /**
     * Inflated only on phones; whether it is null decides whether getCount subtracts one.
     */
    private View mItemCountFooterView;
    protected CustomListView mListView;
    protected CommonListAdapter mAdapter;
    private View mListContainer;
    private View mProgressContainer;
    /**
     * Holds what setListShown last applied, so a repeated call with the same value does nothing.
     */
    private boolean mListShown;
    private TwIndexView mIndexView;

    /**
     * Values are used as fragment tags; for example, FOLDER_SUB becomes the tag "6" for the folder
     * sub list transaction.
     */
    interface ListType {
        int SONG = 0;
        int ALBUM = 1;
        int ALBUM_SUB = 2;
        int ARTIST = 3;
        int ARTIST_SUB = 4;
        int FOLDER = 5;
        int FOLDER_SUB = 6;
        int PLAYLIST = 7;
        int REMOVE_SONG = 8;
    }

    protected interface Options {
        int DEFAULT = 0;
        /**
         * A single high bit so it can be combined with other flags; hasOption checks that all
         * requested bits are set.
         */
        int DISPLAY_INDEX_VIEW = 1 << 28;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iLog.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iLog.d(TAG, "onViewCreated()");
        // Passes no adapter and default options; subclasses override onInitializeView to
        // substitute their own adapter and options before calling up.
        onInitializeView(null, Options.DEFAULT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iLog.d(TAG, "onActivityCreated() - savedInstanceState: " + savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        iLog.d(TAG, "onDestroyView()");

        // The index scroller was added to a container in onInitializeView and is taken out of the
        // list's parent here, before the view references are dropped.
        if (hasOption(Options.DISPLAY_INDEX_VIEW))
            ((ViewGroup) mListView.getParent()).removeView(mIndexView.getIndexScrollView());

        if (mListView != null)
            mListView.setAdapter(null);

        mListView = null;
        mListContainer = null;
        mProgressContainer = null;
        // Stops the loader under the shared id 0 so no cursor arrives for a list that is gone.
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    public void changeCommonListFragmentTag(String TagString) {
        TAG = TagString;
    }

    /**
     * Must run after the view exists, since it looks up children of getView(); it also starts the
     * load, so the subclass query args must be ready by then.
     */
    protected void onInitializeView(CommonListAdapter adapter, int options) {
        iLog.d(TAG, "onInitializeView()");
        mOptions = options;

        View view = getView();
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mListContainer = view.findViewById(R.id.listContainer);
        mListView = ((CustomListView) view.findViewById(android.R.id.list));
        onInitalizeEmptyText(((TextView) view.findViewById(R.id.empty_text)), getString(R.string.no_songs));
        mListView.setEmptyView(view.findViewById(android.R.id.empty));

        mAdapter = adapter;
        int horizontalMargin = 0;
        // mUiType: 0 shows an item count footer, 1 shows an item count header
        switch (mUiType) {
        case UiType.PHONE:
            if (hasOption(CommonListFragment.Options.DISPLAY_INDEX_VIEW))
                horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
            setListFragmentFooterView(horizontalMargin);
            break;
        case UiType.TABLET:
            mItemCountHeaderView = view.findViewById(R.id.item_count_header_layout);
            setListFragmentLayoutMargin(mItemCountHeaderView);
            break;
        default:
            break;
        }

        mListView.setAdapter(mAdapter);
        // Animates only when the view is attached to a window, which a non-null window token
        // shows.
        setListShown(true, getView().getWindowToken() != null);

        mListView.setOnItemClickListener(this);

        if (hasOption(Options.DISPLAY_INDEX_VIEW)) {
            mIndexView = new TwIndexView(mContext);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setHorizontalScrollBarEnabled(false);
            ViewGroup container = (ViewGroup) view.findViewById(R.id.indexerContainer);
            container.addView(mIndexView.getIndexScrollView());
            mIndexView.setList(mListView);
        }
        // Switches straight back to the progress display, so the list stays hidden until
        // onLoadFinished shows it again.
        setListShown(false);
        // restartLoader discards any earlier loader with id 0, so a recreated view always gets a
        // fresh query.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void setListFragmentFooterView(int horizontalMargin) {
        mItemCountFooterView = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_count_footer, null);
        // Added as a non-selectable footer; because the ListView counts it as an item, getCount
        // subtracts one for it.
        mListView.addFooterView(mItemCountFooterView, null, false);
        mListView.setPadding(0, 0, horizontalMargin, 0);
    }

    /**
     * resId is a plural resource formatted with the count; for example, 5 picks the plural form
     * for five and fills in 5. A count of zero or less hides both views instead.
     */
    protected void onUpdateItemCountView(int cursorCount, int resId) {
        if (cursorCount > 0) {
            if (mItemCountHeaderView != null) {
                mItemCountHeaderView.setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.item_count_header))
                        .setText(getResources().getQuantityString(resId, cursorCount, cursorCount));
            }
            if (mItemCountFooterView != null) {
                mItemCountFooterView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) mItemCountFooterView.findViewById(R.id.item_count_footer);
                tv.setText(getResources().getQuantityString(resId, cursorCount, cursorCount));
                // Opacity is forced to full only for this UX version or on tablets; otherwise the
                // alpha from the layout stays.
                if (mUxVersion == UxVersion.AMERICANO 
                		|| mUiType == UiType.TABLET)
                    tv.setAlpha(1.0f);
            }
        } else {
            if (mItemCountHeaderView != null)
                mItemCountHeaderView.setVisibility(View.GONE);
            if (mItemCountFooterView != null)
                mItemCountFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mIndexView, which exists only with DISPLAY_INDEX_VIEW; subclasses override this to
     * supply the column their list is sorted by.
     */
    protected void onInitializeIndexer(Cursor cursor, String column) {
        mIndexView.setIndexer(cursor, cursor.getColumnIndex(column));
        mIndexView.getIndexScrollView().invalidate();
    }

    protected void onInitalizeEmptyText(TextView emptyTextView, String text) {
        emptyTextView.setText(text);
    }

    protected class QueryArgs {
        public Uri uri;
        public String orderBy;
        public String selection;
        public String[] selectionArgs;
        public String[] projection;
    }

    /**
     * The base returns null, so every subclass that loads must override this, because
     * onCreateLoader reads fields of the result directly.
     */
    protected QueryArgs onCreateQueryArgs() {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        QueryArgs qArgs = onCreateQueryArgs();
        iLog.d(TAG, "onCreateLoader() - id: " + id
                + " uri: " + qArgs.uri.toString()
                + " selection: " + qArgs.selection
                + " orderBy: " + qArgs.orderBy);
        // Kept so subclasses can read the active sort order later.
        mOrderBy = qArgs.orderBy;
        return new MlsCursorLoader(mContext, qArgs.uri, qArgs.projection, qArgs.selection, qArgs.selectionArgs, qArgs.orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        iLog.d(TAG, "onLoadFinished() - data size: " + (data == null ? "Cursor is null" : data.getCount()));
        // Hands the new cursor to the adapter; a null cursor clears the list and skips the count
        // and indexer updates.
        mAdapter.swapCursor(data);
        if (data != null) {
            int size = data.getCount();
            onUpdateItemCountView(size, R.plurals.NNNsong);
            if (hasOption(Options.DISPLAY_INDEX_VIEW)) {
                // Passes null; subclass overrides replace it with their own column name.
                onInitializeIndexer(data, null);
                // The scroller is turned off for an empty result, for example a folder list with
                // zero rows.
                mIndexView.setIndexViewEnabled(size > 0);
            }
        }
        // Runs even when the cursor is null, replacing the progress display with the list or its
        // empty view.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        iLog.d(TAG, "onLoaderReset()");
        // Drops the adapter's cursor once the loader releases it, so no released cursor stays
        // bound to the list.
        mAdapter.swapCursor(null);
    }

    protected int getCount() {
        // With 12 rows plus the phone footer, the ListView count is 13, so 12 is returned; on
        // tablets no footer is added and the count is used as is.
        return mItemCountFooterView == null ? mListView.getCount() : mListView.getCount()-1;
    }

    /**
     * Hook for subclasses; the base simply reports the row count without the footer.
     */
    protected int getOwnerSongCount() {
        return getCount();
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Crossfades between the progress container and the list container, or swaps them at once when
     * animate is false.
     */
    private void setListShown(boolean shown, boolean animate) {
        iLog.d(TAG, "setListShown() - shown: " + shown + "animate: " + animate + " mListShown: " + mListShown);
        // mProgressContainer is set only between onInitializeView and onDestroyView, so calls
        // outside that span throw.
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }

        if (mListShown == shown) {
            return;
        }

        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils
                        .loadAnimation(mContext, android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils
                        .loadAnimation(mContext, android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils
                        .loadAnimation(mContext, android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils
                        .loadAnimation(mContext, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tablet only: gives the item count header and the list the same left margin, and a right
     * margin equal to that margin plus the index scrollbar width. For example, 16 px and 8 px give
     * a right margin of 24 px, so both line up beside the scroller.
     */
    protected void setListFragmentLayoutMargin(View itemCountLayout) {
        Resources resources = getResources();
        int descriptionViewMarginLeft = (int) resources.getDimension(R.dimen.tablet_playlist_index_view_layout_margin_horizontal);
        int descriptionViewMarginRight = (int) resources.getDimension(R.dimen.tablet_playlist_index_view_scrollbar_width);
        int descriptionViewMarginTop = (int) resources.getDimension(R.dimen.tablet_playlist_index_view_layout_margin_top);

        RelativeLayout.LayoutParams descriptionViewLayoutParam = (RelativeLayout.LayoutParams) itemCountLayout
                .getLayoutParams();
        descriptionViewLayoutParam.leftMargin = descriptionViewMarginLeft;
        descriptionViewLayoutParam.rightMargin = descriptionViewMarginLeft + descriptionViewMarginRight;
        descriptionViewLayoutParam.topMargin = descriptionViewMarginTop;
        itemCountLayout.setLayoutParams(descriptionViewLayoutParam);

        RelativeLayout.LayoutParams listViewLayoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        listViewLayoutParams.leftMargin = descriptionViewMarginLeft;
        listViewLayoutParams.rightMargin = descriptionViewMarginLeft + descriptionViewMarginRight;

        mListView.setLayoutParams(listViewLayoutParams);
    }

    public CommonListAdapter getListAdapater() {
        return mAdapter;
    }

    /**
     * True only when every bit of option is set in mOptions; with mOptions 1<<28, option 1<<28
     * gives true and option 1<<27 gives false.
     */
    protected boolean hasOption(int option) {
        return ((mOptions & option) == option);
    }

    /**
     * Discards the current loader and reruns the query built by onCreateQueryArgs through
     * onCreateLoader.
     */
    protected void reloadList() {
        getLoaderManager().restartLoader(0, null, this);
    }
}

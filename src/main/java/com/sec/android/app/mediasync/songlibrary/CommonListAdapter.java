/*
 * Cursor adapter for song-library rows with optional check boxes, sub text, album art and an
 * owner-device marker. Column names set through the builder are resolved to indexes each time a
 * non-null cursor is swapped in. newView inflates a row, caches its subviews in a ViewHolder tag
 * and attaches hover popups. bindView fills the texts, album art and owner marker from the cursor.
 * Rows owned by another device are disabled while action mode is on.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.sec.android.app.mediasync.MlsFeature;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;
import com.sec.android.app.mediasync.util.AlbumArtLoader;
import com.sec.android.app.mediasync.util.AlbumArtUtils;
import com.sec.android.app.mediasync.util.CommonUtils;

class CommonListAdapter extends ResourceCursorAdapter {
	/**
	 * Marks an unresolved column index; a sub-text index left at UNKNOWN makes newView hide the
	 * sub text.
	 */
	protected static final int UNKNOWN = -1;
	private static final String TAG = CommonListAdapter.class.getSimpleName();

	protected int mMainTextColumnIndex = UNKNOWN;
	protected int mSubTextColumnIndex = UNKNOWN;
	protected int mAlbumIdColumnIndex = UNKNOWN;
	/**
	 * Set by setActionModeEnabled and read only while binding, so it affects rows as they are next
	 * bound.
	 */
	protected boolean mActionModeEnabled = false;
	protected final String mMainTextColumn;
	protected final String mSubTextColumn;
	protected final String mAlbumIdColumn;
	protected final String mOwnerGuid;
	protected final boolean mCheckBoxEnabled;

	/**
	 * Stays null unless SUPPORT_UNKNOWN_TRANS is on, the only case in which bindView reads it.
	 */
	private String mUnknownString;

	protected class ViewHolder {
		public TextView mainText;
		public TextView subText;
		public CheckBox checkBox;
		public ImageView deviceIcon;
		public TextView deviceName;
		public View deviceOwnerView;
		public ImageView albumArtImage;
	}

	protected CommonListAdapter(AbsBuilder<?> builder) {
		// Starts with no cursor and flags 0, so no auto-requery or content observer is set; data
		// arrives only through swapCursor.
		super(builder.mContext, builder.mLayout, null, 0);
		mMainTextColumn = builder.mMainTextColumn;
		mSubTextColumn = builder.mSubTextColumn;
		mAlbumIdColumn = builder.mAlbumIdColumn;
		mOwnerGuid = builder.mOwnerGuid;
		mCheckBoxEnabled = builder.mCheckBoxEnabled;
		handleUnknownTrans(builder.mContext);
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indexes are resolved before super.swapCursor so the binding it triggers sees them; a
		// missing column makes getColumnIndexOrThrow throw, and a null cursor keeps the previous
		// indexes.
		if (cursor != null) {
			if (mMainTextColumn != null) {
				mMainTextColumnIndex = cursor.getColumnIndexOrThrow(mMainTextColumn);
			}

			if (mSubTextColumn != null) {
				mSubTextColumnIndex = cursor.getColumnIndexOrThrow(mSubTextColumn);
			}
			
			if (mAlbumIdColumn != null) {
				mAlbumIdColumnIndex = cursor.getColumnIndexOrThrow(mAlbumIdColumn);
			}
		}

		return super.swapCursor(cursor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = super.newView(context, cursor, parent);
		final ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.mainText = (TextView) view.findViewById(R.id.main_text);
		viewHolder.subText = (TextView) view.findViewById(R.id.sub_text);
		
		// Nulling the holder's subText is how bindView and the hover code learn to skip the sub
		// text.
		if (mSubTextColumnIndex == UNKNOWN) {
			viewHolder.subText.setVisibility(View.GONE);
			viewHolder.subText = null;
		}
		
		viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		
		// A custom layout may lack a check box, so it is only shown or hidden when present.
		if (viewHolder.checkBox != null) {
			if (mCheckBoxEnabled) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
		}
		
		// Without an owner guid these views stay null and onUpdateOwnerView does nothing.
		if (mOwnerGuid != null) {
			viewHolder.deviceOwnerView = view.findViewById(R.id.device_info_layout);
			viewHolder.deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
			viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
		}	
		
		viewHolder.albumArtImage = (ImageView) view.findViewById(R.id.album_art);
		
		// Stored as the tag so bindView can reuse these lookups on recycled rows.
		view.setTag(viewHolder);
		// Attached once per created row; the listener reads the TextViews' layout at hover time,
		// so it follows later rebinding.
		setHoverPopupListener(context, view, viewHolder.mainText, viewHolder.subText, viewHolder.deviceName);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		// With the feature on, a null value or the literal "<unknown>" shows the localized unknown
		// word wrapped in angle brackets instead.
		if (MlsFeature.SUPPORT_UNKNOWN_TRANS) {
			String tempText = null;
			tempText = cursor.getString(mMainTextColumnIndex);			
			viewHolder.mainText.setText(tempText == null || "<unknown>".equals(tempText) ? mUnknownString : tempText);
			
			if (viewHolder.subText != null) {
				tempText = cursor.getString(mSubTextColumnIndex);
				viewHolder.subText.setText(tempText == null || "<unknown>".equals(tempText) ? mUnknownString : tempText);
			}
			
		} else {
			viewHolder.mainText.setText(cursor.getString(mMainTextColumnIndex));
			
			if (viewHolder.subText != null) {
				viewHolder.subText.setText(cursor.getString(mSubTextColumnIndex));
			}
		}
		// This class always passes true, so every bind reads the album id column.
		onUpdateAlbumArtView(context, viewHolder.albumArtImage, cursor, true);
		onUpdateOwnerView(view, viewHolder.mainText, viewHolder.subText, viewHolder.deviceOwnerView, viewHolder.deviceName, viewHolder.deviceIcon, cursor, context);
	}
	
	/**
	 * With art enabled, a ViewTag holding the album id is set on the view; cached art is shown at
	 * once and hasImage set true, otherwise a background fetch starts keyed by the album id, sized
	 * by list_item_album_art_size. When disabled, the default cover is shown with album id -1 and
	 * hasImage true.
	 */
	protected void onUpdateAlbumArtView(Context context, ImageView albumArtView, Cursor cursor, boolean enabledUpdateAlbumArt) {
		if (enabledUpdateAlbumArt) {
			final long albumId = cursor.getLong(mAlbumIdColumnIndex);
			final Drawable cachedArt = AlbumArtUtils.getCachedArtwork(albumId);
			final AlbumArtLoader.ViewTag viewTag = new AlbumArtLoader.ViewTag();
	
			viewTag.hasImage = false;
			viewTag.albumId = albumId;
			
			albumArtView.setTag(viewTag);
			
			if (cachedArt != null) {
				albumArtView.setImageDrawable(cachedArt);
				// viewTag is already attached to the view, so this updates the attached tag.
				viewTag.hasImage = true;
			} else {	
				// Not cached yet; load the artwork asynchronously
				final AlbumArtLoader albumArtLoader = AlbumArtLoader.getAlbumArtLoader();
				final AlbumArtLoader.ArtTag artTag = new AlbumArtLoader.ArtTag();
				
				artTag.uri = "content://media/external/audio/albumart";
				artTag.artKey = albumId;
				artTag.iv = albumArtView;
				artTag.size = context.getResources().getDimensionPixelSize(R.dimen.list_item_album_art_size);
				artTag.context = context;
						
				albumArtLoader.fetchArtworkInBackground(artTag);
			}
		} else {
			final AlbumArtLoader.ViewTag viewTag = new AlbumArtLoader.ViewTag();
			
			viewTag.hasImage = true;
			viewTag.albumId = -1;
			
			albumArtView.setTag(viewTag);
			albumArtView.setImageResource(R.drawable.music_default_cover_img);
		}
	}
	
	private void onUpdateOwnerView(View view, TextView mainView, TextView subView, View deviceOwnerView, TextView deviceNameView, ImageView deviceIcon, Cursor cursor, Context context){
		// Compares the configured guid with the row's "guid" column. The owner's rows show the
		// mine label and are always enabled; other rows show the "name" column value.
		if (mOwnerGuid != null) {
			deviceOwnerView.setVisibility(View.VISIBLE);
			final String ownerGuid = cursor.getString(cursor.getColumnIndex("guid"));
			
			if (mOwnerGuid.equals(ownerGuid)) {
				deviceIcon.setImageResource(R.drawable.share_music_device_on);
				deviceNameView.setTextColor(context.getResources().getColor(R.color.list_device_name_mine));
				deviceNameView.setText(R.string.mine);				
				view.setEnabled(true);
			} else {
				deviceIcon.setImageResource(R.drawable.share_music_device_off);
				deviceNameView.setTextColor(context.getResources().getColor(R.color.list_device_name_other));
				deviceNameView.setText(cursor.getString(cursor.getColumnIndex("name")));
				// Items owned by other devices can't be selected in action mode
				if (mActionModeEnabled) {					
					view.setEnabled(false);					
				}
				else{
					view.setEnabled(true);
				}
			}
		}
	}
	
	private void setHoverPopupListener(final Context context, View view, final TextView textMain, final TextView textSub, final TextView textDeviceName) {
        // Hover popups are set up only when the device supports the hover UI.
        if (CommonUtils.isSupportHoverUi(context)) {
    		final HoverPopupWindow.HoverPopupListener listener = new HoverPopupWindow.HoverPopupListener() {

    			@Override
    			public boolean onSetContentView(View hoveredView, HoverPopupWindow hoverPopup) {
    				// Offers a popup only when the main or sub text is truncated, otherwise
    				// dismisses it.
    				if (isEllipsis(textMain) || (textSub != null && isEllipsis(textSub))) {
    					hoverPopup.setContent(getHoverView(context, textMain, textSub));
    				} else {
    					hoverPopup.dismiss();
    				}
    				return false;
    			}
    		};

    		CommonUtils.setHoverPopupListener(view, listener, 2, 1, true);

    		// Which call enables hovering on the text views depends on this feature flag.
    		if (MlsFeature.SUPPORT_HOVER_VERSION_JELLY_BEAN_MR1) {
    			HoverPopupWindow.setHoverPopupType(textMain, 0);
    			if (textSub != null) {
    				HoverPopupWindow.setHoverPopupType(textSub, 0);
    			}
    		} else {
    			HoverPopupWindow.getHoverPopupWindow(textMain, 2).setEnabled(true);    			
    			if (textSub != null) {
    				HoverPopupWindow.getHoverPopupWindow(textSub, 2).setEnabled(true);
    			}
    		} 
    		
    		if (textDeviceName != null) {
    			HoverPopupWindow.getHoverPopupWindow(textDeviceName, 2).setEnabled(true);
    		}
        }
	}

	// True when the last line of the laid-out text is cut off with an ellipsis.
	private static boolean isEllipsis(TextView tv) {
		// A TextView that has not been laid out yet has no Layout and counts as not truncated.
		final Layout l = tv.getLayout();
		return l != null && l.getEllipsisCount(l.getLineCount() - 1) > 0;
	}

	private View getHoverView(Context context, TextView textMain, TextView textSub) {
		iLog.d(TAG, "getHoverView()");
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.hover_list, null);
		
		CharSequence contentMain = null;
		CharSequence contentSub = null;
		
		if (textMain != null) {
			contentMain = textMain.getText();
		}
		
		if (textSub != null) {
			contentSub = textSub.getText();
		}
		
		// Both truncated fills the title and artist fields; only one truncated puts that text in
		// the single full field; if neither is truncated, nothing is made visible here.
		if (textMain != null && isEllipsis(textMain) && textSub != null && isEllipsis(textSub)) {
			
			final TextView hoverTextMain = (TextView) view.findViewById(R.id.hover_list_title);
			hoverTextMain.setText(contentMain);
			hoverTextMain.setVisibility(View.VISIBLE);

			final TextView hoverTextSub = (TextView) view.findViewById(R.id.hover_list_artist);
			hoverTextSub.setText(contentSub);
			hoverTextSub.setVisibility(View.VISIBLE);

		} else if (textMain != null && isEllipsis(textMain)) {
			
			final TextView hoverTextFull = (TextView) view.findViewById(R.id.hover_list_full);
			hoverTextFull.setText(contentMain);
			hoverTextFull.setVisibility(View.VISIBLE);

		} else if (textSub != null && isEllipsis(textSub)) {
			
			final TextView hoverTextFull = (TextView) view.findViewById(R.id.hover_list_full);
			hoverTextFull.setText(contentSub);
			hoverTextFull.setVisibility(View.VISIBLE);

		}
		return view;
	}

	/**
	 * Existing rows pick up the change only when they are bound again.
	 */
	public void setActionModeEnabled(boolean enabled) {
		iLog.d(TAG, "setActionModeEnabled() - enabled: " + enabled);
		mActionModeEnabled = enabled;
	}
	
	private void handleUnknownTrans(Context context) {
		if (MlsFeature.SUPPORT_UNKNOWN_TRANS) {
			// Built once in the constructor, for example the localized word for unknown wrapped as
			// "<...>".
			mUnknownString = "<" + context.getResources().getString(R.string.unknown) + ">";
		}
	}
	
	/**
	 * Self-typed builder, so chained setters return the concrete builder type. Defaults are
	 * list_row_checkable, check box off and no columns or owner guid.
	 */
	protected static abstract class AbsBuilder<T extends AbsBuilder<T>> {
		private String mMainTextColumn = null;
		private String mSubTextColumn = null;
		private String mAlbumIdColumn = null;
		private Context mContext;
		private String mOwnerGuid = null;
		private int mLayout = R.layout.list_row_checkable;
		private boolean mCheckBoxEnabled = false;
		
		public AbsBuilder(Context context) {
			mContext = context;
		}
				
		public T setMainTextColumn(String value) {
			mMainTextColumn = value;
			return self();
		}
		
		public T setSubTextColumn(String value) {
			mSubTextColumn = value;
			return self();
		}
		
		public T setAlbumIdColumn(String value) {
			mAlbumIdColumn = value;
			return self();
		}
		
		public T setOwnerGuid(String value) {
			mOwnerGuid = value;
			return self();
		}
		
		public T setLayout(int value) {
			mLayout = value;
			return self();
		}
		
		public T setCheckBoxEnabled(boolean value) {
			mCheckBoxEnabled = value;
			return self();
		}
				
		/**
		 * Always creates a plain CommonListAdapter, even when called on a subclass's builder.
		 */
		public CommonListAdapter build() {
			return new CommonListAdapter(this);
		}
		
		protected abstract T self();
	}
	
	public static class Builder extends AbsBuilder<Builder> {
		public Builder(Context context) {
			super(context);
		}

		@Override
		protected Builder self() {
			return this;
		}		
	}
}

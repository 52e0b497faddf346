/*
 * Binds playlist rows, adding a play/pause indicator on the row whose song id matches the current
 * song and a checkbox that follows action mode. The caller pushes the current song id and play
 * state in through the update methods and then refreshes the list; bindView compares each row's id
 * against them. Column indices are resolved whenever a new cursor is swapped in, so the guid and
 * song-id column names must be set through the builder and must be present in the cursor.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.MlsNativeManager.PlayState;

class PlaylistAdapter extends CommonListAdapter {
    private final String mGuidColumn;
    private final String mSongIdColumn;

    private int mPlayState = -1;
    private long mCurrentSongId = -1;
    /**
     * Column indices stay -1 until swapCursor sees a non-null cursor and the matching column name
     * was set.
     */
    private int mGuidColumnIndex = -1;
    private int mSongIdColumnIndex = -1;

    private PlaylistAdapter(AbsBuidler<?> builder) {
        super(builder);
        mGuidColumn = builder.mGuidColumn;
        mSongIdColumn = builder.mSongIdColumn;
    }

    public void updatePlayState(int state) {
        mPlayState = state;
    }

    public void updateCurrentSongId(long songId) {
        mCurrentSongId = songId;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the previously resolved indices unchanged.
        if (cursor != null) {
            if (mGuidColumn != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
                // named column, so a projection without it fails here rather than at bind time.
                mGuidColumnIndex = cursor.getColumnIndexOrThrow(mGuidColumn);
            }
            if (mSongIdColumn != null) {
                mSongIdColumnIndex = cursor.getColumnIndexOrThrow(mSongIdColumn);
            }
        }
        return super.swapCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView playPauseButton = (ImageView)view.findViewById(R.id.play_pause_button);

        // Requires mSongIdColumnIndex to have been resolved by swapCursor.
        long songId = cursor.getLong(mSongIdColumnIndex);

        // Play state 0 hides the button, 1 shows pause, anything else shows play
        if (mCurrentSongId == songId && mPlayState != PlayState.STOPPED) {
            playPauseButton.setVisibility(View.VISIBLE);
            if (mPlayState == PlayState.PLAYING) {
                playPauseButton.setImageResource(R.drawable.music_list_btn_pause_normal);
            } else {
                playPauseButton.setImageResource(R.drawable.music_list_btn_play_normal);
            }
        } else {
            playPauseButton.setVisibility(View.GONE);
        }

        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder.checkBox != null) {
            // mActionModeEnabled is inherited state; the checkbox appears only while it is set.
            if (mActionModeEnabled) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }
        super.bindView(view, context, cursor);
    }

    @Override
    protected void onUpdateAlbumArtView(Context context, ImageView imageView, Cursor cursor,
            boolean enabledUpdateAlbumArt) {
        // The caller's enabledUpdateAlbumArt flag is replaced by whether this row's guid equals
        // mOwnerGuid, so the owner check drives the base class's album art handling.
        String guid = cursor.getString(mGuidColumnIndex);
        boolean isOwnerSong = guid.equals(mOwnerGuid);

        super.onUpdateAlbumArtView(context, imageView, cursor, isOwnerSong);
    }

    public static class Builder extends AbsBuidler<Builder> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * Self-typed builder: each setter returns self(), so chained calls keep the concrete builder
     * type, and build produces a PlaylistAdapter that copies both column names.
     */
    protected static abstract class AbsBuidler<T extends AbsBuidler<T>> extends CommonListAdapter.AbsBuilder<T> {

        private String mGuidColumn = null;
        private String mSongIdColumn = null;

        public AbsBuidler(Context context) {
            super(context);
        }

        public T setGuidColumn(String column) {
            mGuidColumn = column;
            return self();
        }

        public T setSongIdColumn(String column) {
            mSongIdColumn = column;
            return self();
        }

        @Override
        public PlaylistAdapter build() {
            return new PlaylistAdapter(this);
        }
    }
}

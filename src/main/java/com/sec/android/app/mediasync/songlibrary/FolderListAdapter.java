/*
 * Adapter for the folder list: it shows the folder icon on each row and turns the file path in the
 * sub text column into the path between its first segment and its file name.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;

class FolderListAdapter extends CommonListAdapter {

    protected FolderListAdapter(
            CommonListAdapter.AbsBuilder<?> builder) {
        super(builder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.findViewById(R.id.folder_icon).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        final TextView subTextView = (TextView) view.findViewById(R.id.sub_text);
        // The sub text column holds a full file path, which is trimmed below.
        String subText = cursor.getString(mSubTextColumnIndex);
        if (!"".equals(subText)) {
            // For "/storage/emulated/0/Music/a.mp3", start is 8 and end is the last slash, giving
            // "/emulated/0/Music". A path with no slash after index 0, such as "/a.mp3", is shown
            // unchanged.
            int start = subText.indexOf("/", 1);
            int end = subText.lastIndexOf("/");
            if (start != -1 && end != -1) {
                subText = subText.substring(start, end);
            }
        }
        subTextView.setText(subText);
    }

    /**
     * Self-typed builder so the shared setters of AbsBuilder return this type and build() yields a
     * FolderListAdapter.
     */
    public static class Builder extends CommonListAdapter.AbsBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public FolderListAdapter build() {
            return new FolderListAdapter(this);
        }
    }
}

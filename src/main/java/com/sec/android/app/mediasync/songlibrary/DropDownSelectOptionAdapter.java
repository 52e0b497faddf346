/*
 * Builds the select-all or unselect-all drop-down whose entries are string resource ids, showing
 * only the choices that would change the current selection.
 */
package com.sec.android.app.mediasync.songlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;

public class DropDownSelectOptionAdapter extends ArrayAdapter<Integer> {

    private final Integer[] mItems;
    private final Context mContext;

    /**
     * Zero checked gives only select all, all checked gives only unselect all, and anything
     * between gives both. With itemCount 0 and checked 0, the first branch wins and only select
     * all is offered.
     */
    public static DropDownSelectOptionAdapter newInstance(int checked, int itemCount, Context context) {
        Integer[] objects = null;
        if (checked == 0) {
            objects = new Integer[] { R.string.select_all };
        } else if (checked == itemCount) {
            objects = new Integer[] { R.string.unselect_all };
        } else {
            objects = new Integer[] { R.string.select_all, R.string.unselect_all };
        }
        return new DropDownSelectOptionAdapter(context, R.layout.drop_down_list_item, R.id.text1, objects);
    }

    private DropDownSelectOptionAdapter(Context context, int resource, int textViewResourceId,
            Integer[] objects) {
        super(context, resource, textViewResourceId, objects);
        mItems = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on each call and fills its text from the string resource at that
        // position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.drop_down_list_item, null);
        TextView text = (TextView) view.findViewById(R.id.text1);
        text.setText(mContext.getString(mItems[position]));
        return view;
    }

}

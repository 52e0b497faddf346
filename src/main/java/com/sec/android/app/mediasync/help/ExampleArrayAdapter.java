/*
 * Supplies a fixed set of sample songs to the help tutorial lists and renders each one as a
 * checkable row. There are eight titles that share one artist, and each thumbnail is matched to
 * its title by array index. ITEM_SIZE is taken from the title array, so the thumbnail array must
 * keep the same length and order. getView fills a new or recycled row from the ExampleSong at that
 * position. It then uses the option passed to the constructor to show either the check box or a
 * device owner label.
 */
package com.sec.android.app.mediasync.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.mediasync.R;

import java.util.ArrayList;

public class ExampleArrayAdapter extends ArrayAdapter<ExampleArrayAdapter.ExampleSong> {

    /**
     * These values choose the row style in getView. Any other value leaves the visibility of the
     * check box and device info as the inflated or recycled row already had it.
     */
    public static final int OPTIONS_HELP_LIST_ACTIVITY = 1;
    public static final int OPTIONS_HELP_LIST_FRAGMENT = 2;

    static final String[] EXAMPLE_SONG_TITLE = {
        "A day of railway travel",
        "Cool Breeze",
        "Delusion",
        "Mother earth",
        "Mother nature",
        "Over the horizon",
        "Poly leaves",
        "Sunday brunch",
    };
    static final String EXAMPLE_SONG_ARTIST = "Samsung";
    static final String EXAMPLE_SONG_ALBUM = "Samsung Album";
    /**
     * Entry i belongs to EXAMPLE_SONG_TITLE[i]. HelpListActivity reads both arrays with the same
     * index from 0 up to ITEM_SIZE - 1.
     */
    public static final int[] EXAMPLE_SONG_THUMB_NAIL = {
        R.drawable.helpmusic_a_day_of_railway_travel,
        R.drawable.helpmusic_cool_breeze,
        R.drawable.helpmusic_delusion,
        R.drawable.helpmusic_mother_earth,
        R.drawable.helpmusic_mother_nature,
        R.drawable.helpmusic_over_the_horizon,
        R.drawable.helpmusic_poly_leaves,
        R.drawable.helpmusic_sunday_brunch,
    };
    public static final int ITEM_SIZE = EXAMPLE_SONG_TITLE.length;

    private ArrayList<ExampleSong> mContent;
    private int mOption;

    public ExampleArrayAdapter(Context context, int viewResId,
            ArrayList<ExampleSong> objects, int option) {
        super(context, viewResId, objects);
        // This is the same list handed to super, so positions in getView line up with the
        // adapter's items.
        mContent = objects;
        mOption = option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Every text, image and checked state below is set again
        // on each call, so stale values from the previous item are overwritten.
        View v = convertView;

        if (v == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_row_checkable, null);

        TextView title = (TextView) v.findViewById(R.id.main_text);
        title.setText(mContent.get(position).title);

        TextView artist = (TextView) v.findViewById(R.id.sub_text);
        artist.setText(mContent.get(position).artist);

        ImageView thumbNail = (ImageView) v.findViewById(R.id.album_art);
        thumbNail.setImageResource(mContent.get(position).thumbNail);

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
        checkBox.setChecked(mContent.get(position).isChecked);

        View deviceOwnerView = v.findViewById(R.id.device_info_layout);
        // The activity style shows the check box and hides the owner area. The fragment style does
        // the reverse and labels every row with the fixed "mine" device icon, colour and text.
        if (mOption == OPTIONS_HELP_LIST_ACTIVITY) {
            checkBox.setVisibility(View.VISIBLE);
            deviceOwnerView.setVisibility(View.GONE);
        } else if (mOption == OPTIONS_HELP_LIST_FRAGMENT) {
            checkBox.setVisibility(View.GONE);
            deviceOwnerView.setVisibility(View.VISIBLE);
            ImageView deviceIcon = (ImageView) v.findViewById(R.id.device_icon);
            TextView deviceName = (TextView) v.findViewById(R.id.device_name);
            deviceIcon.setImageResource(R.drawable.share_music_device_on);
            deviceName.setTextColor(getContext().getResources().getColor(R.color.list_device_name_mine));
            deviceName.setText(R.string.mine);
        }

        return v;
    }

    /**
     * This is a plain data holder. Its package-private fields are filled in directly by
     * HelpListActivity.initView.
     */
    public static class ExampleSong {
        String title;
        String artist;
        int thumbNail;
        boolean isChecked;
    }
}

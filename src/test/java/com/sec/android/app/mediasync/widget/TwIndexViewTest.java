package com.sec.android.app.mediasync.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwIndexViewTest {

    @Test
    public void touchedIndexLetterMovesListToItsFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three titles for each letter A to Z, sorted, so the first "M" title is row 36.
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "title"});
        for (int i = 0; i < 26 * 3; i++) {
            c.addRow(new Object[] {i + 1, (char) ('A' + i / 3) + " title " + i});
        }
        ListView list = new ListView(activity);
        list.setAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, c,
                new String[] {"title"}, new int[] {android.R.id.text1}, 0));

        // Wired as CommonListFragment does: the bar beside the list, then the list, then the indexer.
        TwIndexView indexView = new TwIndexView(activity);
        LinearLayout container = new LinearLayout(activity);
        container.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        container.addView(indexView.getIndexScrollView());
        activity.setContentView(container);
        indexView.setList(list);
        indexView.setIndexer(c, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // "M" is the 13th of the 26 letters the bar shows over its height.
        View bar = indexView.getIndexScrollView();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
                bar.getHeight() * 12.5f / 26, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(36, list.getFirstVisiblePosition());
    }
}

/*
 * Fills the library with 32 songs, four for each letter from A to H, and adds them from H down so
 * that only sorting can put them in letter order. It then touches the Songs list's index bar at
 * the height of C and checks that the first visible row is the first C song.
 */
package com.sec.android.app.mediasync.widget;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.samsung.groupcast.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The song library's index bar moves its Songs list to the first song of a touched letter. */
@RunWith(RobolectricTestRunner.class)
public class TwIndexViewTest {

    @Test
    public void touchedIndexLetterMovesTheSongsListToItsFirstSong() {
        Host.setUp();
        // Four songs under each of the letters A to H, added out of order.
        for (char letter = 'H'; letter >= 'A'; letter--) {
            for (int i = 1; i <= 4; i++) {
                Host.addSong(letter + " song " + i, "Ann", "One", "/sdcard/Music/" + letter + i + ".mp3", 180000,
                        "audio/mpeg");
            }
        }
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Mine", "7", null));
        View songs = Host.run(Duration.ofSeconds(2)).getFragmentManager().findFragmentByTag("0").getView();
        ListView list = songs.findViewById(android.R.id.list);
        View bar = songs.findViewWithTag("index");

        // "C" is the 3rd of the 26 letters the bar shows over its height.
        long now = SystemClock.uptimeMillis();
        // y = height × 2.5 / 26 is the middle of the third of 26 equal bands; for a height of 260
        // that gives 25, inside the C band from 20 to 30.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f,
                bar.getHeight() * 2.5f / 26, 0));
        Host.run(Duration.ofMillis(100));

        Cursor first = (Cursor) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("C song 1", first.getString(first.getColumnIndexOrThrow("title")));
    }
}

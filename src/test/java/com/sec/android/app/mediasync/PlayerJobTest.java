/*
 * Drives the player controls on the sender's setting page. start shares songs of the given lengths
 * and opens that page. The click, text, title and desc helpers act on or read views of the
 * activity start stored, running the host after each click. The tests cover play and pause, next
 * and previous, shuffle with the repeat modes, seeking by touching the progress bar, and moving on
 * or stopping when a song ends.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.util.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    /**
     * Set by start and read by every helper, so each test has to call start first.
     */
    private Activity mMain;

    /** The sender shares songs of the given lengths (ms) and turns to the setting page. */
    private void start(long... durations) {
        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            // Titles are "Song0", "Song1" and so on, so a title tells which index is playing.
            songs.add(Host.addSong("Song" + i, "Artist", "Album", "/sdcard/Music/s" + i + ".mp3",
                    durations[i], "audio/mpeg"));
        }
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Phone1", "7", songs));
        mMain = Host.run(Duration.ofSeconds(1));
        assertTrue(mMain instanceof MainActivity);
        // The controller views that the tests read live on the setting page.
        click(R.id.custom_actionbar_setting);
    }

    private void click(int id) {
        mMain.findViewById(id).performClick();
        // The 100 ms run lets the work a click posts finish before any view is read.
        Host.run(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private String title() {
        // Keeps only the text before the first space, e.g. "Song0 ..." gives "Song0"; this works
        // because the titles here contain no space.
        return text(R.id.setting_text_title).split(" ")[0];
    }

    private String desc(int id) {
        // The play/pause button shows its state only in its content description: "pause" while
        // playing, "play" while paused.
        return mMain.findViewById(id).getContentDescription().toString();
    }

    @Test
    public void playPauseAndNextFromTheButtons() {
        start(60000, 60000, 60000);
        assertEquals("Song0", title());
        assertEquals(mMain.getString(R.string.pause), desc(R.id.controller_button_play_pause));
        // After 2 s of playing, the position text must have moved off 00:00.
        Host.run(Duration.ofSeconds(2));
        String playing = text(R.id.controller_text_current_position);
        assertNotEquals("00:00", playing);

        click(R.id.controller_button_play_pause);
        assertEquals(mMain.getString(R.string.play), desc(R.id.controller_button_play_pause));
        // While paused, 2 s of run time must leave the position text unchanged.
        String paused = text(R.id.controller_text_current_position);
        Host.run(Duration.ofSeconds(2));
        assertEquals(paused, text(R.id.controller_text_current_position));

        click(R.id.controller_button_play_pause);
        assertEquals(mMain.getString(R.string.pause), desc(R.id.controller_button_play_pause));
        click(R.id.controller_button_next);
        assertEquals("Song1", title());
        // State 1 after next. theEndOfASongOpensTheNextAndTheLastStops expects 0 once playback has
        // stopped.
        assertEquals(1, ServiceUtils.getMediaSyncPlayerState());
        click(R.id.controller_button_prev);
        assertEquals("Song0", title());
    }

    @Test
    public void shuffleWithRepeat() {
        start(60000, 60000, 60000);
        click(R.id.controller_button_shuffle);
        assertEquals(mMain.getString(R.string.shuffle_on), desc(R.id.controller_button_shuffle));
        click(R.id.controller_button_repeat);
        assertEquals(mMain.getString(R.string.repeat_all), desc(R.id.controller_button_repeat));

        Set<String> heard = new HashSet<>();
        String first = title();
        // Three nexts over three songs with shuffle and repeat-all on: each song is heard once,
        // and the fourth step wraps back to the first song.
        for (int i = 0; i < 3; i++) {
            heard.add(title());
            click(R.id.controller_button_next);
        }
        assertEquals(3, heard.size());
        assertEquals(first, title());

        click(R.id.controller_button_repeat);
        assertEquals(mMain.getString(R.string.repeat_one), desc(R.id.controller_button_repeat));
        // With repeat-one, seeking near the end of a 60000 ms song shows 00:59. Two seconds later
        // the same song is playing again from near its start (at most 2000 ms) and is not paused.
        touchTheBarAtItsEnd();
        assertEquals("00:59", text(R.id.controller_text_current_position));
        Host.run(Duration.ofSeconds(2));
        assertEquals(first, title());
        assertEquals(mMain.getString(R.string.pause), desc(R.id.controller_button_play_pause));
        assertTrue(ServiceUtils.getCurrentPosition() <= 2000);

        click(R.id.controller_button_repeat);
        assertEquals(mMain.getString(R.string.repeat_off), desc(R.id.controller_button_repeat));
    }

    /** The user touches the seek bar near its end and lets go: the song seeks there. */
    private void touchTheBarAtItsEnd() {
        View bar = mMain.findViewById(R.id.controller_progress);
        // The last pixel inside the track, past the right padding, which is about the song's end.
        touchTheBar(bar.getWidth() - bar.getPaddingRight() - 1);
    }

    private void touchTheBar(float x) {
        View bar = mMain.findViewById(R.id.controller_progress);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP come at the same time and point, so the bar sees a tap with no drag in
        // between.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        // The 500 ms run lets the seek and the playback it triggers catch up.
        Host.run(Duration.ofMillis(500));
    }

    @Test
    public void aTouchOnTheThumbWithoutADragKeepsThePosition() {
        // the second song is so long that its first seconds stay at progress 0
        start(60000, 36000000);
        // The 60 s first song is sent near its end, so 2 s later it has finished and Song1 is
        // playing.
        touchTheBarAtItsEnd();
        Host.run(Duration.ofSeconds(2));
        assertEquals("Song1", title());

        // The thumb sits at x 0 while the long song's progress is still 0. Tapping it without
        // dragging must not seek, so the position stays under 10 s.
        touchTheBar(0);
        assertEquals("Song1", title());
        assertTrue(ServiceUtils.getCurrentPosition() < 10000);
    }

    @Test
    public void theEndOfASongOpensTheNextAndTheLastStops() {
        // Two 4 s songs. After 4 s the second one plays. Five seconds later it has ended too, and
        // with no next song the player stops: the play description shows and the state is 0.
        start(4000, 4000);
        assertEquals("Song0", title());
        Host.run(Duration.ofSeconds(4));
        assertEquals("Song1", title());
        assertEquals(mMain.getString(R.string.pause), desc(R.id.controller_button_play_pause));
        Host.run(Duration.ofSeconds(5));
        assertEquals("Song1", title());
        assertEquals(mMain.getString(R.string.play), desc(R.id.controller_button_play_pause));
        assertEquals(0, ServiceUtils.getMediaSyncPlayerState());
    }
}

/*
 * The start: plays the host group app under Robolectric. It puts the songs it is given into the
 * media library, sends ProcessIntentActivity the host's intent, runs the main looper and prints
 * each screen that shows (activity, action bar title, dialogs, toasts and their visible texts),
 * then the shared playlist and devices the app's exported provider gives the host.
 * Its name keeps it out of `mvn test`; the README gives the command and its properties:
 * start.action (sender, receiver or help), start.device, start.group,
 * start.songs ("title|artist|album|path|duration ms|mime type", separated by ';'),
 * start.playlist (true sends the songs as PlayList), start.seconds (looper time, default 5).
 */
package com.samsung.groupcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HostStart {
    private final Set<Object> mShown = new HashSet<>();
    private int mToasts;

    @Test
    public void start() {
        String action = System.getProperty("start.action", "sender");
        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<>();
        for (String song : System.getProperty("start.songs", "").split(";")) {
            if (!song.trim().isEmpty()) {
                String[] f = song.split("\\|");
                songs.add(Host.addSong(f[0], f[1], f[2], f[3], Long.parseLong(f[4].trim()), f[5].trim()));
            }
        }
        System.out.println("media library: " + songs);
        Host.launch(Host.groupIntent(action.equals("receiver") ? Host.ACTION_RECEIVER
                        : action.equals("help") ? Host.ACTION_HELP : Host.ACTION_SENDER,
                System.getProperty("start.device", "Host"), System.getProperty("start.group", "1"),
                Boolean.parseBoolean(System.getProperty("start.playlist", "true")) ? songs : null));
        long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));
        String last = null;
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            Host.run(Duration.ofMillis(100));
            // Each activity started, in order, then the dialogs it showed, even if gone again.
            for (Activity a : Host.activities()) {
                if (mShown.add(a)) {
                    last = screen(a);
                    print("activity " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""), last);
                }
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (activityOf(d.getContext()) == a && mShown.add(d)) {
                        print("dialog " + d.getClass().getSimpleName() + (d.isShowing() ? "" : " (dismissed)"),
                                texts(d.getWindow().getDecorView(), d.isShowing()));
                    }
                }
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; mToasts < toasts.size(); mToasts++) {
                print("toast", "  " + ReflectionHelpers.getField(Shadow.extract(toasts.get(mToasts)), "text") + "\n");
            }
        }
        Activity top = Host.top();
        if (top != null && !screen(top).equals(last)) {
            print("activity " + top.getClass().getSimpleName() + " after " + seconds + " s", screen(top));
        }
        // What the host group app reads back from the app's exported provider.
        print("shared playlist", rows("mls_playlist", "title", "artist", "name"));
        print("devices (device_type 0: master, 1: receiver)", rows("mls_device", "name", "device_type"));
    }

    private static String rows(String table, String... columns) {
        StringBuilder sb = new StringBuilder();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://musicliveshare/" + table), columns, null, null, null);
        while (c != null && c.moveToNext()) {
            sb.append(" ");
            for (int i = 0; i < columns.length; i++) {
                sb.append(" ").append(columns[i]).append("=").append(c.getString(i));
            }
            sb.append('\n');
        }
        if (c != null) {
            c.close();
        }
        return sb.toString();
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void print(String what, String texts) {
        System.out.println("== " + what);
        System.out.print(texts);
    }

    private static String screen(Activity a) {
        ActionBar bar = a.getActionBar();
        String title = bar != null && bar.isShowing() && bar.getTitle() != null
                ? "  action bar: " + bar.getTitle() + "\n" : "";
        return title + texts(a.getWindow().getDecorView(), !a.isFinishing());
    }

    /** Texts of the visible TextViews; on a shown window, only those on screen. */
    private static String texts(View v, boolean shown) {
        StringBuilder sb = new StringBuilder();
        collect(v, shown, sb);
        return sb.toString();
    }

    private static void collect(View v, boolean shown, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || shown && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), shown, sb);
            }
        }
    }
}

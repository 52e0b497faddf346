/*
 * Helpers that build the group for the member and speaker tests. startAsMaster sets up the host,
 * adds one 3000 ms song and launches the sender intent as "Phone A", returning the activity the
 * run leaves in front. join makes the native manager's shadow report a new device, and select
 * picks an options menu item. Each helper then runs the host for a while so the posted work is
 * done before the caller checks anything.
 */
package com.sec.android.app.mediasync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.Window;

import com.samsung.groupcast.Host;
import com.sec.android.framework.mediasync.ShadowMusicShareNativeMgr;

import java.time.Duration;
import java.util.ArrayList;

/** A master sharing one song, and members that join and leave it, for the group's job tests. */
final class Group {
    /**
     * Only the static helpers are used, so no instance is made.
     */
    private Group() {
    }

    static MainActivity startAsMaster() {
        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<Uri>();
        songs.add(Host.addSong("Song A", "Artist", "Album", "/sdcard/Music/a.mp3", 3000, "audio/mpeg"));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Phone A", "1", songs));
        return (MainActivity) Host.run(Duration.ofSeconds(1));
    }

    static void join(String name, String ip) {
        // The ip also builds the mac, and the name builds the guid, so a later heartbeat expiry
        // for "guid Phone C" matches the device that joined as "Phone C".
        ShadowMusicShareNativeMgr.getLive().NotifyJoinDeviceInfo(1, ip, "mac " + ip, "guid " + name, name);
        Host.run(Duration.ofMillis(200));
    }

    static void select(Activity a, int itemId) {
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(a).getOptionsMenu().findItem(itemId));
        Host.run(Duration.ofMillis(200));
    }
}

/*
 * Unit tests of PlaylistControlManager against the host's media content provider. setUp registers
 * the provider, grants storage writing, stores this device's row with its ip, adds four songs and
 * sets them as the playlist. Each test then changes shuffle, the index or the playlist itself and
 * checks which song is current. The receiver's form of setPlaylist takes SongInfo objects instead
 * of local ids.
 */
package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;

import com.samsung.groupcast.Host;
import com.samsung.groupcast.MediaProvider;
import com.sec.android.app.mediasync.songlibrary.SongInfo;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.PlaylistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistControlManagerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final PlaylistControlManager mManager = new PlaylistControlManager(mApp);
    /**
     * Filled in setUp with the ids parsed from the Uris of the inserted songs.
     */
    private final long[] mSongs = new long[4];

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfo me = new DeviceInfo();
        me.ip = "127.0.0.1";
        DeviceUtils.insertDeviceDb(me, mApp);
        for (int i = 0; i < mSongs.length; i++) {
            mSongs[i] = ContentUris.parseId(Host.addSong("S" + i, "A", "B", "/sdcard/s" + i + ".mp3", 3000, "audio/mpeg"));
        }
        // The ip passed is the one stored in the device row just above.
        mManager.setPlaylist(mSongs, false, null, me.ip);
    }

    @Test
    public void removingAnotherSongUnderShuffleKeepsTheCurrentSong() {
        mManager.setPlayMode(PlaylistControlManager.PlayMode.SHUFFLE_ON);
        mManager.setShufflePlaylist(new long[] {2, 4, 1, 3});
        // The long argument makes the test treat 4 as a song id, and the assertion expects song 4
        // to stay current.
        mManager.setPlaylistIndex(4L);

        // Song 2 comes before the current song 4 in the shuffle order, so removing it shifts
        // positions. The current song must still be 4.
        mManager.removePlaylist(new long[] {2}, true);

        assertEquals(4, mManager.getCurrentSongId());
    }

    @Test
    public void turningShuffleOffWhileOffKeepsTheCurrentSong() {
        mManager.setShufflePlaylist(new long[] {4, 3, 2, 1});
        mManager.setPlaylistIndex(2);

        // Shuffle was never turned on here, so turning it off must leave the song picked by index
        // 2 current, which the assertion expects to be id 3.
        mManager.setShuffle(false);

        assertEquals(3, mManager.getCurrentSongId());
    }

    @Test
    public void newPlaylistUnderShuffleStartsWithOneOfItsSongs() {
        mManager.setPlaylistIndex(2);
        mManager.setShuffle(true);

        // The new list holds only the fourth song. Under shuffle, the current song must come from
        // this list, so its title is "S3".
        mManager.setPlaylist(new long[] {mSongs[3]}, false, null, "127.0.0.1");

        assertEquals("S3", PlaylistUtils.getSongInfo(mManager.getCurrentSongId(), mApp).title);
    }

    @Test
    public void receiversFullReloadUnderShuffleStartsWithOneOfItsSongs() {
        mManager.setShuffle(true);
        SongInfo song = new SongInfo();
        song.id = 9;
        song.title = "R";

        // Song 9 exists only in the array sent, not among the local songs, and it must become
        // current even with shuffle on.
        mManager.setPlaylist(new SongInfo[] {song}, true, 1);

        assertEquals(9, mManager.getCurrentSongId());
    }

    @Test
    public void receiversEmptyReloadLeavesNoPlaylist() {
        // An empty full reload must clear the playlist rather than keep the old one.
        mManager.setPlaylist(new SongInfo[0], true, 1);

        assertFalse(mManager.existPlaylist());
    }
}

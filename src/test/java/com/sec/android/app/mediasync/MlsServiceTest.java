package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.samsung.groupcast.Host;
import com.samsung.groupcast.MediaProvider;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MlsServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private Cursor query(Uri uri) {
        return mApp.getContentResolver().query(uri, null, null, null, null);
    }

    private int count(Uri uri) {
        try (Cursor c = query(uri)) {
            return c.getCount();
        }
    }

    @Test
    public void searchMakesThisDeviceMasterAndStopServiceEndsTheShare() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long[] songs = {
                ContentUris.parseId(Host.addSong("One", "A", "B", "/sdcard/Music/one.mp3", 3000, "audio/mpeg")),
                ContentUris.parseId(Host.addSong("Two", "A", "B", "/sdcard/Music/two.mp3", 3000, "audio/mpeg"))};
        Uri running = MlsContents.getMlsServiceRunningContentUri();
        assertNull(query(running));

        MlsService service = Robolectric.buildService(MlsService.class).create().get();
        assertNotNull(query(running));
        IMlsService s = IMlsService.Stub.asInterface(service.onBind(new Intent()));

        s.searchMasterAsync(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, s.getCurrentDeviceType());
        assertEquals("samsung.musicliveshare.intent.action.MASTER_SEARCH_COMPLETED",
                shadowOf(mApp).getBroadcastIntents().get(0).getAction());

        s.initializeDeviceInfo("Phone A", "group1", 1);
        s.startMusicLiveShare(0, songs);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isMusicLiveShareStarted());
        assertEquals(2, count(MlsContents.Playlist.CONTENT_URI));
        assertEquals(1, count(MlsContents.MyDevice.CONTENT_URI));
        assertEquals("Phone A", DeviceUtils.getMyName(mApp));
        long myId = DeviceUtils.getDeviceId("guid", DeviceUtils.getMyGuid(mApp), mApp);
        assertEquals(0, DeviceUtils.getDeviceInfo(myId, mApp).deviceType);
        assertEquals(1, count(MlsContents.Device.CONTENT_URI));
        assertEquals(1, s.getMediaSyncPlayerState());

        s.stopService(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(s.isMusicLiveShareStarted());
        assertEquals(0, count(MlsContents.Playlist.CONTENT_URI));
        assertEquals(0, count(MlsContents.Device.CONTENT_URI));
        assertNull(query(running));
    }
}

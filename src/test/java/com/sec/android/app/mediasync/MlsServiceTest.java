package com.sec.android.app.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.groupcast.Host;
import com.sec.android.app.mediasync.provider.MlsContents;
import com.sec.android.app.mediasync.util.DeviceUtils;
import com.sec.android.app.mediasync.util.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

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
    public void senderBecomesMasterAndStopServiceEndsTheShare() {
        Uri running = MlsContents.getMlsServiceRunningContentUri();
        assertNull(query(running));

        Host.setUp();
        ArrayList<Uri> songs = new ArrayList<Uri>(Arrays.asList(
                Host.addSong("One", "A", "B", "/sdcard/Music/one.mp3", 3000, "audio/mpeg"),
                Host.addSong("Two", "A", "B", "/sdcard/Music/two.mp3", 3000, "audio/mpeg")));
        Host.launch(Host.groupIntent(Host.ACTION_SENDER, "Phone A", "group1", songs));
        assertTrue(Host.run(Duration.ofSeconds(1)) instanceof MainActivity);

        assertNotNull(query(running));
        assertTrue(ServiceUtils.isMusicLiveShareStarted());
        assertEquals(0, ServiceUtils.getCurrentDeviceType());
        assertEquals(2, count(MlsContents.Playlist.CONTENT_URI));
        assertEquals(1, count(MlsContents.MyDevice.CONTENT_URI));
        assertEquals("Phone A", DeviceUtils.getMyName(mApp));
        assertEquals(1, count(MlsContents.Device.CONTENT_URI));
        long myId = DeviceUtils.getDeviceId("guid", DeviceUtils.getMyGuid(mApp), mApp);
        assertEquals(0, DeviceUtils.getDeviceInfo(myId, mApp).deviceType);

        ServiceUtils.stopService(true);
        Host.run(Duration.ofMillis(100));
        assertFalse(ServiceUtils.isMusicLiveShareStarted());
        assertEquals(0, count(MlsContents.Playlist.CONTENT_URI));
        assertEquals(0, count(MlsContents.Device.CONTENT_URI));
        assertNull(query(running));
    }
}

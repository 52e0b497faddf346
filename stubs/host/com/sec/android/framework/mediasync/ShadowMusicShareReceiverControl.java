/*
 * Stands in for the native receiver engine behind MusicShareReceiverControl (the libraries
 * masterless_common and masterless_player) under Robolectric. It shares the GUID file of
 * ShadowMusicShareNativeMgr, reports this host's Wi-Fi address, answers Start with INIT, and keeps
 * the speaker role and number the master gives (message 1002) and the title it streams
 * (setContentTitle). A test plays the master by calling NotifyFromNative on getLive().
 */
package com.sec.android.framework.mediasync;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MusicShareReceiverControl.class)
public class ShadowMusicShareReceiverControl {
    private static final String[] ROLES = {
            "None", "Front_Left", "Front_Right", "Center", "Woofer", "Rear_Left", "Rear_Right", "Party"};

    private static MusicShareReceiverControl sLive;

    @RealObject
    private MusicShareReceiverControl mRealObject;

    private String mContentTitle = "";
    private String mDeviceRole = ROLES[0];
    private int mSpeakerNumber;

    /** The engine instance made last. */
    public static MusicShareReceiverControl getLive() {
        return sLive;
    }

    /** The title of what the master streams, as "<songId>_<title>". */
    public void setContentTitle(String contentTitle) {
        mContentTitle = contentTitle;
    }

    @Implementation
    protected String LoadGuid(String packagePath) {
        sLive = mRealObject;
        return ShadowMusicShareNativeMgr.loadGuid(packagePath);
    }

    @Implementation
    protected int SaveGuid(String packagePath, String guid) {
        return ShadowMusicShareNativeMgr.saveGuid(packagePath, guid);
    }

    @Implementation
    protected int Start(int deviceType) {
        mRealObject.NotifyFromNative(MusicShareReceiverControl.CON_INIT, 0, 0);
        return 0;
    }

    @Implementation
    protected void NotifyFromNative(int what, int arg1, int arg2) {
        if (what == MusicShareReceiverControl.RECEIVER_DEVICE_TYPE_CHANGED && arg1 >= 0 && arg1 < ROLES.length) {
            mDeviceRole = ROLES[arg1];
            mSpeakerNumber = arg2;
        }
        reflector(ReceiverControlReflector.class, mRealObject).NotifyFromNative(what, arg1, arg2);
    }

    @Implementation
    protected String GetContentTitle() {
        return mContentTitle;
    }

    @Implementation
    protected String GetDeviceRole() {
        return mDeviceRole;
    }

    @Implementation
    protected int GetSpeakerNumber() {
        return mSpeakerNumber;
    }

    private static WifiInfo getWifiInfo() {
        return ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
    }

    @Implementation
    protected String GetMyIP() {
        int ip = getWifiInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    @Implementation
    protected String GetMyMac() {
        return getWifiInfo().getMacAddress();
    }

    @ForType(MusicShareReceiverControl.class)
    interface ReceiverControlReflector {
        @Direct
        void NotifyFromNative(int what, int arg1, int arg2);
    }
}

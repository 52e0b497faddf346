/*
 * Java side of a native music share receiver. load must be called first: it loads the two native
 * libraries and obtains a device GUID, either read from the app's files directory or newly
 * generated and saved. Initialize then starts the native engine with that GUID, a device name and
 * an audio latency read from AudioManager. Native code calls back through NotifyFromNative, which
 * posts a Message so that the OnMediaInfoListener runs on the handler's thread. The GUID is
 * static, so every instance in the process shares it.
 */
package com.sec.android.framework.mediasync;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class MusicShareReceiverControl implements Parcelable{
    private static final String TAG = "MShareControl";
    public static final int CON_DEVICE = 100;
    public static final int CON_SEARCH = 110;
    public static final int CON_SYNC = 120;
    public static final int CON_INIT = 0;
    public static final int CON_START = 130;
    public static final int CON_SETUP = 140;
    public static final int CON_PLAY = 150;
    public static final int CON_STOP = 160;
    public static final int CON_JOIN = 170;
    public static final int CON_PAUSE = 200;
    public static final int CON_RESUME = 210;
    public static final int CON_STOP_NOTI = 230;

    /* Notify msg from native */
    public static final int Notify_Reference = 1000;
    /**
     * Notification codes are offsets from 1000 and arrive as the what value in NotifyFromNative;
     * for example, 1001 reports a volume change with the volume in arg1.
     */
    public static final int RECEIVER_VOLUME_CHANGED = Notify_Reference + 1;
    public static final int RECEIVER_DEVICE_TYPE_CHANGED = Notify_Reference + 2;
    public static final int RECEIVER_CONTENT_TITLE_CHANGED = Notify_Reference + 3;
    public static final int Notify_Slave_PLAY_MUSIC_CURRENT_PROGRESS = Notify_Reference + 5;
    private Context mContext = null;
    private int nLatency = 0;
    
    public interface OnMediaInfoListener {
        void onMediaInfo(int cmd, int arg1, int arg2);
        void onVolumeChanged(int volume);
        void onDeviceTypeChanged(int command, int value);
        void onSlaveCurrentTimeProgress(int time);
    }

    private OnMediaInfoListener mOnMediaInfoListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * Construction therefore needs a thread with a Looper, and every listener call runs on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, String.format("handleMessage %d %d %d", msg.what, msg.arg1, msg.arg2));

            // Messages that arrive while no listener is set are logged and then dropped.
            if (mOnMediaInfoListener != null) {
                switch (msg.what) {
                case RECEIVER_DEVICE_TYPE_CHANGED:
                    if (mOnMediaInfoListener != null) {
                        mOnMediaInfoListener.onDeviceTypeChanged(msg.arg1, msg.arg2);
                    }
                    break;
                case RECEIVER_VOLUME_CHANGED:
                    mOnMediaInfoListener.onVolumeChanged(msg.arg1);
                    break;
                case RECEIVER_CONTENT_TITLE_CHANGED:
                    /* title changes are not forwarded */
                    break;
                case Notify_Slave_PLAY_MUSIC_CURRENT_PROGRESS:
                    mOnMediaInfoListener.onSlaveCurrentTimeProgress(msg.arg1);
                    break;
                // Every other code is passed to onMediaInfo unchanged, with both arguments.
                default:
                    mOnMediaInfoListener.onMediaInfo(msg.what, msg.arg1, msg.arg2);
                    break;
                }
            }
        };
    };

    public void load(Context context){
        mContext = context ;
        // The libraries must be loaded before any native method is called, including the GUID load
        // just below.
        System.loadLibrary("masterless_common");
        System.loadLibrary("masterless_player");
        /* Load Music Share GUID */
        Boolean load_guid = OnLoadGuid(getSaveFilePath(context));
        /* Create GUID */
        if (!load_guid) {
            UUID uid = UUID.randomUUID();
            // Removing the dashes from a random UUID leaves a 32-character hex string.
            g_uuid = uid.toString().replace("-", "");
            Log.i(TAG, "[GUID] GUID CRATED : " + g_uuid);
            OnSaveGuid(getSaveFilePath(context), g_uuid);
        }
    }

    /**
     * May be called from any thread; the work is deferred to the handler's thread and runs in
     * arrival order.
     */
    public void NotifyFromNative(int what, int arg1, int arg2) {
        Log.d(TAG, String.format("NotifyFromNative(%d %d %d)", what, arg1, arg2));
        Message m = mHandler.obtainMessage(what, arg1, arg2);
        mHandler.sendMessage(m);
    }

    public void setOnMediaInfoListener(OnMediaInfoListener listener) {
        mOnMediaInfoListener = listener;
    }

    public native String LoadGuid(String packagePath);

    public native int SaveGuid(String PackagePath, String GUID);

    public String getSaveFilePath(Context context) {
        File FilePath = context.getFilesDir();
        return FilePath.getAbsolutePath();
    }

    /**
     * Native SaveGuid reports success as 0; any exception is swallowed and reported as false.
     */
    public boolean OnSaveGuid(String PackagePath, String uuid) {
        File file = new File(PackagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean result = false;
        try {
            result = SaveGuid(PackagePath, uuid) == 0;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Creates the directory if it is missing, then sets the shared GUID from native storage. A
     * null result means nothing was stored and gives false.
     */
    public boolean OnLoadGuid(String PackagePath) {
        File file = new File(PackagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean result = false;
        g_uuid = LoadGuid(PackagePath);
        if (g_uuid != null) {
            Log.i(TAG, "[GUID] guid Load Successfully :" + g_uuid);
            result = true;
        }
        return result;
    }

    private static String g_uuid;
    private static final int MAX_DEVICENAME_LENGTH = 80;

    public String getGuid() {
        return g_uuid;
    }

    /**
     * Requires load to have run first, since it uses the GUID and mContext. Names longer than 80
     * characters are cut to their first 80.
     */
    public void Initialize(String DeviceName) {
        if (DeviceName.length() > MAX_DEVICENAME_LENGTH) {
            DeviceName = DeviceName.substring(0, MAX_DEVICENAME_LENGTH);
            Log.i(TAG, "DEVICE NAME :" + DeviceName);
        }
        initialize(g_uuid, DeviceName);
        // The latency is read once here and passed to native code after initialize.
        nLatency = getLatency();
        Log.d("XXX", ">>>> latency " + nLatency);
        SetLatency(nLatency);
    }

    private native void initialize(String ProductID, String DeviceName);
    public native void Finalize();
    public native int Start(int DeviceType);
    public native int Stop();
    public native int Join();
    public native int Leave();
    public native int SetVolume(int flag, int nVolume);
    public native int Mute(int flag);
    public native int ReStartClockSyncer();
    public native String GetContentTitle();
    public native String GetDeviceRole();
    public native int GetDeviceType();
    public native int GetVolume();
    public native int GetPosition();
    public native String GetMyIP();
    public native String GetMyMac();
    public native int ConnectedWiFi();
    public native int DisconnectedWiFi();
    private native int SetPlayDelayTime(int time);
    private native int GetPlayDelayTime();
    private native void SetLatency(int latency);
    public native int GetSpeakerNumber();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * deviceType must be 0 to 7; for example, 2 gives "Front Right", and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String convertDeviceTypetoString(int deviceType) {
        String[] channelType = { "None", "Front Left", "Front Right", "Center",
                "Woofer", "Rear Left", "Rear Right", "Party"
        };
        return channelType[deviceType];
    }

    /**
     * The audio parameter reply is expected as "musicshare_latency=N". The prefix is cut off and
     * the rest is parsed, so "musicshare_latency=40" gives 40, while a null, empty or prefix-only
     * reply gives 0.
     */
    private int getLatency() {
        String strAudioLatencyKey = "musicshare_latency";
        AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        String strLatency = am.getParameters(strAudioLatencyKey);
        int nResult = 0;
        nLatency = 0;
        if ((strLatency != null) && !"".equals(strLatency)) {
            String strKey = strAudioLatencyKey + "=";
            if (strLatency.length() > strKey.length()) {
                String strNumber = strLatency.substring(strKey.length());
                nResult = Integer.valueOf(strNumber);
                Log.d(strAudioLatencyKey, strKey + nResult);
            }
        }
        return nResult;
    }
}

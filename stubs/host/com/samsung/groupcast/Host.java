/*
 * Stands in for the device and the host group app around the app under Robolectric: the media
 * library (MediaProvider), the runtime permissions the user grants (storage, microphone), a
 * connected Wi-Fi, the system creating a started service that is not running and binding to it,
 * and the stack of the app's own activities that follows startActivity; an intent for a screen of
 * another app (the system's) is kept for the tests to read. Shared by the start (HostStart) and
 * the tests.
 */
package com.samsung.groupcast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.sec.android.app.mediasync.MlsService;
import com.sec.android.app.mediasync.framework.MlsAudioManager;
import com.sec.android.app.mediasync.util.ServiceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {
    public static final String ACTION_SENDER = "com.sec.musicliveshare.sender";
    public static final String ACTION_RECEIVER = "com.sec.musicliveshare.receiver";
    public static final String ACTION_HELP = "com.sec.musicliveshare.serverhelper";

    private static final String APP = "com.sec.android.app.mediasync";

    private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();
    private static final Set<ActivityController<? extends Activity>> sStopped = new HashSet<>();
    private static final List<Intent> sOtherScreens = new ArrayList<>();
    private static ServiceController<MlsService> sService;
    private static PausedExecutorService sBackground;

    private Host() {
    }

    /**
     * The device as the app needs it: the media library, storage and microphone granted, Wi-Fi
     * connected, and no service running.
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        sActivities.clear();
        sStopped.clear();
        sOtherScreens.clear();
        sService = null;
        // A new process: no service of an earlier run is still listed as running, bound or held.
        ShadowRunningService.reset();
        ReflectionHelpers.setStaticField(ServiceUtils.class, "sService", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ServiceUtils.class, "sConnectionMap").clear();
        ReflectionHelpers.setStaticField(MlsAudioManager.class, "sMlsAudioManager", null);
        // The AsyncTask pool (the lists' loaders): its tasks run off the main thread when run() says.
        if (sBackground != null) {
            sBackground.shutdownNow();
        }
        sBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackground);
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.RECORD_AUDIO);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wm).setConnectionInfo(info);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // As on a device, unbinding does not report a disconnection to the unbinding client.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * The system's part of startService (ShadowServiceStart): a service that is not running is
     * created (onCreate), and bindService without BIND_AUTO_CREATE then connects to that instance.
     * The start command itself is delivered later on the main looper (run).
     */
    static void startService() {
        if (sService != null && ShadowRunningService.isRunning(sService.get())) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        Class<MlsService> cls = MlsService.class;
        sService = Robolectric.buildService(cls);
        sService.get().onCreate();
        Intent bind = new Intent().setClass(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, cls), sService.get().onBind(bind));
    }

    /** Adds a song to the media library as the media scanner does; returns its media URI. */
    public static Uri addSong(String title, String artist, String album, String path, long duration,
            String mimeType) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("artist", artist);
        cv.put("album", album);
        cv.put("_data", path);
        cv.put("duration", duration);
        cv.put("mime_type", mimeType);
        cv.put("is_music", 1);
        cv.put("is_drm", 0);
        cv.put("sampling_rate", 44100);
        cv.put("bit_depth", 16);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
    }

    /** The intent the host group app sends ProcessIntentActivity; playList may be null. */
    public static Intent groupIntent(String action, String deviceName, String groupId,
            ArrayList<Uri> playList) {
        Intent i = new Intent(action).setClassName(APP, APP + ".ProcessIntentActivity")
                .putExtra("DeviceName", deviceName).putExtra("GroupId", groupId);
        if (playList != null) {
            i.putParcelableArrayListExtra("PlayList", playList);
        }
        return i;
    }

    /** Starts the activity the intent names, as the system does, and returns it. */
    public static Activity launch(Intent intent) {
        ActivityController<? extends Activity> prev = controller(top());
        if (prev != null && prev.get().isResumed()) {
            prev.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                appClass(intent.getComponent().getClassName()), intent);
        sActivities.add(c);
        c.setup();
        if (prev != null && !sStopped.contains(prev)) {
            prev.stop();
            sStopped.add(prev);
        }
        return c.get();
    }

    /**
     * Runs the main looper for the given time, delivering service starts, following each activity
     * the app starts, ending the finished ones and resuming the one beneath, and letting the
     * background tasks the app started finish and report before the clock moves on; returns the
     * top one.
     */
    public static Activity run(Duration time) {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike a device, time passes here in whole 100 ms steps, rounded up: 150 ms runs two
        // steps (200 ms in all), and a zero duration runs none.
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                sService.withIntent(service).startCommand(0, 0);
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent with no component is never resolved here and goes into otherScreens,
                // whereas Android would resolve an implicit intent and could start one of the
                // app's own activities.
                if (next.getComponent() != null && APP.equals(next.getComponent().getPackageName())) {
                    launch(next);
                } else {
                    sOtherScreens.add(next);
                }
            }
            // A finishing activity is stopped and destroyed before the one beneath it restarts and
            // resumes; on Android the one beneath resumes first, and the finishing one is stopped
            // and destroyed afterwards.
            for (ActivityController<? extends Activity> c : sActivities) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    if (a.isResumed()) {
                        c.pause();
                    }
                    if (sStopped.add(c)) {
                        c.stop();
                    }
                    c.destroy();
                }
            }
            ActivityController<? extends Activity> top = controller(top());
            if (top != null && sStopped.remove(top)) {
                top.restart().resume();
            }
            // Background tasks run only here, all at once after each step's looper work, not
            // alongside the main thread as on a device.
            sBackground.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return top();
    }

    /** The intents for screens of other apps (the system's) that the app started, in order. */
    public static List<Intent> otherScreens() {
        return sOtherScreens;
    }

    /** The activities started so far, in order. */
    public static List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : sActivities) {
            list.add(c.get());
        }
        return list;
    }

    /** The last started activity that is not finishing, or null. */
    public static Activity top() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity a = sActivities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    private static ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : sActivities) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> appClass(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stands in for the system's records of running services under Robolectric: a service is listed by
 * ActivityManager.getRunningServices from the start that creates it (onCreate, see
 * ShadowServiceStart) to its onDestroy, and stopSelf ends it on the main looper, as the system does
 * when no binding holds it with BIND_AUTO_CREATE.
 */
package com.samsung.groupcast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

@Implements(Service.class)
public class ShadowRunningService extends ShadowService {
    private static final List<RunningServiceInfo> sRunning = new ArrayList<RunningServiceInfo>();

    @RealObject
    private Service mService;

    private RunningServiceInfo mInfo;

    @Resetter
    public static void reset() {
        sRunning.clear();
    }

    /** Whether the service was created and has not been destroyed since. */
    static boolean isRunning(Service service) {
        return ((ShadowRunningService) Shadow.extract(service)).mInfo != null;
    }

    private static void publish() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) Shadow.extract(am)).setServices(new ArrayList<RunningServiceInfo>(sRunning));
    }

    @Implementation
    protected void onCreate() {
        // Only service and started are filled in; pid, process and the times stay at their
        // defaults, unlike the system's records.
        mInfo = new RunningServiceInfo();
        mInfo.service = new ComponentName(mService, mService.getClass());
        mInfo.started = true;
        sRunning.add(mInfo);
        publish();
    }

    @Implementation
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sRunning.remove(mInfo);
        mInfo = null;
        publish();
    }

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        // The destroy is posted even while a client is still bound, unlike the platform, which
        // keeps a service that a BIND_AUTO_CREATE binding holds.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mInfo != null) {
                    mService.onDestroy();
                }
            }
        });
    }
}

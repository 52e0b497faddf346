/*
 * Stands in for the system's delivery of a broadcast under Robolectric: as on a device, a broadcast
 * reaches only the receivers that are still registered when it is delivered. Robolectric picks the
 * receivers when the broadcast is sent and delivers to them all, even to one unregistered since.
 */
package com.samsung.groupcast;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver mReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() == mReceiver) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}

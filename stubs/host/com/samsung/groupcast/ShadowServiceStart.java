/*
 * Stands in for the system's start of a service under Robolectric: startService creates the app's
 * service when it is not running (Host.startService), so that a start after the service ended
 * reaches a new instance, as on a device; the start command is then recorded as Robolectric does.
 */
package com.samsung.groupcast;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStart extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Host.startService();
        return super.startService(service);
    }
}

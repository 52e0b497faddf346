/*
 * Stand-in for the host group app's base activity, which the app's screens extend. The host shows
 * the status it is given next to the group; there is no host here, so the status is taken and
 * ignored.
 */
package com.samsung.groupcast;

import android.app.Activity;

public class ExternalActivity extends Activity {

    public void setStatusInfo(String statusInfo) throws InvalidLengthException {
    }

    public static class InvalidLengthException extends Exception {
    }
}

/*
 * Static helpers send messages to android.util.Log at each level. REAL is true only on "user"
 * builds whose ro.debug_level property equals DEBUG_LEVEL_LOW, ignoring case. For the level
 * methods both branches log identically, so REAL only changes the outcome of debug. The Throwable
 * overloads of e, i and w use the bare tag without the prefix.
 */
package com.sec.android.app.mediasync.framework;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

/**
 * Logging wrapper that prefixes tags with "MLS - "; both branches of REAL log through Log.
 */
public class iLog {

    private static final String PREFIX_TAG = "MLS - ";

    private static final String DEBUG_LEVEL_LOW = "0x4f4c";
    private static final String DEBUG_LEVEL_MID = "0x494d";
    private static final String DEBUG_LEVEL_HIGH = "0x4948";

    private static final boolean REAL = "user".equals(Build.TYPE)
    && DEBUG_LEVEL_LOW.equalsIgnoreCase(SystemProperties.get("ro.debug_level"));


    /**
     * Logs at debug level under the tag "MLS - MusicPlayer".
     */
    public static final void print(String msg) {
        iLog.d("MusicPlayer", msg);
    }

    public static final void v(String tag, String msg) {
        if (REAL) {
            Log.v(PREFIX_TAG + tag, msg);
        } else {
            Log.v(PREFIX_TAG + tag, msg);
        }
    }

    public static final void d(String tag, String msg) {
        if (REAL) {
            Log.d(PREFIX_TAG + tag, msg);
        } else {
            Log.d(PREFIX_TAG + tag, msg);
        }
    }

    public static final void e(String tag, String msg) {
        if (REAL) {
            Log.e(PREFIX_TAG + tag, msg);
        } else {
            Log.e(PREFIX_TAG + tag, msg);
        }
    }

    public static final void i(String tag, String msg) {
        if (REAL) {
            Log.i(PREFIX_TAG + tag, msg);
        } else {
            Log.i(PREFIX_TAG + tag, msg);
        }
    }

    public static final void w(String tag, String msg) {
        if (REAL) {
            Log.w(PREFIX_TAG + tag, msg);
        } else {
            Log.w(PREFIX_TAG + tag, msg);
        }
    }

    public static final void v(String tag, String msg, Throwable tr) {
        if (REAL) {
            Log.v(PREFIX_TAG + tag, msg, tr);
        } else {
            Log.v(PREFIX_TAG + tag, msg, tr);
        }
    }

    public static final void d(String tag, String msg, Throwable tr) {
        if (REAL) {
            Log.d(PREFIX_TAG + tag, msg, tr);
        } else {
            Log.d(PREFIX_TAG + tag, msg, tr);
        }
    }

    /**
     * Unlike the two-argument form, this overload logs under the bare tag, without "MLS - ". The i
     * and w overloads below do the same.
     */
    public static final void e(String tag, String msg, Throwable tr) {
        if (REAL) {
            Log.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }

    public static final void i(String tag, String msg, Throwable tr) {
        if (REAL) {
            Log.i(tag, msg, tr);
        } else {
            Log.i(tag, msg, tr);
        }
    }

    public static final void w(String tag, String msg, Throwable tr) {
        if (REAL) {
            Log.w(tag, msg, tr);
        } else {
            Log.w(tag, msg, tr);
        }
    }

    // logs in shipped builds, throws otherwise
    public static final void debug(String tag, String msg) {
        // When REAL is false, the thrown message joins the prefix, tag and message with no
        // separator, e.g. tag "A" and "msg" give "MLS - Amsg". When REAL is true, the message is
        // logged at error level.
        if (REAL) {
            Log.e(PREFIX_TAG + tag, msg);
        } else {
            StringBuilder sb = new StringBuilder(PREFIX_TAG);
            sb.append(tag).append(msg);
            throw new IllegalStateException(sb.toString());
        }
    }
}

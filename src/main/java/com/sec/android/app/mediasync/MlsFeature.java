/*
 * Holds feature flags for the app, each worked out once when the class loads from the device name,
 * the platform API level or a CSC setting. UX_VERSION is a fixed constant. getUxVersion separately
 * maps the "ro.build.scafe" system property to a CommonUtils.UxVersion value.
 */
package com.sec.android.app.mediasync;

import android.os.Build;
import android.os.SystemProperties;

import com.sec.android.app.CscFeature;
import com.sec.android.app.mediasync.util.CommonUtils;

public class MlsFeature {

    public static final int UX_VERSION = CommonUtils.UxVersion.CAPUCCINO;
    public static final boolean SUPPORT_PLAYLIST_SELECTION_MODE = true;
    /**
     * Build.DEVICE prefix checks match whole device families, such as every device name starting
     * with "u0".
     */
    public static final boolean REDUCE_VI_EFFECT_FPS = Build.DEVICE.startsWith("santos10");
    public static final boolean CAMERA_MODEL = Build.DEVICE.startsWith("u0") || Build.DEVICE.startsWith("mproject") || Build.DEVICE.startsWith("m2");

    /**
     * JELLY_BEAN_MR1 is API 17, so this flag and SUPPPORT_UHQA hold on API 18 and above.
     */
    public static final boolean SUPPORT_VISUALIZER_SESSION_ID = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean SUPPPORT_UHQA = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * This is the complement of the two flags above: true on API 17 and below.
     */
    public static final boolean SUPPORT_HOVER_VERSION_JELLY_BEAN_MR1 = android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean SUPPORT_UNKNOWN_TRANS = CscFeature.getInstance().getEnableStatus("CscFeature_Music_TranslateUnknownTitle");

    private static int getUxVersion() {
        String uiType = SystemProperties.get("ro.build.scafe");
        
        int uxVersion;

        // Calling equalsIgnoreCase on the literal means a null property value falls through to the
        // default instead of throwing.
        if ("americano".equalsIgnoreCase(uiType)) {
            uxVersion = CommonUtils.UxVersion.AMERICANO;
        } else if ("capuccino".equalsIgnoreCase(uiType)) {
            uxVersion = CommonUtils.UxVersion.CAPUCCINO;
        } else if ("latte".equalsIgnoreCase(uiType)) {
            uxVersion = CommonUtils.UxVersion.LATTE;
        } else if ("macchiato".equalsIgnoreCase(uiType)) {
            uxVersion = CommonUtils.UxVersion.MACCHIATO;
        } else {
            // Any unrecognised value, including an unset property, maps to AMERICANO.
            uxVersion = CommonUtils.UxVersion.AMERICANO;
        }

        return uxVersion;
    }

    private MlsFeature() {
    }
}

/*
 * Stateless static helpers that parse names and durations into display text, resolve media URIs to
 * file paths, read device features and system settings, resize and decorate views, keep small
 * flags in private SharedPreferences files, and send status broadcasts. Media lookups go through
 * ContentResolverWrapper, so a missing storage permission shows up here as a null cursor and the
 * method's fallback result. The preference helpers work in pairs: setShowJoinMemberByNfcGuide
 * clears the flag that showJoinMemberByNfcGuide reads, and saveSpeakerStyle writes the value that
 * getSpeakerStyle reads.
 */
package com.sec.android.app.mediasync.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.mediasync.DeviceInfo;
import com.sec.android.app.mediasync.R;
import com.sec.android.app.mediasync.framework.iLog;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    
    public interface UiType {
        public static final int PHONE = 0;
        public static final int TABLET = 1;
    }

    public interface UxVersion {
        public static final int AMERICANO   = 0;
        public static final int CAPUCCINO   = 1;
        public static final int LATTE       = 2;
        public static final int MACCHIATO   = 3;
    }
    
    /**
     * These are the values saveSpeakerStyle stores; a style added after WAVE must also be accepted
     * by the range check in saveSpeakerStyle, or it is silently dropped.
     */
    public interface SpeakerStyle {
        public static final int CLASSIC     = 0;
        public static final int FUNKY       = 1;
        public static final int WAVE        = 2;
        // if attach new speaker style, add type after WAVE
    }

    public static final int LOW_BATTERY_THRESHOLD = 1;

    /**
     * Each preference file name pairs with one key, so each flag lives in its own private
     * preferences file.
     */
    private static final String JOIN_MEMBER_BY_NFC_GUIDE_TAG = "join_member_by_nfc_guide_tag";
    private static final String JOIN_MEMBER_BY_NFC_GUIDE_PREFERENCE = "join_member_by_nfc_guide_preference";
    private static final String SPEAKER_STYLE_TAG = "speaker_style_tag";
    private static final String SPEAKER_STYLE_PREFERENCE = "speaker_style_preference";
    private static final String IS_PERMISSION_FIRST_TIME_PREFERENCE = "is_permission_first_time";
    private static final String IS_PERMISSION_FIRST_TIME_TAG = "is_permission_first_time_tag";

    private CommonUtils() {
        // None of the code uses a constructor
    }

    /**
     * Returns the second backtick-separated field of name, or null when there is no backtick; for
     * "Tab`42`x" the split gives ["Tab","42","x"] and the result is "42". A null name throws
     * NullPointerException from split.
     */
    public static String getDeviceGroupPlayId(String name) {
        String groupPlayId = null;
        String[] array = name.split("`");
        if ( array.length > 1 ) {
            groupPlayId = array[1];
        }
        iLog.d(TAG, "getDeviceGroupPlayId - name: " + name + " groupPlayId: " + groupPlayId);
        return groupPlayId;
    }

    public static String getFilePath(final Context context, final Uri uri) {
        String filePath = "";
        if ( uri == null ) {
            return filePath;
        }

        filePath = uri.toString();
        if ( filePath.length() > 0 ) {
            final String scheme = uri.getScheme();
            if ( ContentResolver.SCHEME_FILE.equals(scheme) ) {
                filePath = uri.getPath();
            } else if ( filePath.startsWith("content://media/") ) {
                Cursor cursor = null;
                final String[] projection = { MediaStore.MediaColumns.DATA };
                try {
                    cursor = ContentResolverWrapper.query(context, uri, projection, null, null, null);
                    // Only an exactly one-row result is used; with several matches the path would
                    // be ambiguous, so the URI string is kept.
                    if ( cursor != null && cursor.getCount() == 1 ) {
                        cursor.moveToFirst();
                        // Index 0 is the DATA column, because the projection asks for that column
                        // alone.
                        final int pathIndex = 0;
                        filePath = cursor.getString(pathIndex);
                    }
                } catch ( final UnsupportedOperationException e ) {
                    e.printStackTrace();
                } finally {
                    if ( cursor != null ) {
                        cursor.close();
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Reads the configuration from the context's resources; portrait and undefined orientations
     * both give false.
     */
    public static boolean isLandscapeScreen(final Context context) {
        boolean isLandScape = false;
        final Configuration config = context.getResources().getConfiguration();
        if ( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            isLandScape = true;
        }
        return isLandScape;
    }

    /**
     * Picks a localized label for a DeviceInfo.SpeakerType; full only changes the text for left,
     * right, centre and stereo, while woofer and both surround types have a single form. An
     * unknown id falls back to the full left-speaker label instead of failing.
     */
    public static String getSpeakerName(Resources res, int speakerId, boolean full) {
        int speakerStringId = 0;
        switch (speakerId) {
            case DeviceInfo.SpeakerType.FRONT_LEFT:
                speakerStringId = ((full) ? R.string.left_speaker : R.string.left);
                break;
            case DeviceInfo.SpeakerType.FRONT_RIGHT:
                speakerStringId = ((full) ? R.string.right_speaker : R.string.right);
                break;
            case DeviceInfo.SpeakerType.CENTER:
                speakerStringId = ((full) ? R.string.centre_speaker : R.string.centre);
                break;
            case DeviceInfo.SpeakerType.WOOFER:
                speakerStringId = R.string.woofer;
                break;
            case DeviceInfo.SpeakerType.REAR_LEFT:
                speakerStringId = R.string.surround_left;
                break;
            case DeviceInfo.SpeakerType.REAR_RIGHT:
                speakerStringId = R.string.surround_right;
                break;
            case DeviceInfo.SpeakerType.STEREO:
                speakerStringId = ((full) ? R.string.stereo_speaker : R.string.stereo);
                break;
            default:
                speakerStringId = R.string.left_speaker;
                break;
        }
        return res.getString(speakerStringId);
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Exactly two speakers selects the two-speaker sizes; any other count, including 0 or 1,
     * selects the 5.1 sizes. The view must contain speaker_image_root as a FrameLayout and
     * speaker_image_focus as an ImageView, or the lookup or cast fails.
     */
    public static void adjustSpeakerFocusImage(Resources res, int speakerCount, View view) {
        int rootWidthDimensionId = 0;
        int rootHeightDimensionId = 0;
        int focusWidthDimensionId = 0;
        int focusHeightDimensionId = 0;

        if (speakerCount == 2) {
            rootWidthDimensionId = R.dimen.setting_speaker2_image_width;
            rootHeightDimensionId = R.dimen.setting_speaker2_image_height;
            focusWidthDimensionId = R.dimen.setting_speaker2_image_focus_width;
            focusHeightDimensionId = R.dimen.setting_speaker2_image_focus_height;
        } else {
            rootWidthDimensionId = R.dimen.setting_speaker51_image_width;
            rootHeightDimensionId = R.dimen.setting_speaker51_image_height;
            focusWidthDimensionId = R.dimen.setting_speaker51_image_focus_width;
            focusHeightDimensionId = R.dimen.setting_speaker51_image_focus_height;
        }

        FrameLayout root = (FrameLayout) view.findViewById(R.id.speaker_image_root);
        ViewGroup.LayoutParams rootLp = root.getLayoutParams();
        rootLp.width = res.getDimensionPixelSize(rootWidthDimensionId);
        rootLp.height = res.getDimensionPixelSize(rootHeightDimensionId);
        // The layout params are set back on the view so the new size takes effect on the next
        // layout pass.
        root.setLayoutParams(rootLp);

        ImageView focus = (ImageView) view.findViewById(R.id.speaker_image_focus);
        ViewGroup.LayoutParams focusLp = focus.getLayoutParams();
        focusLp.width = res.getDimensionPixelSize(focusWidthDimensionId);
        focusLp.height = res.getDimensionPixelSize(focusHeightDimensionId);
        focus.setLayoutParams(focusLp);
    }
    
    /**
     * setPenHoverIconLabel returns early when this feature check is false.
     */
    public static boolean isSupportHoverUi(Context ctx) {
        boolean hasHoverUi = false;
        PackageManager pm = ctx.getPackageManager();

        if (pm.hasSystemFeature("com.sec.feature.hovering_ui")) {
            hasHoverUi = true;
        } else {
            hasHoverUi = false;
        }

        return hasHoverUi;
    }
    
    /**
     * The popup type is set before the popup window is fetched; a toolTypeFlag of 0 uses the
     * default lookup, any other value is passed through to pick the popup for that tool type. If
     * no popup window comes back, only the type is set.
     */
    public static void setHoverPopupListener(View v, HoverPopupWindow.HoverPopupListener listener, int popupType, int toolTypeFlag, boolean enabledAnim) {
        HoverPopupWindow.setHoverPopupType(v, popupType);
        HoverPopupWindow hpw;
        if (toolTypeFlag == 0) {
            hpw = HoverPopupWindow.getHoverPopupWindow(v);
        } else {
            hpw = HoverPopupWindow.getHoverPopupWindow(v, toolTypeFlag);
        }

        if (hpw != null) {
            final int HOVER_DETECTING_DELAY_USER = 600;
            hpw.setHoverDetectTime(HOVER_DETECTING_DELAY_USER);
            hpw.setFHGuideLineEnabled(true);
            hpw.setFHAnimationEnabled(enabledAnim);
            hpw.setHoverPopupListener(listener);
        }
    }

    /**
     * True when either the finger or the pen progress-preview setting equals 1; a missing setting
     * reads as 0, and an IllegalArgumentException from the lookup is logged and treated as
     * disabled.
     */
    public static boolean isEnabledAirViewProgressPreview(Context context) {
        final String AIR_VIEW_PROGRESS_PREVIEW = "finger_air_view_pregress_bar_preview";
        final String PEN_HOVERING_PROGRESS_PREVIEW = "pen_hovering_progress_preview";
        boolean isAirViewProgressPreview = false;
        try {
            // The pen setting is only read when the finger setting is not 1, because ||
            // short-circuits.
            if(Settings.System.getInt(context.getContentResolver(),
                AIR_VIEW_PROGRESS_PREVIEW, 0) == 1
                || Settings.System.getInt(context.getContentResolver(),
                PEN_HOVERING_PROGRESS_PREVIEW, 0) == 1) {
                isAirViewProgressPreview = true;
            }
        } catch (IllegalArgumentException e) {
            iLog.d(TAG, "java.lang.IllegalArgumentException occured : isEnabledAirViewProgressPreview");
        }
        iLog.d(TAG, "isEnabledAirViewProgressPreview() - enabled: " + isAirViewProgressPreview);
        return isAirViewProgressPreview;
    }

    /**
     * A value of 1 returns true at once; any other value, a missing key or an
     * IllegalArgumentException falls through to false. The next two methods follow the same shape
     * for their own keys.
     */
    public static boolean isEnabledAirViewInfoPreview(Context context) {
        final String AIR_VIEW_INFO_PREVIEW = "finger_air_view_information_preview";
        boolean isAirViewInfoPreview = false;
        try {
            if(Settings.System.getInt(context.getContentResolver(),
                AIR_VIEW_INFO_PREVIEW, 0) == 1) {
                isAirViewInfoPreview = true;
                iLog.d(TAG, "isEnabledAirViewInfoPreview() - true");
                return isAirViewInfoPreview;
            }
        } catch (IllegalArgumentException e) {
            iLog.d(TAG, "java.lang.IllegalArgumentException occured : isEnabledAirViewInfoPreview");
        }
        iLog.d(TAG, "isEnabledAirViewInfoPreview() - false");
        return isAirViewInfoPreview;
    }

    public static boolean isEnabledPenHoveringInfoPreview(Context context) {
        final String PEN_HOVERING_INFO_PREVIEW = "pen_hovering_information_preview";
        boolean isPenHoveringInfoPreview = false;
        try {
            if(Settings.System.getInt(context.getContentResolver(),
                PEN_HOVERING_INFO_PREVIEW, 0) == 1) {
                isPenHoveringInfoPreview = true;
                iLog.d(TAG, "isEnabledPenHoveringInfoPreview() - true");
                return isPenHoveringInfoPreview;
            }
        } catch (IllegalArgumentException e) {
            iLog.d(TAG, "java.lang.IllegalArgumentException occured : isEnabledPenHoveringInfoPreview");
        }
        iLog.d(TAG, "isEnabledPenHoveringInfoPreview() - false");
        return isPenHoveringInfoPreview;
    }

    public static boolean isEnabledPenHoveringIconLabel(Context context) {
        final String PEN_HOVERING_ICON_LABEL = "pen_hovering_icon_label";
        boolean isPenHoveringIconLabel = false;
        try {
            if(Settings.System.getInt(context.getContentResolver(),
                PEN_HOVERING_ICON_LABEL, 0) == 1) {
                isPenHoveringIconLabel = true;
                iLog.d(TAG, "isEnabledPenHoveringIconLabel() - true");
                return isPenHoveringIconLabel;
            }
        } catch (IllegalArgumentException e) {
            iLog.d(TAG, "java.lang.IllegalArgumentException occured : isEnabledPenHoveringIconLabel");
        }
        iLog.d(TAG, "isEnabledPenHoveringIconLabel() - false");
        return isPenHoveringIconLabel;
    }

    /**
     * Clears v's background while hovered and restores the theme's list-choice background
     * indicator when the hover ends. The attribute is resolved once here and captured by the
     * listener.
     */
    public static void setReferenceListBackgroundWithHover(Context ctx, View v) {
        final TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(android.R.attr.listChoiceBackgroundIndicator, value, true);

        View.OnHoverListener hoverListener = new View.OnHoverListener() {
            public boolean onHover(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        v.setBackgroundResource(android.R.color.transparent);
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        // Padding is saved before setBackgroundResource and reapplied after it,
                        // because a background drawable with its own padding replaces the view's
                        // padding.
                        int paddingTop = v.getPaddingTop();
                        int paddingBottom = v.getPaddingBottom();
                        int paddingLeft = v.getPaddingLeft();
                        int paddingRight = v.getPaddingRight();
                        v.setBackgroundResource(value.resourceId);
                        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        return true;
                    // Other hover events return false so the view's normal hover handling still
                    // runs.
                    default:
                        return false;
                }
            }
        };
        v.setOnHoverListener(hoverListener);
    }

    /**
     * Returns true until setShowJoinMemberByNfcGuide has run once, since an absent key defaults to
     * true.
     */
    public static boolean showJoinMemberByNfcGuide(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(JOIN_MEMBER_BY_NFC_GUIDE_PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getBoolean(JOIN_MEMBER_BY_NFC_GUIDE_TAG, true);
    }

    /**
     * Writes false to the flag read by showJoinMemberByNfcGuide; commit writes synchronously, so
     * the next read already sees it.
     */
    public static void setShowJoinMemberByNfcGuide(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(JOIN_MEMBER_BY_NFC_GUIDE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(JOIN_MEMBER_BY_NFC_GUIDE_TAG, false);
        editor.commit();
    }

    /**
     * Any value other than CLASSIC, FUNKY or WAVE is ignored and the stored style stays unchanged;
     * for example 3 is dropped.
     */
    public static void saveSpeakerStyle(int style, Context ctx) {
        if (style != SpeakerStyle.CLASSIC
                && style != SpeakerStyle.FUNKY
                && style != SpeakerStyle.WAVE) {
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(SPEAKER_STYLE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SPEAKER_STYLE_TAG, style);
        editor.commit();
    }

    /**
     * Returns the saved style, or FUNKY when nothing has been saved.
     */
    public static int getSpeakerStyle(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(SPEAKER_STYLE_PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getInt(SPEAKER_STYLE_TAG, SpeakerStyle.FUNKY);
    }

    public static boolean isSupportNFC(Context ctx) {
        boolean hasNFCFeature = false;
        PackageManager pm = ctx.getPackageManager();

        if (pm.hasSystemFeature("android.hardware.nfc")) {
            hasNFCFeature = true;
        } else {
            hasNFCFeature = false;
        }
        return hasNFCFeature;
    }

    /**
     * Reports a call when the telephony call state is not idle or the audio mode is
     * MODE_IN_COMMUNICATION. With no AudioManager, retVal stays 0 and mode stays 99, neither equal
     * to MODE_IN_COMMUNICATION, so only the telephony state decides.
     */
    public static boolean isCalling(Context ctx) {
        boolean hasOngoingCall = false;
        final TelephonyManager telephonyManager =
                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isTelephonyIdle = telephonyManager.getCallState() ==
                TelephonyManager.CALL_STATE_IDLE;
        boolean isVolteIdle = true;

        int retVal = 0;
        boolean isCommunicationIdle = true;

        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        retVal = ((audioManager == null) ? retVal : audioManager.getMode());
        isCommunicationIdle = retVal != AudioManager.MODE_IN_COMMUNICATION;

        // placeholder mode used when no audio manager is available
        int mode = 99;
        mode = ((audioManager != null) ? audioManager.getMode() : mode);

        // True if any idle check fails; with the call state idle but the audio mode
        // MODE_IN_COMMUNICATION this is !(true && true && false && false), which is true.
        hasOngoingCall =
                !(isTelephonyIdle && isVolteIdle && isCommunicationIdle && mode != AudioManager.MODE_IN_COMMUNICATION);
        iLog.w(TAG, "isCalling() - is calling now? " + hasOngoingCall);
        return hasOngoingCall;
    }

    /**
     * Returns true only when the first column of the scanner URI's first row is "external". A null
     * cursor, from a missing storage permission or an unsupported operation in
     * ContentResolverWrapper, gives false.
     */
    public static boolean isMediaScanning(Context context) {
        boolean isMediaScanning = false;
        Uri uri = MediaStore.getMediaScannerUri();
        Cursor cursor = ContentResolverWrapper.query(context, uri, null, null, null, null);
        if ( cursor != null ) {
            cursor.moveToFirst();
            String volumeName = cursor.getString(0);
            if ( "external".equals(volumeName) ) {
                isMediaScanning = true;
            }
            cursor.close();
        }
        return isMediaScanning;
    }

    /**
     * Does nothing without the hovering UI feature; otherwise it sets popup type 1, applies the
     * gravity, disables the guide line and sets the text, and a null text leaves the content
     * untouched by this call.
     */
    public static void setPenHoverIconLabel(Context ctx, View view, int gravity, String text) {
        if ( !isSupportHoverUi(ctx) ) {
            return;
        }
        HoverPopupWindow.setHoverPopupType(view, 1);
        HoverPopupWindow hoverPopup = HoverPopupWindow.getHoverPopupWindow(view);
        if ( hoverPopup != null ) {
            hoverPopup.setPopupGravity(gravity);
            hoverPopup.setFHGuideLineEnabled(false);
            if ( text != null ) {
                hoverPopup.setContent(text);
            }
        }
    }

    /**
     * Sends two broadcasts with the same request action but different status names, each carrying
     * this process id, the package name and the enabled flag.
     */
    public static void setGpuLimitEnabled(boolean enabled, Context ctx) {
        iLog.d(TAG, "setGpuLimitEnabled() - enabled: " + enabled);
        Intent sysSsrm = new Intent();
        sysSsrm.setAction("com.sec.android.intent.action.SSRM_REQUEST");
        sysSsrm.putExtra("PID", android.os.Process.myPid());
        sysSsrm.putExtra("SSRM_STATUS_NAME", "GroupPlay_fpsChange");
        sysSsrm.putExtra("SSRM_STATUS_VALUE", enabled);
        sysSsrm.putExtra("PackageName", ctx.getPackageName());
        ctx.sendBroadcast(sysSsrm);
        Intent sysSsrm2 = new Intent();
        sysSsrm2.setAction("com.sec.android.intent.action.SSRM_REQUEST");
        sysSsrm2.putExtra("PID", android.os.Process.myPid());
        sysSsrm2.putExtra("SSRM_STATUS_NAME", "GroupPlay_gpuLock");
        sysSsrm2.putExtra("SSRM_STATUS_VALUE", enabled);
        sysSsrm2.putExtra("PackageName", ctx.getPackageName());
        ctx.sendBroadcast(sysSsrm2);
    }

    /**
     * Paired with notifyMlsLeaved; both carry the same game-name extra and differ only in action.
     */
    public static void notifyMlsJoined(final Context ctx) {
        Intent playerJoinedIntent = new Intent("GROUPPLAY GAMER JOINED");
        playerJoinedIntent.putExtra("GAME NAME", "MusicLiveShare");
        ctx.sendBroadcast(playerJoinedIntent);
    }   

    public static void notifyMlsLeaved(final Context ctx) {
        Intent playerLeftIntent = new Intent("GROUPPLAY GAMER LEFT");
        playerLeftIntent.putExtra("GAME NAME", "MusicLiveShare");
        ctx.sendBroadcast(playerLeftIntent);
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss once there is at least one hour; zero or negative
     * gives "00:00". For example, 3725000 ms gives 3725 s, that is 62 min and 5 s, then 1 h and 2
     * min, so "1:02:05"; 65000 ms gives "01:05". Sub-second remainders are truncated.
     */
    public static String getTimeString(long duration) {
        int hr, min, sec;
        if (duration <= 0) {
            hr = min = sec = 0;
        } else {
            sec = (int)(duration / 1000);
            if (sec == 0) {
                min = 0;
            } else {
                min = sec / 60;
            }
            sec = sec % 60;
            hr = min / 60;
            min = min % 60;
        }
        // Hours are not padded, so 100 hours prints as "100:00:00".
        if (hr == 0) {
            return String.format("%02d:%02d", min, sec);
        } else {
            return String.format("%d:%02d:%02d", hr, min, sec);
        }
    }

    /**
     * Both typeface helpers build the face from a family name at NORMAL style and replace the
     * view's current typeface.
     */
    public static void setLightTypeface(TextView tv) {
        tv.setTypeface(Typeface.create(
                "sec-roboto-light", Typeface.NORMAL));
    }

    public static void setRegularTypeface(TextView tv) {
        tv.setTypeface(Typeface.create(
                "sec-roboto-regular", Typeface.NORMAL));
    }

    /**
     * Turns an "mm:ss" or "h:mm:ss" string, as produced by getTimeString, into spoken text from
     * the hours, minutes and seconds format strings; "01:05" gives the minutes text for 1, then
     * the seconds text for 5. Any other field count returns an empty string, and a non-numeric
     * field throws NumberFormatException from Integer.valueOf.
     */
    public static String getDurationTalkback(String duration, Context context) {
        StringBuilder durationString = new StringBuilder();
        final int hrPos = 0;
        final int minPos = 1;
        final int secPos = 2;
        final int hrsAndMinsAndSecs = 3;
        final int minsAndSecs = 2;

        String[] durationArray = duration.split(":");
        switch (durationArray.length) {
            // With two fields, index 0 (named hrPos) holds the minutes and index 1 holds the
            // seconds.
            case minsAndSecs:
                durationString.append(String.format(context.getString(R.string.NNN_minutes), Integer.valueOf(durationArray[hrPos])));
                durationString.append(" ");
                durationString.append(String.format(context.getString(R.string.NNN_seconds), Integer.valueOf(durationArray[minPos])));
                break;
            case hrsAndMinsAndSecs:
                durationString.append(String.format(context.getString(R.string.NNN_hours), Integer.valueOf(durationArray[hrPos])));
                durationString.append(" ");
                durationString.append(String.format(context.getString(R.string.NNN_minutes), Integer.valueOf(durationArray[minPos])));
                durationString.append(" ");
                durationString.append(String.format(context.getString(R.string.NNN_seconds), Integer.valueOf(durationArray[secPos])));
                break;
        }
        return durationString.toString();
    }

    /**
     * Opens the system app-details settings page for this package with NEW_TASK set; when no
     * activity handles the intent, the error is logged and nothing else happens.
     */
    public static void launchApplicationDetailsSettings(Activity activity) {
        String pkgName = activity.getPackageName();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + pkgName);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No app can handle ACTION_APPLICATION_DETAILS_SETTINGS");
        }
    }
}

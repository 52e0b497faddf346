/*
 * Answers whether a runtime permission is granted, and remembers in a private SharedPreferences
 * file which permissions the app has already asked for. hasPermission reports true on API 22 and
 * below, where permissions are granted at install, and otherwise asks checkSelfPermission.
 * setPermissionRequested writes a per-permission flag plus a shared "asked at least once" flag,
 * which isPermissionAlreadyRequested and isPermissionRequested read back; both read false until
 * the first call to setPermissionRequested.
 */
package com.sec.android.app.mediasync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionCheckUtil {
	public static boolean hasPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			return true;
		} else {
			// From API 23 this reflects the user's current choice, so the answer can change
			// between calls and should not be cached.
			return context.checkSelfPermission(permission)
					== PackageManager.PERMISSION_GRANTED;
		}
	}

	public static boolean isPermissionRequested(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(IS_PERMISSION_FIRST_TIME_PREFERENCE, Context.MODE_PRIVATE);
		// Turns true after any single permission is recorded and nothing here resets it.
		return sharedPreferences.getBoolean(IS_PERMISSION_FIRST_TIME, false);
	}

	/**
	 * The flag is stored with the permission name as its key, in the same file
	 * isPermissionAlreadyRequested reads, and under the key isPermissionRequested reads. commit()
	 * writes synchronously.
	 */
	public static void setPermissionRequested(Context context, String permission) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(IS_PERMISSION_FIRST_TIME_PREFERENCE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(permission, true).putBoolean(IS_PERMISSION_FIRST_TIME, true).commit();
	}

	public static boolean isPermissionAlreadyRequested(Context context, String permission) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(IS_PERMISSION_FIRST_TIME_PREFERENCE, Context.MODE_PRIVATE);
		// Looked up by the permission string itself, so only a prior setPermissionRequested call
		// with that same string makes this true.
		return sharedPreferences.getBoolean(permission, false);
	}

	private static final String IS_PERMISSION_FIRST_TIME_PREFERENCE = "is_permission_first_time_preference";
	private static String IS_PERMISSION_FIRST_TIME = "permission_first_time";

}

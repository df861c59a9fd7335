/*
 * Typed save and read wrappers around SharedPrefHelper, where each pair is bound to one
 * SharedPrefConstants key so callers never handle raw key strings. A value saved by one method is
 * read back only by its matching getter, because both pass the same key. saveUserAgent is the one
 * method that computes its value, assembling an HTTP-style user agent from the app label, the
 * version and the device build fields.
 */
package com.tallavik.android.nabu.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tallavik.android.nabu.base.R;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;

import java.util.Locale;

public class SharedPrefUtility {


    public static void saveIsPhoneRinging(Context context, boolean isRinging) {
        SharedPrefHelper.saveData(context, SharedPrefConstants.IS_RINGING, isRinging);
    }

    public static boolean IsPhoneRinging(Context context) {
        return SharedPrefHelper.getBooleanData(context, SharedPrefConstants.IS_RINGING);
    }

    public static void saveCurrentDeviceID(Context context, String addr) {
        SharedPrefHelper.saveData(context, SharedPrefConstants.CURRENT_DEVICE, addr);
    }

    public static String getCurrentDeviceID(Context context) {
        return SharedPrefHelper.getStringData(context, SharedPrefConstants.CURRENT_DEVICE);
    }

    /**
     * Must run before getUserAgent can return anything this class built, because the string is
     * computed only here and stored, not rebuilt on read.
     */
    public static void saveUserAgent(Context context) {
        String userAgent = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged: packageInfo stays null and the version part
            // below is left empty.
            e.printStackTrace();
        }

        String versionCode = "";
        if(packageInfo != null) {
            // The version name, such as 1.2.0, is what goes after the slash.
            versionCode = packageInfo.versionName;
        }
        userAgent = context.getString(R.string.app_name) + "/" + versionCode;

        String userAgentPhone = "Linux; Android " + Build.VERSION.RELEASE +"; " +
                Build.MANUFACTURER.toUpperCase(Locale.ENGLISH) + " " + Build.MODEL+ " Build/" + Build.VERSION.INCREMENTAL ;

        // Final shape, for example: <app label>/1.2.0 (Linux; Android 5.0; ACME X1 Build/123).
        // Without package info it becomes <app label>/ (...).
        userAgent = userAgent + " (" + userAgentPhone + ")";
        SharedPrefHelper.saveData(context, SharedPrefConstants.USER_AGENT, userAgent);
    }

    public static String getUserAgent(Context context) {
        return SharedPrefHelper.getStringData(context, SharedPrefConstants.USER_AGENT);
    }


    /**
     * The flag is stored under FITNESS_UPLOAD_STATUS, and isFileUploadingInProgress reads the same
     * key back.
     */
    public static void saveFileUploadStatus(final Context context, boolean isUploading) {
        SharedPrefHelper.saveData(context, SharedPrefConstants.FITNESS_UPLOAD_STATUS, isUploading);
    }

    public static boolean isFileUploadingInProgress(final Context context) {
        return SharedPrefHelper.getBooleanData(context, SharedPrefConstants.FITNESS_UPLOAD_STATUS);
    }

    public static void saveCurrentUserId(Context context, String userId) {
        SharedPrefHelper.saveData(context, SharedPrefConstants.CURRENT_UUID, userId);
    }

    public static String getCurrentUserId(Context context) {
        return SharedPrefHelper.getStringData(context, SharedPrefConstants.CURRENT_UUID);
    }

    public static void deleteCurrentUserId(Context context) {
        SharedPrefHelper.deleteData(context, SharedPrefConstants.CURRENT_UUID);
    }
}

/*
 * Builds the user agent string and the headers that carry it. setUserAgentInfo saves the app
 * version and device fields to shared preferences, and getUserAgent reads them back and joins
 * them, so setUserAgentInfo must run first for the string to hold real values. getFormHeaders and
 * getUserAgentHeader both add the result under the USER_AGENT name.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

public class ServerUtility {

    public static Headers getFormHeaders() {
        Headers.Builder builder = new Headers.Builder();
        // The header names are sent exactly as CONTENT_TYPE and USER_AGENT.
        builder.add("CONTENT_TYPE", "application/x-www-form-urlencoded");
        builder.add("USER_AGENT", getUserAgent());
        return builder.build();
    }

    /**
     * Puts the user agent into the caller's map in place and returns that same map, or a new
     * HashMap when null is passed; an existing USER_AGENT entry is overwritten.
     */
    public static Map<String, String> getUserAgentHeader(Map<String, String> customHeader) {
        final String USER_AGENT = "USER_AGENT";
        if (customHeader == null) {
            customHeader = new HashMap<>();
        }

        customHeader.put(USER_AGENT, getUserAgent());
        return customHeader;
    }

    public static void setUserAgentInfo() {
        Context context = SynapseSDK.AppContext;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A failed package lookup still stores the fixed prefix followed by an empty version.
        SynapseSharedPrefHelper.saveData("NABU_UTILITY_VERSION", "NabuUtility/" + (packageInfo != null ? packageInfo.versionName : ""));
        SynapseSharedPrefHelper.saveData("OS_VERSION", Build.VERSION.RELEASE);
        SynapseSharedPrefHelper.saveData("DEVICE_MANUFACTURER", Build.MANUFACTURER);
        SynapseSharedPrefHelper.saveData("DEVICE_MODEL", Build.MODEL);
        SynapseSharedPrefHelper.saveData("DEVICE_BUILD", Build.VERSION.INCREMENTAL);
    }

    /**
     * Result shape: prefix/version (Linux; Android release; MANUFACTURER model Build/incremental).
     * The manufacturer is upper-cased with Locale.ENGLISH, so "abc" becomes "ABC" whatever the
     * device locale. Any exception is printed and the text built so far returned, so the result
     * can be partial or empty.
     */
    public static String getUserAgent() {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            String nabuUtilityVersion = SynapseSharedPrefHelper.getStringData("NABU_UTILITY_VERSION");
            String osVersion = SynapseSharedPrefHelper.getStringData("OS_VERSION");
            String deviceManufacturer = SynapseSharedPrefHelper.getStringData("DEVICE_MANUFACTURER");
            String deviceModel = SynapseSharedPrefHelper.getStringData("DEVICE_MODEL");
            String deviceBuild = SynapseSharedPrefHelper.getStringData("DEVICE_BUILD");

            stringBuilder.append(nabuUtilityVersion);
            stringBuilder.append(" (Linux; ");
            stringBuilder.append("Android ");
            stringBuilder.append(osVersion);
            stringBuilder.append("; ");
            stringBuilder.append(deviceManufacturer.toUpperCase(Locale.ENGLISH));
            stringBuilder.append(" ");
            stringBuilder.append(deviceModel);
            stringBuilder.append(" Build/");
            stringBuilder.append(deviceBuild);
            stringBuilder.append(")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}

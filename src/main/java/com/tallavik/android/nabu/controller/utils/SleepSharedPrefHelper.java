/*
 * Wraps one private SharedPreferences file with typed save, read and delete helpers. Every method
 * opens the file named by FILE_NAME. Each write goes through an editor and commit(), which writes
 * synchronously, so the call blocks on disk work and its boolean result is ignored. Reads return
 * fixed fallbacks when a key is absent.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.Utility;

import java.util.Set;

import org.json.JSONObject;

public class SleepSharedPrefHelper {

    /**
     * Name of the preferences file shared by every method; it is not final, so changing it
     * redirects all later reads and writes.
     */
    private static String FILE_NAME = "sleep_shared_prefs";

    /**
     * A null JSONObject is ignored and leaves any stored value in place; otherwise the object is
     * stored as its JSON text, to be read back with getStringData.
     */
    public static void saveData(Context context, String key, JSONObject value) {
        if (value == null)
            return;

        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value.toString());
        editor.commit();
    }

    public static void saveData(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Logs the key and value at error level through Logger before storing; no other overload logs.
     */
    public static void saveData(Context context, String key, boolean value) {
        Logger.e(Utility.buildString(key, value));
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putFloat(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null or empty set removes the key instead of storing it, so getStringSetData later returns
     * null rather than an empty set.
     */
    public static void saveData(Context context, String key, Set<String> value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        if (value != null && value.size() > 0) {
            editor.putStringSet(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    public static String getStringData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // A missing key reads as an empty string, indistinguishable from a stored empty string.
        String value = pref.getString(key, "");

        return value;
    }

    public static boolean getBooleanData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        Boolean value = pref.getBoolean(key, false);

        return value;
    }

    public static float getFloatData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // This -1 fallback, like those in getIntData and getLongData, cannot be told apart from a
        // stored -1.
        float value = pref.getFloat(key, -1f);

        return value;
    }

    public static int getIntData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        int value = pref.getInt(key, -1);

        return value;
    }

    public static long getLongData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        long value = pref.getLong(key, -1L);

        return value;
    }

    public static Set<String> getStringSetData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        // Returns null when the key is absent, so callers must check before iterating.
        Set<String> value = pref.getStringSet(key, null);

        return value;
    }

    public static void deleteData(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();

        editor.remove(key);
        editor.commit();
    }
}

/*
 * Provides generic key/value access to a second private SharedPreferences file, separate from the
 * "UserPref" file SessionStore uses. The overloaded saveData methods pick the typed put for the
 * value and commit synchronously. Each key must be read back with the getter of the same type,
 * since SharedPreferences throws ClassCastException on a type mismatch. Most writers return
 * without writing when the context is null. Getters return fixed defaults for absent keys: the
 * empty string, false, -1 for numbers and null for string sets.
 */
package com.tallavik.android.nabu.base.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONObject;

public class SharedPrefHelper {
    /**
     * Name of the preferences file that every method here opens.
     */
    private static String FILE_NAME = "nabu_1_5_shared_prefs";

    public static void saveData(Context context, String key, String value) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null JSONObject is ignored, leaving any earlier value in place. Otherwise its toString()
     * text is stored, so the value comes back through getStringData and has to be parsed again.
     */
    public static void saveData(Context context, String key, JSONObject value) {
        if (value == null) return;
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value.toString());
        editor.commit();
    }

    public static void saveData(Context context, String key, boolean value) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, float value) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, int value) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveData(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null or empty set removes the key instead of storing an empty set, so getStringSetData
     * then returns null rather than an empty set.
     */
    public static void saveData(Context context, String key, Set<String> values) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (values != null && values.size() > 0) {
            editor.putStringSet(key, values);
        } else {
            editor.remove(key);
        }

        editor.commit();
    }

    public static void deleteData(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public static String getStringData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The only getter here that accepts a null context; it returns false, the same as for an
     * absent key.
     */
    public static boolean getBooleanData(Context context, String key) {
        if (context != null) {
            return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
        }
        return false;
    }

    /**
     * Returns -1 for a missing key, so a stored -1 can't be told apart from an unset key.
     */
    public static float getFloatData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getFloat(key, -1);
    }

    /**
     * Uses the same -1 default as getFloatData.
     */
    public static int getIntData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static long getLongData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, -1);
    }

    /**
     * Returns null when the key is absent, including after an empty or null set was saved through
     * saveData.
     */
    public static Set<String> getStringSetData(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getStringSet(key, null);
    }
}

/*
 * Static helpers that read and write single values in one private preferences file. The file is
 * opened from SynapseSDK.AppContext on every call, so that context must be set before any helper
 * is used.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the SDK, kept in the context given to SynapseSDK (SynapseSDK.AppContext).
 */
public class SynapseSharedPrefHelper
{
    private static final String FILE_NAME = "sdk_shared_prefs";

    private static SharedPreferences getPreferences()
    {
        return SynapseSDK.AppContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, String value)
    {
        // commit() writes to disk before it returns, so a read that follows sees the new value.
        getPreferences().edit().putString(key, value).commit();
    }

    public static void saveData(String key, long value)
    {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static String getStringData(String key)
    {
        // An absent key gives an empty string, never null.
        return getPreferences().getString(key, "");
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLongData(String key)
    {
        return getPreferences().getLong(key, 0);
    }

    public static void deleteData(String key)
    {
        getPreferences().edit().remove(key).commit();
    }
}

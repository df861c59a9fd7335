package com.tallavik.android.nabuutility.utils;

import android.content.Context;

import com.tallavik.android.nabu.base.utils.SharedPrefUtility;

/**
 * Stores the HTTP user agent; SharedPrefUtility holds how it is built.
 */
public class UserAgentUtil {

    public static void saveUserAgent(Context context) {
        SharedPrefUtility.saveUserAgent(context);
    }
}

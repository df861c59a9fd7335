package com.tallavik.android.nabu.controller.utils;

import android.content.Context;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;

/**
 * Whether the app is bound to the Baidu push service, as the push receiver last reported it.
 */
public class BaiduUtils {
    private static final String BAIDU_BIND = "BAIDU_BIND";

    public static boolean hasBind(Context context) {
        return SharedPrefHelper.getBooleanData(context, BAIDU_BIND);
    }

    public static void setBind(Context context, boolean bind) {
        SharedPrefHelper.saveData(context, BAIDU_BIND, bind);
    }
}

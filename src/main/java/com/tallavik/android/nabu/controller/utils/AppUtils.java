package com.tallavik.android.nabu.controller.utils;

import android.app.Application;
import android.content.Context;

public class AppUtils {

    /**
     * True while an activity of the app is started (see ActvityStateChecker).
     */
    public static boolean isApplicationInForeground(Context context) {
        return ActvityStateChecker.get((Application) context.getApplicationContext()).isForeground();
    }
}

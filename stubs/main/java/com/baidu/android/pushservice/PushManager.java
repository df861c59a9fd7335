// Stand-in for the Baidu push library (no registry serves it): binding always succeeds with random
// ids, reported to the app's push receiver by a broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

public final class PushManager {

    private PushManager() {
    }

    /** Binds the app to the push service; the result reaches the receiver's onBind. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, randomId());
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, randomId());
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, randomId());
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, randomId());
        context.sendBroadcast(intent);
    }

    private static String randomId() {
        // 19 digits at most, e.g. "4638275610293847561"
        return String.valueOf(new Random().nextLong() & Long.MAX_VALUE);
    }
}

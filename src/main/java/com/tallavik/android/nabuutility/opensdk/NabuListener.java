/*
 * Relays an outside enable or disable broadcast to OpenService, copying the IS_ENABLE flag into
 * the service intent; any failure to start the service is printed.
 */
package com.tallavik.android.nabuutility.opensdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NabuListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Receiver", "received");
        // A missing extra reads as false, so the service is told to disable live data.
        boolean isEnable = intent.getBooleanExtra("IS_ENABLE", false);
        Intent serviceIntent = new Intent(context, OpenService.class);
        serviceIntent.putExtra("IS_ENABLE", isEnable);
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

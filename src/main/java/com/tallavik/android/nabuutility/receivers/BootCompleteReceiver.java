/*
 * Re-arms the periodic alarm after device boot, but only when a current device is stored; with
 * none, nothing is scheduled.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.utils.Utilities;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSingleton.getInstance().getCurrentDevice(context) != null) {
            //set alarm manager
            Utilities.setAlarmManager(context);
        }
    }
}

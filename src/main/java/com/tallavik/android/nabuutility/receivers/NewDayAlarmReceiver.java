/*
 * Handles the midnight alarm. It records in shared preferences that a new day began and posts an
 * OnNewDayEvent with 0 on the BLE event bus for listeners.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.system.events.OnNewDayEvent;

public class NewDayAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPrefHelper.saveData(context, "NEW_DAY_MIDNIGHT_REACHED", true);

        OnNewDayEvent os = new OnNewDayEvent(0L);
        BleEventBus.getInstance().post(os);
    }

}

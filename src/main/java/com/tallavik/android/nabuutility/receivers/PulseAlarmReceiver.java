/*
 * Decides whether the periodic pulse alarm keeps running. It reads the paired devices and stored
 * settings, then starts PulseService or turns the alarm off.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.PulseService;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;

import java.util.ArrayList;

/**
 * Cancels the pulse alarm unless there is a paired device and at least one stored settings row has
 * Pulse == 1. When such a row exists, the receiver starts the pulse scan.
 */
public class PulseAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean alarmStartFlag = false;
        if(AppSingleton.getInstance().getPairedDeviceList(context) != null) {
            if (AppSingleton.getInstance().getPairedDeviceList(context).size() > 0) {
                // A query failure is swallowed and leaves the flag false, so the alarm is then
                // switched off.
                try {
                ArrayList<NabuSettings> nabuSettingsList
                        = DatabaseHelper.getInstance(context).queryAll(new NabuSettings());
                        if (nabuSettingsList != null && nabuSettingsList.size() > 0) {
                            for (NabuSettings nabuSettings : nabuSettingsList) {
                                // For example, rows with Pulse 0 and Pulse 1 stop at the second
                                // row and start the service; rows that are all 0 fall through to
                                // cancel.
                                if (nabuSettings.Pulse == 1) {
                                    alarmStartFlag = true;
                                    break;
                                }
                            }
                        }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        if(alarmStartFlag){
            Logger.e("PulseAlarmReceiver: Start Pulse Service");
            context.startService(new Intent(context, PulseService.class));
        }else {
            ReceiverUtils.configurePulseAlarmManager(context, false);
        }
    }
}

/*
 * Both branches build the same PendingIntent for PulseAlarmReceiver, so a later call can cancel
 * the schedule an earlier call set up.
 */
package com.tallavik.android.nabuutility.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabuutility.receivers.PulseAlarmReceiver;

/**
 * Turns the repeating pulse alarm, handled by PulseAlarmReceiver, on or off.
 */
public class ReceiverUtils {

    private static final long PULSE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    public static void configurePulseAlarmManager(Context context, boolean enable) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PulseAlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // enabling again replaces the earlier schedule and disabling cancels it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (enable) {
            // The first pulse comes one interval from now on the elapsed-time clock, which keeps
            // counting during sleep and wakes the device; being inexact lets the system batch it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + PULSE_INTERVAL, PULSE_INTERVAL, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
        Logger.d("Pulse alarm " + (enable ? "set" : "stopped"));
    }
}

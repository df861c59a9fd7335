package com.tallavik.android.nabuutility.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.nabuutility.receivers.NewDayAlarmReceiver;

/**
 * The daily alarm at the turn of the day, handled by NewDayAlarmReceiver.
 */
public class RazerAlarmManager {

    /**
     * Fires at triggerAtMillis and then once a day. Setting it again replaces the earlier
     * schedule.
     */
    public void setDailyAlarm(Context context, long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NewDayAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}

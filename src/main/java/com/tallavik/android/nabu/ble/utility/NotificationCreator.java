/*
 * Builds a status notification whose tap opens the main activity, and creates the channel it
 * belongs to. On API 26 and later, createNotificationChannel must run before the notification is
 * shown, because the builder only names CHANNEL_ID and does not create it. getNotification builds
 * a new notification on every call and stores the latest one in a static field.
 */
package com.tallavik.android.nabu.ble.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tallavik.android.nabu.ble.R;

public class NotificationCreator {
    private static final int NOTIFICATION_ID = 1111;
    /**
     * Overwritten by each getNotification call with the notification just built.
     */
    private static Notification notification;
    public static final String CHANNEL_ID = "Nabu";
    public static final String CHANNEL_NAME = "Nabu";

    public static Notification getNotification(Context context) {
        Intent notificationIntent = null;
        try {
            // The activity class is resolved by name at runtime rather than referenced directly;
            // if it cannot be found, the error is printed and notificationIntent stays null.
            notificationIntent = new Intent(context, Class.forName("com.tallavik.android.nabuutility.views.main.ActivityMain"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // The title, icon, color and tap target are fixed, so every call produces an equivalent
        // notification on the same channel.
        notification =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle("Nabu service is running")
                        .setSmallIcon(R.drawable.nabu_logo_woring)
                        .setColor(context.getResources().getColor(R.color.green_notification))
                        .setContentIntent(pendingIntent)
                        .build();
        return notification;
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance lets the notification make sound but not appear as a heads-up
            // over other content.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Repeating this call with the same channel ID does not create a second channel.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The fixed ID lets callers post or replace this notification, so repeated posts update a
     * single entry.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}

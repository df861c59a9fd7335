/*
 * Builds and posts the app's Android tray notifications: test, low battery, badge earned, goal
 * progress, firmware update, do-not-disturb and relayed notifications, and composes the text for
 * goal-progress messages. Most posting methods follow the same steps. They fill a
 * Notification.Builder, tint it, attach a PendingIntent to an activity or receiver class looked up
 * by name at run time, register the shared channel on Android O and later, and post. Fixed ids
 * make a repeated notification of the same kind replace the earlier one, while random ids let
 * relayed and test notifications stack. getUserGoalMessage only returns text, and it records in
 * SharedPrefUtils which progress bands it has already reported. Do-not-disturb notifications take
 * their id from the device address, so each device has its own entry that can later be cancelled.
 */
package com.tallavik.android.nabu.controller.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.Badge;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserDataV7;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class NotificationUtils {
    public static final boolean enableLog = false;
    /**
     * One channel id and name shared by every notification posted here; they are static but not
     * final, so a change applies to all later posts.
     */
    static String CHANNEL_ID = "nabu_channel";
    static String CHANNEL_NAME = "Nabu";

    @TargetApi(21)
    public static void sendTestNotificationToTray(Context context, String title, String content) {
        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.nabu_logo_woring)
                .setContentTitle(title)
                .setContentText(content);
        // setColor exists only from API 21, hence the version check, which is repeated in each
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(context.getResources().getColor(R.color.green_notification));

        // Random.nextInt covers the whole int range, negatives included; two calls only share an
        // id if they happen to draw the same number.
        int notificationId = new Random().nextInt();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name an existing channel or it is not shown; creating
        // a channel that already exists is allowed and leaves its user settings as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // The builder gets its channel id before build(), so the built Notification carries it.
        manager.notify(notificationId, builder.build());
    }

    /**
     * Posts the low battery message under fixed id 1032, so a repeated warning replaces the
     * earlier one; tapping it opens the activity from getGoalNotificationTarget.
     */
    @TargetApi(21)
    public static void sendLowBatteryNotificationToTray(Context context) {
        String title = context.getString(R.string.app_name);
        String body = context.getString(R.string.low_battery_message);
        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.nabu_logo_woring)
                .setContentTitle(title)
                .setContentText(body);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(context.getResources().getColor(R.color.green_notification));

        // The target class is resolved by name, so if the lookup fails the intent is built with a
        // null class.
        Intent intent = new Intent(context, getGoalNotificationTarget(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_UPDATE_CURRENT mean every PendingIntent built here for the same
        // activity, including the goal notification's, is one shared PendingIntent whose extras
        // follow the latest call.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // Fixed id, so a second low battery warning updates the existing entry instead of adding
        // one.
        manager.notify(1032, builder.build());
    }

    /**
     * Posts the badge earned notification under fixed id 1036; the body is the three strings
     * joined with single spaces, and the badge goes along as intent extras for the badges screen.
     */
    @TargetApi(21)
    public static void sendBadgeEarnedNotificationToTray(Context context, Badge badge) {
        // badge.name sits between the two resource strings, so a null name prints as "null"
        // through String.format.
        String notificationBodyString = String.format("%s %s %s",
                context.getString(R.string.you_have_earned),
                badge.name,
                context.getString(R.string.miles_badge));
        Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_badge);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(notificationBodyString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.green_notification));

            // BigTextStyle lets the full body show when the notification is expanded rather than
            // being cut to one line.
            builder.setStyle(new Notification.BigTextStyle().bigText(notificationBodyString));
        }

        Intent intent = new Intent(context, getBadgeNotificationTarget(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DISTANCE", badge.name);
        // Passing the Badge object as an extra needs it to be Parcelable or Serializable for this
        // putExtra overload to compile; the receiving activity reads it under the "BADGES" key,
        // with the name also under "DISTANCE".
        intent.putExtra("BADGES", badge);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // A later badge replaces the current one in the tray because the id is fixed.
        manager.notify(1036, builder.build());
    }

    /**
     * Posts a goal progress body, such as the text from getUserGoalMessage, under fixed id 1033,
     * with expandable text and a tap that opens the same activity as the low battery warning.
     */
    @TargetApi(21)
    public static void sendHitGoalsNotificationToTray(Context context, String notifyBody) {
        Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true);
        builder.setSmallIcon(R.drawable.nabu_logo_woring);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(notifyBody);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(R.color.green_notification));

            builder.setStyle(new Notification.BigTextStyle().bigText(notifyBody));
        }

        Intent intent = new Intent(context, getGoalNotificationTarget(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // Fixed id, so each new goal message replaces the previous one.
        manager.notify(1033, builder.build());
    }

    /**
     * Returns one goal progress message for the user's main goal, or an empty string when progress
     * is under 90 percent or the message for the current band was already given. Progress is whole
     * percent of goal reached, split into bands 90 to 99, 100 to 109 and 110 and up. A message is
     * built only if that band's saved flag is false, and the flag is then set to true, so the same
     * band yields an empty string on later calls. A goal type outside 1 to 4 also gives an empty
     * string.
     */
    public static String getUserGoalMessage(Context context, FitnessHistory history) {
        String message = "";
        // The user's goals come from AppSingleton; mainGoal picks which metric is checked: 1
        // steps, 2 distance, 3 calories, 4 active minutes.
        Goals g = AppSingleton.getInstance().getUserGoals(context);
        int goalType = g.mainGoal;
        StringBuilder builder = new StringBuilder();

        // The three flags are read once up front, while each branch writes only its own flag after
        // building a message.
        boolean message90 = SharedPrefUtils.getGoalsNotificationStatus(context, 90);
        boolean message100 = SharedPrefUtils.getGoalsNotificationStatus(context, 100);
        boolean message110 = SharedPrefUtils.getGoalsNotificationStatus(context, 110);

        switch (goalType) {
            case 1://Steps
                // Integer division truncates, so with a goal of 10000 steps, 9999 steps gives 99
                // and 9000 gives 90; a goal of 0 would throw ArithmeticException.
                int percentage = (history.steps * 100 / g.steps);
                // With 10000 as goal: 9200 steps is 92 percent and gives "only 800 steps", 10500
                // is 105 percent and reports the 10000 goal, 11000 is 110 percent and gives "1000
                // steps above".
                if (percentage >= 90) {
                    if(percentage >= 90 && percentage < 100){
                        if(!message90){
                            builder.append(context.getString(R.string.ninty_percent_goal_title));
                            builder.append("\n");
                            builder.append(context.getString(R.string.only));
                            builder.append(" ");
                            builder.append(g.steps - history.steps);
                            builder.append(" ");
                            builder.append(context.getString(R.string.steps_small));
                            builder.append(" ");
                            builder.append(context.getString(R.string.to_hit_your_daily_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 90, true);
                        }
                    }else if (percentage < 110){
                        // Progress that jumps straight past 90 into this band sets only the 100
                        // flag; the 90 flag stays false.
                        if(!message100){
                            builder.append(context.getString(R.string.hundred_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_reached_hundred_percent_goal));
                            builder.append(" ");
                            builder.append(g.steps);
                            builder.append(" ");
                            builder.append(context.getString(R.string.steps_small));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 100, true);
                        }
                    }else if (percentage >= 110){
                        if(!message110){
                            builder.append(context.getString(R.string.hundred_ten_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_are));
                            builder.append(" ");
                            builder.append(history.steps - g.steps);
                            builder.append(" ");
                            builder.append(context.getString(R.string.steps_small));
                            builder.append(" ");
                            builder.append(context.getString(R.string.above_your_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 110, true);
                        }
                    }
                }
                break;
            case 2://distance
                // The distance goal is treated as meters; every distance below is computed from it
                // and from history.distanceWalked, also in meters.
                float distanceInMeter = g.distance;
                // For example, a 5000 m goal and 4600 m walked gives 92.
                int percentageC = (int) ((history.distanceWalked * 100) / g.distance);
                // The SDK user data chooses metric or imperial output; when it is null the miles
                // wording is used.
                UserDataV7 data = AppSingleton.getInstance().getSDKUserData(context);
                // Locale.US fixes '.' as decimal point and ',' as grouping sign whatever the
                // device locale. The same formatter is reused, so each branch sets both fraction
                // digit limits again before formatting.
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

                if (percentageC >= 90) {
                    if(percentageC >= 90 && percentageC < 100){
                        if(!message90){
                            builder.append(context.getString(R.string.ninty_percent_goal_title));
                            builder.append("\n");
                            // Metric output is chosen from the user's height unit setting.
                            if(data != null && data.GetHeightFitnessUnit() == FitnessUnit.Metric) {
                                float leftDistance = distanceInMeter - history.distanceWalked;
                                boolean isMeter = false;
                                formatter.setMaximumFractionDigits(0);
                                formatter.setMinimumFractionDigits(0);
                                String distString = formatter.format(leftDistance);
                                // Under 1000 m the rest is shown as whole meters, else as
                                // kilometers with exactly two decimals. For example, 400 m left
                                // prints "400" with the meter label, and 1000 m left prints "1.00"
                                // with km.
                                if(leftDistance < 1000){
                                    isMeter = true;
                                }else{
                                    formatter.setMaximumFractionDigits(2);
                                    formatter.setMinimumFractionDigits(2);
                                    distString = formatter.format(leftDistance/1000f);
                                }

                                builder.append(context.getString(R.string.only));
                                builder.append(" ");
                                builder.append(distString);
                                builder.append(" ");
                                builder.append(isMeter ? context.getString(R.string.meter_abbr) : context.getString(R.string.km));
                                builder.append(" ");
                                builder.append(context.getString(R.string.to_hit_your_daily_goal));
                            }else{
                                // Miles are shown with up to three decimals and no trailing zeros,
                                // so 0.5 prints "0.5".
                                formatter.setMaximumFractionDigits(3);
                                formatter.setMinimumFractionDigits(0);

                                // Meters left are turned into kilometers and then into miles; for
                                // example, 500 m left is 0.5 km before conversion.
                                float dist = (distanceInMeter - history.distanceWalked)/1000f;
                                float distanceinmiles = (float) Utility.convertKmToMiles(dist);

                                builder.append(context.getString(R.string.only));
                                builder.append(" ");
                                builder.append(formatter.format(distanceinmiles));
                                builder.append(" ");
                                builder.append(context.getString(R.string.miles));
                                builder.append(" ");
                                builder.append(context.getString(R.string.to_hit_your_daily_goal));
                            }
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 90, true);
                        }
                    }else if (percentageC < 110){
                        if(!message100){
                            builder.append(context.getString(R.string.hundred_percent_goal));
                            builder.append("\n");
                            if(data != null && data.GetHeightFitnessUnit() == FitnessUnit.Metric) {
                                // This band reports the goal itself rather than a difference, with
                                // the same meter or kilometer rule as above.
                                float dist = distanceInMeter;
                                boolean isMeter = false;
                                formatter.setMaximumFractionDigits(0);
                                formatter.setMinimumFractionDigits(0);
                                String distString = formatter.format(dist);
                                if(dist < 1000){
                                    isMeter = true;
                                }else{
                                    formatter.setMaximumFractionDigits(2);
                                    formatter.setMinimumFractionDigits(2);
                                    distString = formatter.format(dist/1000f);
                                }
                                builder.append(context.getString(R.string.you_reached_hundred_percent_goal));
                                builder.append(" ");
                                builder.append(distString);
                                builder.append(" ");
                                builder.append(isMeter ? context.getString(R.string.meter_abbr) : context.getString(R.string.km));
                            }else{
                                // The goal in kilometers is converted to miles and appended as a
                                // raw float, so its digits follow Float.toString, not the
                                // formatter.
                                float kmInMiles = (float) Utility.convertKmToMiles(distanceInMeter/1000f);
                                builder.append(context.getString(R.string.you_reached_hundred_percent_goal));
                                builder.append(" ");
                                builder.append(kmInMiles);
                                builder.append(" ");
                                builder.append(context.getString(R.string.miles));
                            }
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 100, true);
                        }
                    }else if (percentageC >= 110){
                        if(!message110){
                            builder.append(context.getString(R.string.hundred_ten_percent_goal));
                            builder.append("\n");
                            if(data != null && data.GetHeightFitnessUnit() == FitnessUnit.Metric) {
                                // Here the distance is the amount beyond the goal; for example,
                                // 5600 m walked against 5000 m is 600 m and prints "600" with the
                                // meter label.
                                float leftDistance = (history.distanceWalked - distanceInMeter);
                                boolean isMeter = false;
                                formatter.setMaximumFractionDigits(0);
                                formatter.setMinimumFractionDigits(0);
                                String distString = formatter.format(leftDistance);
                                if(leftDistance < 1000){
                                    isMeter = true;
                                }else{
                                    formatter.setMaximumFractionDigits(2);
                                    formatter.setMinimumFractionDigits(2);
                                    distString = formatter.format(leftDistance/1000f);
                                }

                                builder.append(context.getString(R.string.you_are));
                                builder.append(" ");
                                builder.append(distString);
                                builder.append(" ");
                                builder.append(isMeter ? context.getString(R.string.meter_abbr) : context.getString(R.string.km));
                                builder.append(" ");
                                builder.append(context.getString(R.string.above_your_goal));
                            }else{
                                formatter.setMaximumFractionDigits(3);
                                formatter.setMinimumFractionDigits(0);

                                // The distance beyond the goal goes from meters to kilometers and
                                // then to miles, as in the 90 percent branch.
                                float goalInMiles = (history.distanceWalked - distanceInMeter)/1000f;
                                float distinmiles = (float) Utility.convertKmToMiles(goalInMiles);

                                builder.append(context.getString(R.string.you_are));
                                builder.append(" ");
                                builder.append(formatter.format(distinmiles));
                                builder.append(" ");
                                builder.append(context.getString(R.string.miles));
                                builder.append(" ");
                                builder.append(context.getString(R.string.above_your_goal));
                            }
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 110, true);
                        }
                    }
                }
                break;
            case 3://calories
                // Same truncating percent as steps: 1800 of a 2000 goal is 90, and a calorie goal
                // of 0 would throw ArithmeticException.
                int percentage1 = history.calories * 100 / g.calories;

                if (percentage1 >= 90) {
                    if(percentage1 >= 90 && percentage1 < 100){
                        if(!message90){
                            builder.append(context.getString(R.string.ninty_percent_goal_title));
                            builder.append("\n");
                            builder.append(context.getString(R.string.only));
                            builder.append(" ");
                            builder.append(g.calories - history.calories);
                            builder.append(" ");
                            builder.append(context.getString(R.string.calories));
                            builder.append(" ");
                            builder.append(context.getString(R.string.to_hit_your_daily_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 90, true);
                        }
                    }else if (percentage1 < 110){
                        if(!message100){
                            builder.append(context.getString(R.string.hundred_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_reached_hundred_percent_goal));
                            builder.append(" ");
                            builder.append(g.calories);
                            builder.append(" ");
                            builder.append(context.getString(R.string.calories));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 100, true);
                        }
                    }else if (percentage1 >= 110){
                        if(!message110){
                            builder.append(context.getString(R.string.hundred_ten_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_are));
                            builder.append(" ");
                            builder.append(history.calories - g.calories);
                            builder.append(" ");
                            builder.append(context.getString(R.string.calories));
                            builder.append(" ");
                            builder.append(context.getString(R.string.above_your_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 110, true);
                        }
                    }
                }
                break;
            case 4://minutes
                // Active minutes use the same bands; for example, 27 of 30 minutes is 90 percent
                // and gives "only 3" minutes.
                int percentage2 = history.activeMins * 100 / g.activeMinutes;
                if (percentage2 >= 90) {
                    if(percentage2 >= 90 && percentage2 < 100){
                        if(!message90){
                            builder.append(context.getString(R.string.ninty_percent_goal_title));
                            builder.append("\n");
                            builder.append(context.getString(R.string.only));
                            builder.append(" ");
                            builder.append(g.activeMinutes - history.activeMins);
                            builder.append(" ");
                            builder.append(context.getString(R.string.min));
                            builder.append(" ");
                            builder.append(context.getString(R.string.to_hit_your_daily_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 90, true);
                        }
                    }else if (percentage2 < 110){
                        if(!message100){
                            builder.append(context.getString(R.string.hundred_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_reached_hundred_percent_goal));
                            builder.append(" ");
                            builder.append(g.activeMinutes);
                            builder.append(" ");
                            builder.append(context.getString(R.string.min));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 100, true);
                        }
                    }else if (percentage2 >= 110){
                        if(!message110){
                            builder.append(context.getString(R.string.hundred_ten_percent_goal));
                            builder.append("\n");
                            builder.append(context.getString(R.string.you_are));
                            builder.append(" ");
                            builder.append(history.activeMins - g.activeMinutes);
                            builder.append(" ");
                            builder.append(context.getString(R.string.min));
                            builder.append(" ");
                            builder.append(context.getString(R.string.above_your_goal));
                            SharedPrefUtils.saveGoalsNotificationStatus(context, 110, true);
                        }
                    }
                }
                break;
        }
        // The empty builder gives "" when no band matched or its flag was already set, which
        // callers can check before posting.
        message = builder.toString();
        return message;
    }

    /**
     * Posts the firmware update notification under fixed id 283 with the launcher image as large
     * icon; tapping it opens the firmware update activity found by name.
     */
    @TargetApi(21)
    public static void sendFWNotificationToTray(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.upload)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.firmware_update_available));

        // decodeResource turns the launcher drawable into a Bitmap for the large icon.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(context.getResources().getColor(R.color.grey));

        Intent intent = new Intent(context, getFWNotificationTarget(context));
        // FLAG_ACTIVITY_NEW_TASK is added to the flags already on the intent instead of replacing
        // them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target activity gets -1 under this progress extra key.
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS", -1);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // A fixed id, so a later firmware notice replaces the earlier one.
        manager.notify(283, builder.build());
    }

    /**
     * Looks up the firmware update activity by name at run time, so this class has no compile-time
     * reference to it. When the class is absent, the stack trace is printed and null is returned.
     */
    private static Class<? extends AppCompatActivity> getFWNotificationTarget(Context context) {
        try {
            Class<?> clazz = Class.forName("com.tallavik.android.nabuutility.views.firmware_update.ActivityFirmwareUpdate");
            // Because of type erasure the cast is unchecked, so it does not verify that the class
            // really extends AppCompatActivity.
            return (Class<? extends AppCompatActivity>) clazz;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the badges activity by name; when it is absent the stack trace is printed and null
     * is returned.
     */
    private static Class<? extends AppCompatActivity> getBadgeNotificationTarget(Context context) {
        try {
            Class<?> clazz = Class.forName("com.tallavik.android.nabuutility.views.badges.ActivityBadges");
            return (Class<? extends AppCompatActivity>) clazz;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up the activity opened by the low battery, goal and do-not-disturb notifications; when
     * it is absent the stack trace is printed and null is returned.
     */
    private static Class<? extends AppCompatActivity> getGoalNotificationTarget(Context context) {
        try {
            Class<?> clazz = Class.forName("com.tallavik.android.nabuutility.views.splash.ActivitySplash");
            return (Class<? extends AppCompatActivity>) clazz;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows or removes the ongoing do-not-disturb notification for one device address; status true
     * posts it and false cancels it. An empty or null address does nothing.
     */
    public static void sendDNDNotification(final Context context, String address, boolean status) {
        if(TextUtils.isEmpty(address))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the address hash plus one, made non-negative. For example, a hash of -42 gives
        // -41 and then 41. Negating Integer.MIN_VALUE leaves it negative, so that one value stays
        // as it is.
        int notificationID = address.hashCode() + 1;
        if(notificationID < 0)
            notificationID *= -1;

        // The notification is ongoing and not auto-cancelled, so the user cannot swipe it away; it
        // stays until this method is called with false or clearSleepDNDNotification runs.
        if(status) {
            Notification.Builder builder = new Notification.Builder(context)
                    .setAutoCancel(false)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.nabu_logo_woring);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(context.getResources().getColor(R.color.green_notification));

            String title = context.getString(R.string.app_name);
            String deviceModel = AppSingleton.getInstance().getCurrentDeviceModel(context);
            String deviceName;

            // Model codes "02" and "04" each pick their own device name string, and any other code
            // picks the default name; a null model throws NullPointerException here.
            if (deviceModel.equals("02"))
                deviceName = context.getString(R.string.razer_nabu_x);
            else if (deviceModel.equals("04"))
                deviceName = context.getString(R.string.nabu_watch);
            else
                deviceName = context.getString(R.string.razer_nabu);

            String message = context.getString(R.string.dnd_mode_enabled_for_) + deviceName;
            builder.setContentTitle(title).setContentText(message);

            // The action button sends a broadcast to the receiver class found by name, carrying
            // the address and the current mode so the receiver knows which device it concerns.
            Intent intent = new Intent(context, getDNDNotificationTarget(context));
            intent.putExtra("EXTRA_ADDRESS", address);
            intent.putExtra("DND_MODE", status);
            // A random request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does
            // not rewrite the address extra of another device's button.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.close_icon, context.getString(R.string.turn_off_dnd_mode), pendingIntent);

            // Tapping the notification body opens the same activity as the goal notifications,
            // also with a random request code.
            Intent intent1 = new Intent(context, getGoalNotificationTarget(context));
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(), intent1, PendingIntent.FLAG_UPDATE_CURRENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            // Posting again for the same address replaces that device's entry, because the id
            // comes only from the address.
            manager.notify(notificationID, builder.build());
        }else if(manager != null){
            // Cancelling an id that is not showing does nothing; any exception is printed and not
            // passed on.
            try {
                manager.cancel(notificationID);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes both notifications tied to an address: the one under its plain hash, made
     * non-negative, and the one under hash plus one, which is the id sendDNDNotification uses. For
     * example, a hash of -42 cancels ids 42 and 41.
     */
    public static void clearSleepDNDNotification(Context context, String address) {
        if(TextUtils.isEmpty(address))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationID = address.hashCode();
        if(notificationID < 0)
            notificationID *= -1;

        int notificationID1 = address.hashCode() + 1;
        if(notificationID1 < 0)
            notificationID1 *= -1;

        manager.cancel(notificationID);
        manager.cancel(notificationID1);
    }

    /**
     * Looks up the do-not-disturb broadcast receiver by name; when it is absent the stack trace is
     * printed and null is returned.
     */
    private static Class<? extends BroadcastReceiver> getDNDNotificationTarget(Context context) {
        try {
            Class<?> clazz = Class.forName("com.tallavik.android.nabuutility.receivers.DNDNotificationReciever");
            return (Class<? extends BroadcastReceiver>) clazz;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts a notification built from data passed in, with a random id so each one stacks.
     * contentType picks the tap action: "app" opens the named activity in packageName with
     * optional extras, "url" opens contentExtra in a viewer, and any other value leaves an empty
     * intent. From API 23 the icons come from the byte arrays, so both must be non-null. Below 23
     * smallIconResId is used and only largeIconData is decoded.
     */
    @TargetApi(23)
    public static void sendNotificationToTray(Context context, OkHttpClient client, String packageName, String clientId, String title, String content,
                                              String contentType,
                                              String contentValue, String contentExtra, int smallIconResId, byte[] smallIconData, byte[] largeIconData) {
        Intent intent = new Intent();
        // Switching on a String throws NullPointerException when contentType is null.
        switch (contentType) {
            case "app":
                intent = new Intent();
                // An explicit component, package plus class name from contentValue; NEW_TASK is
                // needed to start an activity from a non-activity context.
                intent.setClassName(packageName, contentValue);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Base64 flag 0 is DEFAULT. The decoded bytes are loaded into a Parcel and read
                // back as a Bundle, then merged into the intent's extras.
                if (!TextUtils.isEmpty(contentExtra)) {
                    // extras arrive as a Base64-encoded marshalled Bundle
                    byte[] intentExtras = Base64.decode(contentExtra, 0);
                    Bundle extras = new Bundle();
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(intentExtras, 0, intentExtras.length);
                    // unmarshall leaves the read position at the end of the data, so it must be
                    // reset to 0 before readFromParcel or the Bundle would read nothing.
                    parcel.setDataPosition(0);
                    extras.readFromParcel(parcel);
                    intent.putExtras(extras);
                    // recycle returns the Parcel to the system pool; it must not be used after
                    // this.
                    parcel.recycle();
                }
                break;

            case "url":
                try {
                    // Uri.parse throws on a null contentExtra; the exception is printed and the
                    // intent stays the empty one built above.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentExtra));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // The long time is truncated to int for the request code, so calls made at different
        // milliseconds get different PendingIntents; flags 0 keep an existing match unchanged.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        // These values go into the notification's own extras, not the intent's, and travel with
        // the posted notification.
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_IGNORE_NOTIFICATION", true);
        extras.putString("EXTRA_PACKAGE_NAME", packageName);
        extras.putString("EXTRA_CLIENT_ID", clientId);
        extras.putString("EXTRA_CONTENT_TYPE", contentType);

        // Icon.createWithData needs API 23, so older devices take the resource id and Bitmap path
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the builder also takes the shared channel id, which is registered
                // just before notify.
                notification = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(title)
                        .setExtras(extras)
                        .setSmallIcon(Icon.createWithData(smallIconData, 0, smallIconData.length))
                        .setLargeIcon(Icon.createWithData(largeIconData, 0, largeIconData.length))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setChannelId(CHANNEL_ID).build();
            }else{
                notification = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(title)
                        .setExtras(extras)
                        .setSmallIcon(Icon.createWithData(smallIconData, 0, smallIconData.length))
                        .setLargeIcon(Icon.createWithData(largeIconData, 0, largeIconData.length))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true).build();
            }


            // Sets the auto-cancel bit directly on the built notification as well, so it is
            // dismissed once tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // A random id per call, so relayed notifications add up instead of replacing each
            // other.
            notificationManager.notify(new Random().nextInt(), notification);
        } else {
            // Below API 23 the small icon must be a resource id, and the large icon bytes are
            // decoded into a Bitmap; decodeByteArray gives null for bytes it cannot decode.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(title)
                    .setExtras(extras)
                    .setSmallIcon(smallIconResId)
                    .setLargeIcon(BitmapFactory.decodeByteArray(largeIconData, 0, largeIconData.length))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).build();

            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }
}

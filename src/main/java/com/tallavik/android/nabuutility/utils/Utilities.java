package com.tallavik.android.nabuutility.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.UnitConvertionHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.ImperialHeight;
import com.tallavik.android.nabuutility.receivers.AlarmReceiver;
import com.tallavik.synapsesdk.UserDataV7;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formatting, unit conversion and the periodic wake-up alarm that AlarmReceiver handles.
 */
public class Utilities {

    /**
     * The wake-up alarm is inexact, so the system may batch it with others.
     */
    private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Feet and inches to cm, not truncated: 5 ft 10.5 in gives 179.07.
     */
    public static float converToCm(int feet, float inches) {
        return ((feet * 12) + inches) * 2.54f;
    }

    /**
     * cm to whole feet and inches. The inches are rounded, and 12 inches roll over into a foot.
     */
    public static ImperialHeight convertToFtIn(float cm) {
        ImperialHeight height = new ImperialHeight();
        float inches = cm / 2.54f;
        height.ft = (int) (inches / 12);
        height.in = Math.round(inches - height.ft * 12);
        if (height.in == 12) {
            height.ft++;
            height.in = 0;
        }
        return height;
    }

    public static float convertToKg(float lb) {
        return UnitConvertionHelper.convertToKg(lb);
    }

    /**
     * Not rounded, so kg to lb and back keeps the value the user entered.
     */
    public static double convertToLb(float kg) {
        return kg * 2.20462262185;
    }

    /**
     * Drops emoji and other symbol characters, including every character outside the basic
     * multilingual plane.
     */
    public static String filterEmoticons(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (Character.isBmpCodePoint(codePoint)
                    && Character.getType(codePoint) != Character.OTHER_SYMBOL
                    && Character.getType(codePoint) != Character.SURROGATE) {
                builder.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    /**
     * US grouping and at most two decimals: 12345 gives "12,345" and 3.456 gives "3.46".
     */
    public static String formatFitness(float value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    public static DateFormat getClockFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * The country name of the SIM, or of the phone's locale when there is no SIM country.
     */
    public static String getDefaultCountry(FragmentActivity activity) {
        String countryISO = Utility.getCountryISO(activity);
        if (TextUtils.isEmpty(countryISO)) {
            countryISO = activity.getResources().getConfiguration().locale.getCountry();
        }
        return new Locale("", countryISO.toUpperCase(Locale.ENGLISH)).getDisplayCountry();
    }

    /**
     * A user is verified when at least one email or phone login is verified. A user who signed in
     * only through the WeChat SDK has neither.
     */
    public static boolean isUserVerified(UserDataV7 userData) {
        if (userData == null)
            return false;
        for (int i = 0; i < userData.GetEmailLoginCount(); i++) {
            if (userData.GetEmailLogin(i).Verified)
                return true;
        }
        for (int i = 0; i < userData.GetPhoneLoginCount(); i++) {
            if (userData.GetPhoneLogin(i).Verified)
                return true;
        }
        return false;
    }

    /**
     * Accepts a comma as decimal mark. Empty or bad text gives 0.
     */
    public static float parsefloat(String text) {
        try {
            return Float.parseFloat(text.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Schedules AlarmReceiver every 15 minutes, the first run one interval from now. Setting it
     * again replaces the earlier schedule.
     */
    public static void setAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, getAlarmIntent(context));
        Logger.d("Alarm manager set");
    }

    public static void stopAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
        Logger.d("Alarm manager stopped");
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

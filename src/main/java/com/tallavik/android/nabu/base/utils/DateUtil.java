package com.tallavik.android.nabu.base.utils;

import java.util.Calendar;

/**
 * The day arithmetic of TimeUtils without a Context, so in the device's default time zone.
 * Server times are in seconds, local times in milliseconds.
 */
public class DateUtil {

    public static long converttoLocalDate(long secondTime) {
        return secondTime * 1000;
    }

    public static long convertToNabuTime(long milliseconds) {
        return milliseconds / 1000;
    }

    public static long getStartOfToday() {
        return getStartOfDay(System.currentTimeMillis());
    }

    public static long getEndOfToday() {
        return getEndOfDay(System.currentTimeMillis());
    }

    public static long getStartOfDay(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getEndOfDay(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
}

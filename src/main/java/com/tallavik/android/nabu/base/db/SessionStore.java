/*
 * Keeps app state in the private "UserPref" SharedPreferences file through static getter/setter
 * pairs, each bound to one fixed key: daily goals, fitness unit, first-launch and update flags,
 * the chosen time range, server-sync timestamps and a midnight flag. Every setter opens an editor,
 * writes, and calls commit(), so the write reaches storage before the method returns; the boolean
 * setters pass commit's success result back. Getters supply a default when a key is absent, so
 * callers get a usable goal or range before anything has been saved. Live fitness snapshots are
 * cached here as Jackson JSON, using the band id itself as the key. One shared timestamp records
 * the last cache write.
 */
package com.tallavik.android.nabu.base.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.NabuFitness;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.utils.DateUtil;

import java.io.IOException;
import java.util.Date;

public class SessionStore {

    public static final String PREFS_NAME = "UserPref";
    private static final String FIRST_TIME = "firstTime";
    private static final String PREVIOUS_TODAYS_SET = "previousTodaysSet";
    private static final String TIME_RANGE_PREF = "time_range_pref";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String EARLIEST_AVAIL_DATE = "EARLIEST_AVAIL_DATE";
    private static final String SELECTED_BAND = "SELECTED_BAND";
    private static final String NABU_BAND = "NABU_BANDS";
    private static final String CONNECTED_NABU_BAND = "CONNECTED_NABU_BANDS";
    private static final String FITNESS_UNIT = "fitnessUnit";
    private static final String SETPS = "steps";
    private static final String CALORIES = "calories";
    private static final String DISTANCE = "distance";
    private static final String SLEEP = "sleep";
    /**
     * Defaults returned by the goal getters when nothing has been saved; DEFAULT_DISTANCE is an
     * int, but getDistance widens it to 13.0f.
     */
    private static final int DEFAULT_STEPS = 10000;
    private static final int DEFAULT_CALORIES = 2200;
    private static final int DEFAULT_DISTANCE = 13;
    private static final int DEFAULT_SLEEP_HOUR = 7;
    private static final String IS_FITNESS_SERVER_CALL_NEEDED = "IS_FITNESS_SERVER_CALL_NEEDED";
    private static final String IS_SLEEP_SERVER_CALL_NEEDED = "IS_SLEEP_SERVER_CALL_NEEDED";
    private static final String DAILY_REFRESH = "DAILY_REFRESH";
    private static final String IS_UPDATING = "IS_UPDATING";
    private static final String NEED_UPDATE = "NEED_UPDATE";
    private static final String LAST_TIMEZONE = "LAST_TIMEZONE";

    /**
     * Key for the epoch-millis time of the most recent live-data cache write; this one value
     * covers every band.
     */
    private static final String LAST_LIVE_DATA = "LAST_LIVE_DATA";

    public static void saveFitnessUnit(Context context, String unit) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(FITNESS_UNIT, unit);
        editor.commit();
    }

    /**
     * Returns the empty string both when no unit has been saved and when the read throws, so the
     * two cases look the same to the caller.
     */
    public static String getFintessUnit(Context context) {
        try {
            return context.getSharedPreferences(PREFS_NAME, 0).getString(FITNESS_UNIT, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public static boolean saveFirstLaunch(Context context, boolean firstTime) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(FIRST_TIME, firstTime);
        return editor.commit();
    }

    /**
     * Reports true until saveFirstLaunch stores a value, because the default for an absent key is
     * true.
     */
    public static boolean isFirstLaunch(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(FIRST_TIME, true);
    }

    public static boolean saveSteps(Context context, int steps) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(SETPS, steps);
        return editor.commit();
    }

    public static int getSteps(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(SETPS, DEFAULT_STEPS);
    }

    public static boolean saveCalories(Context context, int calories) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(CALORIES, calories);
        return editor.commit();
    }

    /**
     * Defaults to false, so no update counts as in progress until setUpdating(true) has been
     * committed.
     */
    public static boolean isUpdating(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(IS_UPDATING, false);
    }

    public static void setUpdating(Context context, boolean isUpdating) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_UPDATING, isUpdating);
        editor.commit();
    }

    public static boolean getNeedUpdate(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(NEED_UPDATE, false);
    }

    public static void setNeedUpdate(Context context, boolean needUpdate) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NEED_UPDATE, needUpdate);
        editor.commit();
    }

    public static void setLastTimezone(Context context, String lastTimezone) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(LAST_TIMEZONE, lastTimezone);
        editor.commit();
        Logger.e("Setting Last timezone ", lastTimezone);
    }

    public static String getLastTimezone(Context context) {
        // Reads the stored value twice, once for the log entry and once for the result; both reads
        // default to the empty string when no timezone was set.
        Logger.e("getting Last Timezone", context.getSharedPreferences(PREFS_NAME, 0).getString(LAST_TIMEZONE, ""));
        return context.getSharedPreferences(PREFS_NAME, 0).getString(LAST_TIMEZONE, "");
    }

    /**
     * Serializes the snapshot with the shared ObjectMapper and stores it under its own bandId, so
     * a bandId must differ from every fixed key name in this file. The timestamp is written by a
     * second commit, only after the JSON commit. If serialization throws JsonProcessingException,
     * the stack trace is printed and neither the entry nor the timestamp changes.
     */
    public static void saveLiveDataCache(Context context, NabuFitness nabuFitness) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        String jsonInString = null;
        try {
            jsonInString = mapper.writeValueAsString(nabuFitness);
            editor.putString(nabuFitness.bandId, jsonInString);
            editor.commit();
            saveLiveDataCacheTime(context);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when nothing has been cached, or after removeLiveDataCache has deleted the
     * timestamp.
     */
    public static long getLiveDataCacheTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(LAST_LIVE_DATA, 0);
    }

    public static void saveLiveDataCacheTime(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_LIVE_DATA, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Removes the band's entry and the shared timestamp in one commit, so the timestamp is cleared
     * even when other bands still have cached entries.
     */
    public static void removeLiveDataCache(Context context, String bandId) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(bandId);
        editor.remove(LAST_LIVE_DATA);
        editor.commit();
    }


    /**
     * Returns the cached snapshot for bandId. Returns null when the stored JSON fails to parse
     * (the IOException is printed) or when a NullPointerException is raised on the way, for
     * example from a null context.
     */
    public static NabuFitness getLiveDataCache(Context context, String bandId) {
        try {
            String json = context.getSharedPreferences(PREFS_NAME, 0).getString(bandId, null);
            ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
            NabuFitness read = null;
            try {
                read = mapper.readValue(json, NabuFitness.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return read;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static int getCalories(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(CALORIES, DEFAULT_CALORIES);
    }

    /**
     * Converts to float so the DISTANCE key always holds a float; getDistance reads it with
     * getFloat, which throws ClassCastException on a stored int. For example, 13 is stored as
     * 13.0f.
     */
    public static boolean saveDistance(Context context, int distance) {
        return saveDistance(context, (float) distance);
    }

    public static boolean saveDistance(Context context, float distance) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putFloat(DISTANCE, distance);
        return editor.commit();
    }

    public static float getDistance(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getFloat(DISTANCE, DEFAULT_DISTANCE);
    }

    public static boolean saveSleepHour(Context context, int sleepHour) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(SLEEP, sleepHour);
        return editor.commit();
    }

    public static int getSleepHour(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(SLEEP, DEFAULT_SLEEP_HOUR);
    }

    /**
     * Writes the range choice and both bounds through one editor and one commit, so all three are
     * applied together. Passing -1 for a bound makes the getters fall back to today's bounds.
     */
    public static boolean saveCurrentTimeRangePref(Context context, int timeRangePref, long startTime, long endTime) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(TIME_RANGE_PREF, timeRangePref);
        editor.putLong(START_TIME, startTime);
        editor.putLong(END_TIME, endTime);
        return editor.commit();
    }

    public static int getCurrentTimeRangePref(Context context) {
        // A null context yields 1, the same value returned when nothing was saved.
        if (context == null) return 1;
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(TIME_RANGE_PREF, 1);
    }

    public static long getSavedStartTime(Context context) {
        long startTime = context.getSharedPreferences(PREFS_NAME, 0).getLong(START_TIME, -1);
        // -1 marks an unset start. An absent key and the value written by resetSavedTimeRange both
        // yield DateUtil.getStartOfToday() instead of a stored instant.
        return startTime == -1 ? DateUtil.getStartOfToday() : startTime;
    }

    public static long getSavedEndTime(Context context) {
        // Uses the same -1 fallback as getSavedStartTime, but returns DateUtil.getEndOfToday().
        long endTime = context.getSharedPreferences(PREFS_NAME, 0).getLong(END_TIME, -1);
        return endTime == -1 ? DateUtil.getEndOfToday() : endTime;
    }

    public static void setEarliestAvailDate(Context context, long date) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(EARLIEST_AVAIL_DATE, date);
        editor.commit();
    }

    public static long getEarliestAvailDate(Context context) {
        // With no saved value, the default is the current time at the moment of the call, so two
        // reads before any save can return different values.
        long date = context.getSharedPreferences(PREFS_NAME, 0).getLong(EARLIEST_AVAIL_DATE, new Date().getTime());
        return date;
    }

    /**
     * Restores range preference 1 and stores -1 for both bounds. Afterwards
     * getCurrentTimeRangePref returns 1, getSavedStartTime returns DateUtil.getStartOfToday() and
     * getSavedEndTime returns DateUtil.getEndOfToday().
     */
    public static void resetSavedTimeRange(Context context) {
        saveCurrentTimeRangePref(context, 1, -1, -1);
    }

    /**
     * Stores the given long under IS_FITNESS_SERVER_CALL_NEEDED;
     * getFitnessServerCallNeededTimeStamp returns 0 until this has been called.
     */
    public static void setFitnessServerCallNeededTimeStamp(Context context, long date) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(IS_FITNESS_SERVER_CALL_NEEDED, date);
        editor.commit();
    }

    public static long getFitnessServerCallNeededTimeStamp(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(IS_FITNESS_SERVER_CALL_NEEDED, 0);
    }

    /**
     * Stores the given long under IS_SLEEP_SERVER_CALL_NEEDED; the matching getter returns 0 until
     * this has been called.
     */
    public static void setSleepServerCallNeededTimeStamp(Context context, long date) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong(IS_SLEEP_SERVER_CALL_NEEDED, date);
        editor.commit();
    }

    public static long getSleepServerCallNeededTimeStamp(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(IS_SLEEP_SERVER_CALL_NEEDED, 0);
    }

    /**
     * Writes the DAILY_REFRESH flag; getIsMidnightPassed returns false until it has been set to
     * true.
     */
    public static void setIsMidnightPassed(Context context, boolean firedMidnight) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(DAILY_REFRESH, firedMidnight);
        editor.commit();
    }

    public static boolean getIsMidnightPassed(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(DAILY_REFRESH, false);
    }
}

/*
 * Static helpers that persist the signed-in user's profile, goals and assorted flags through
 * SharedPrefHelper, with login entries kept in the database. saveUserDataInSharedPref and
 * loadUserDataFromSharedPref are a matched pair: each field is written under a Constants key and
 * read back under the same key. The avatar is stored as a Base64 PNG string, and each unit choice
 * as a boolean where true means imperial. deleteUserData removes the same keys and the stored
 * logins. Other helpers build keys from a prefix plus an id or the start of today, so per-day
 * flags such as goal and battery notifications start over each day.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.TimeRange;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.UserDataV7;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SharedPrefUtils {
    /**
     * Name of the preferences file that getSavedStartTime reads directly.
     */
    public static final String PREFS_NAME = "UserPref";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    /**
     * Key for the TimeRange preference, stored as an int and read through SharedPrefHelper.
     */
    private static final String TIME_RANGE_PREF = "time_range_pref";

    /**
     * Reads every profile field from userData first, then writes the first email login to the
     * database and the rest to preferences. A null gender is stored as an empty string, a null
     * birthdate keeps the fallback below, and a null avatar is stored as an empty string; the
     * loader handles each of these.
     */
    public static void saveUserDataInSharedPref(Context context, UserDataV7 userData) {

        Bitmap userAvatar = userData.GetAvatar();
        String gender = "";
        // 1990-01-01 00:00 UTC when no birthdate is set
        long date = 631152000000L;
        if (userData.GetGender() != null)
            gender = userData.GetGender().name();
        if (userData.GetBirthdate() != null)
            date = userData.GetBirthdate().getTime();
        String fname = userData.GetFirstName();
        String lname = userData.GetLastName();
        String rzrId = userData.GetRazerId();
        float height = userData.GetHeight();
        float weight = userData.GetWeight();
        String city = userData.GetCity();
        String country = userData.GetCountry();
        String timezone = userData.GetTimezone();
        FitnessUnit heightFitnessUnit = userData.GetHeightFitnessUnit();
        // Stored as true for anything but Metric, so a null unit is saved as true and later loaded
        // as Imperial. The weight flag below follows the same rule.
        boolean heightUnit = true;
        if (heightFitnessUnit != null && heightFitnessUnit == FitnessUnit.Metric) {
            heightUnit = false;
        }
        FitnessUnit weightFitnessUnit = userData.GetWeightFitnessUnit();
        boolean weightUnit = true;
        if (weightFitnessUnit != null && weightFitnessUnit == FitnessUnit.Metric) {
            weightUnit = false;
        }
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // Only the first email login is written here; phone logins and further email entries are
        // not saved by this method. The loader, however, reads back every stored LoginData row.
        if (userData.GetEmailLoginCount() > 0) {
            dbHelper.save(userData.GetEmailLogin(0));
        }

        String imageString = "";
        if (userAvatar != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is PNG-encoded and then Base64-encoded into one string so it fits a string
            // preference. PNG is lossless, so the quality argument has no effect.
            userAvatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        SharedPrefHelper.saveData(context, Constants.SP_AVATAR, imageString);
        SharedPrefHelper.saveData(context, Constants.SP_GENDER, gender);
        SharedPrefHelper.saveData(context, Constants.SP_DATE, date);
        SharedPrefHelper.saveData(context, Constants.SP_HEIGHT, height);
        SharedPrefHelper.saveData(context, Constants.SP_WEIGHT, weight);
        SharedPrefHelper.saveData(context, Constants.SP_FNAME, fname);
        SharedPrefHelper.saveData(context, Constants.SP_LNAME, lname);
        SharedPrefHelper.saveData(context, Constants.SP_RZRID, rzrId);
        SharedPrefHelper.saveData(context, Constants.SP_CITY, city);
        SharedPrefHelper.saveData(context, Constants.SP_COUNTRY, country);
        SharedPrefHelper.saveData(context, Constants.SP_TIMEZONE, timezone);
        SharedPrefHelper.saveData(context, Constants.SP_HEIGHT_UNIT, heightUnit);
        SharedPrefHelper.saveData(context, Constants.SP_WEIGHT_UNIT, weightUnit);
        SharedPrefHelper.saveData(context, Constants.SP_AUTO_TIMEZONE, userData.IsAutoTimezoneEnabled());
        SharedPrefHelper.saveData(context, Constants.SP_AUTO_LOCATION, userData.IsAutoLocationEnabled());
        SharedPrefHelper.saveData(context, Constants.SP_IS_PUSH_NOTIFICATION_ENABLED, userData.IsPushNotificationEnabled());

    }

    /**
     * Rebuilds a UserDataV7 from the database logins and the preference keys written by
     * saveUserDataInSharedPref, and returns null when the date reads as -1. Absent numbers and
     * flags come back as whatever SharedPrefHelper yields for a missing key.
     */
    public static UserDataV7 loadUserDataFromSharedPref(Context context) {
        UserDataV7 userData = new UserDataV7();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        List<LoginData> result = dbHelper.queryAll(new LoginData());
        Iterator<LoginData> itr = result.iterator();
        while (itr.hasNext()) {
            LoginData next = itr.next();
            String username = next.Login;
            boolean verified = next.Verified;
            long timestamp = next.TimeStamp;
            // Each login is classed as email or phone by whether Utility.isEmailValid accepts its
            // text.
            if (Utility.isEmailValid(username)) {
                userData.AddEmailLogin(username, verified, timestamp);
            } else {
                userData.AddPhoneLogin(username, verified, timestamp);
            }
        }

        Bitmap userAvatar = null;
        String imageString = SharedPrefHelper.getStringData(context, Constants.SP_AVATAR);
        // Save writes an empty string when there is no avatar, so only non-empty text is decoded.
        // If the bytes are not a valid image, BitmapFactory returns null and the avatar stays
        // unset.
        if (!imageString.equalsIgnoreCase("")) {
            byte[] decodeBytes = Base64.decode(imageString, Base64.DEFAULT);
            userAvatar = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
        }
        String gender = SharedPrefHelper.getStringData(context, Constants.SP_GENDER);
        long date = SharedPrefHelper.getLongData(context, Constants.SP_DATE);
        // A date of -1 is treated as no saved profile: null is returned and the logins gathered
        // above are dropped. Save always writes a date, so this case arises before any save or
        // after deleteUserData, provided a missing key reads as -1.
        if (date == -1) {
            return null;
        }
        Date userDate = new Date(date);
        float height = SharedPrefHelper.getFloatData(context, Constants.SP_HEIGHT);
        float weight = SharedPrefHelper.getFloatData(context, Constants.SP_WEIGHT);
        // Negative sizes are clamped to zero, so a stored -1.5 loads as 0 while 72.5 passes
        // through unchanged.
        height = height < 0 ? 0 : height;
        weight = weight < 0 ? 0 : weight;
        String fname = SharedPrefHelper.getStringData(context, Constants.SP_FNAME);
        String lname = SharedPrefHelper.getStringData(context, Constants.SP_LNAME);
        String rzrId = SharedPrefHelper.getStringData(context, Constants.SP_RZRID);
        boolean heightUnit = SharedPrefHelper.getBooleanData(context, Constants.SP_HEIGHT_UNIT);
        // true maps back to Imperial and false to Metric, the inverse of the flag chosen on save.
        FitnessUnit heightFitnessUnit = heightUnit ? FitnessUnit.Imperial : FitnessUnit.Metric;
        boolean weightUnit = SharedPrefHelper.getBooleanData(context, Constants.SP_WEIGHT_UNIT);
        FitnessUnit weightFitnessUnit = weightUnit ? FitnessUnit.Imperial : FitnessUnit.Metric;
        String city = SharedPrefHelper.getStringData(context, Constants.SP_CITY);
        String country = SharedPrefHelper.getStringData(context, Constants.SP_COUNTRY);
        String timezone = SharedPrefHelper.getStringData(context, Constants.SP_TIMEZONE);
        boolean autoTimezone = SharedPrefHelper.getBooleanData(context, Constants.SP_AUTO_TIMEZONE);
        boolean autoLocation = SharedPrefHelper.getBooleanData(context, Constants.SP_AUTO_LOCATION);
        boolean showNotification = SharedPrefHelper.getBooleanData(context, Constants.SP_IS_PUSH_NOTIFICATION_ENABLED);
        userData.SetAvatar(userAvatar);
        // An empty gender, or a name with no matching Gender constant (Enum.valueOf throws
        // IllegalArgumentException), falls back to Gender.human, so a bad stored value never
        // aborts the load.
        if (!TextUtils.isEmpty(gender)) {
            try {
                userData.SetGender(Gender.valueOf(gender));
            } catch (IllegalArgumentException e) {
                userData.SetGender(Gender.human);
            }
        } else
            userData.SetGender(Gender.human);
        userData.SetBirthdate(userDate);
        userData.SetHeight(height);
        userData.SetWeight(weight);
        userData.SetFirstName(fname);
        userData.SetLastName(lname);
        userData.SetRazerId(rzrId);
        userData.SetCity(city);
        userData.SetCountry(country);
        userData.SetTimezone(timezone);
        userData.SetHeightFitnessUnit(heightFitnessUnit);
        userData.SetWeightFitnessUnit(weightFitnessUnit);
        userData.SetAutoTimezone(autoTimezone);
        userData.SetAutoLocation(autoLocation);
        userData.SetPushNotification(showNotification);
        return userData;
    }

    /**
     * Removes the profile keys written by saveUserDataInSharedPref, then every stored LoginData
     * row. The registration key, device ID, goals and per-day flags are left in place.
     */
    public static void deleteUserData(Context context) {
        SharedPrefHelper.deleteData(context, Constants.SP_AVATAR);
        SharedPrefHelper.deleteData(context, Constants.SP_GENDER);
        SharedPrefHelper.deleteData(context, Constants.SP_DATE);
        SharedPrefHelper.deleteData(context, Constants.SP_HEIGHT);
        SharedPrefHelper.deleteData(context, Constants.SP_WEIGHT);
        SharedPrefHelper.deleteData(context, Constants.SP_FNAME);
        SharedPrefHelper.deleteData(context, Constants.SP_LNAME);
        SharedPrefHelper.deleteData(context, Constants.SP_RZRID);
        SharedPrefHelper.deleteData(context, Constants.SP_CITY);
        SharedPrefHelper.deleteData(context, Constants.SP_COUNTRY);
        SharedPrefHelper.deleteData(context, Constants.SP_TIMEZONE);
        SharedPrefHelper.deleteData(context, Constants.SP_HEIGHT_UNIT);
        SharedPrefHelper.deleteData(context, Constants.SP_WEIGHT_UNIT);
        SharedPrefHelper.deleteData(context, Constants.SP_AUTO_TIMEZONE);
        SharedPrefHelper.deleteData(context, Constants.SP_AUTO_LOCATION);
        SharedPrefHelper.deleteData(context, Constants.SP_IS_PUSH_NOTIFICATION_ENABLED);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.deleteAll(new LoginData());
    }

    public static void saveRegistrationKey(Context context, String registrationKey) {
        SharedPrefHelper.saveData(context, Constants.SP_REGISTRATION_KEY, registrationKey);
    }

    public static String getRegistrationKey(Context context, String registrationKey) {
        return SharedPrefHelper.getStringData(context, Constants.SP_REGISTRATION_KEY);
    }

    /**
     * A null context yields DAILY without reading preferences; otherwise the stored int is mapped
     * to a TimeRange by TimeRange.convert.
     */
    public static TimeRange getCurrentTimeRangePref(Context context) {
        if (context == null)
            return TimeRange.DAILY;
        return TimeRange.convert(SharedPrefHelper.getIntData(context, TIME_RANGE_PREF));
    }

    /**
     * Reads the PREFS_NAME file directly rather than through SharedPrefHelper, with mode 0
     * (Context.MODE_PRIVATE). A value of -1 means no start time is stored, and the start of today
     * is used instead.
     */
    public static long getSavedStartTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, 0);
        long time =  pref.getLong(START_TIME, -1);
        if (time == -1) {
            time = TimeUtils.getStartOfToday(context);
        }
        return time;
    }

	public static void setCurrentDeviceID(Context context, String deviceID) {
        SharedPrefHelper.saveData(context, Constants.SP_CURRENT_DEVICE, deviceID);
    }

    public static String getCurrentDeviceID(Context context) {
        return SharedPrefHelper.getStringData(context, Constants.SP_CURRENT_DEVICE);
    }

    /**
     * Each tab gets its own flag key, so a tab named steps is stored as SETTINGS_steps and never
     * collides with another tab.
     */
    public static void saveSettingsChanged(Context context, String tab, boolean isChanged) {
        SharedPrefHelper.saveData(context, "SETTINGS_" + tab, isChanged);
    }

    public static boolean getSettingsChanged(Context context, String tab) {
        return SharedPrefHelper.getBooleanData(context, "SETTINGS_" + tab);
    }

    /**
     * Reads each goal separately. A negative main goal is taken as no saved goals, and a fresh
     * Goals object is returned instead of the partly read values.
     */
    public static Goals loadUserGoals(Context context) {
        Goals goals = new Goals();
        goals.steps = SharedPrefHelper.getIntData(context, "SP_GOAL_STEP");
        goals.distance = SharedPrefHelper.getFloatData(context, "SP_GOAL_DISTANCE");
        goals.calories = SharedPrefHelper.getIntData(context, "SP_GOAL_CALORIES");
        goals.activeMinutes = SharedPrefHelper.getIntData(context, "SP_GOAL_ACTIVE_MINUTE");
        goals.mainGoal = SharedPrefHelper.getIntData(context, "SP_GOAL_MAIN_GOAL");
        if(goals.mainGoal < 0){
            return new Goals();
        }
        return goals;
    }

    /**
     * A null goals object is ignored rather than clearing the stored values.
     */
    public static void saveGoalsInSharedPref(Context context, Goals goals) {
        if (goals == null)
            return;
        SharedPrefHelper.saveData(context, "SP_GOAL_STEP", goals.steps);
        SharedPrefHelper.saveData(context, "SP_GOAL_DISTANCE", goals.distance);
        SharedPrefHelper.saveData(context, "SP_GOAL_CALORIES", goals.calories);
        SharedPrefHelper.saveData(context, "SP_GOAL_ACTIVE_MINUTE", goals.activeMinutes);
        SharedPrefHelper.saveData(context, "SP_GOAL_MAIN_GOAL", goals.mainGoal);
    }

    /**
     * One flag per alarm id under the ALARM_SYNC_ prefix; saveAlarmSync below writes the same key.
     */
    public static boolean getAlarmSync(Context context, String id) {
        return SharedPrefHelper.getBooleanData(context, "ALARM_SYNC_" + id);
    }

    public static void saveAlarmSync(Context context, String id, boolean isSync) {
        SharedPrefHelper.saveData(context, "ALARM_SYNC_" + id, isSync);
    }

    /**
     * The key embeds the start of today, so the flag is per day and per goal. For goal id 3, a new
     * day gives a new key, and the previous day's value is no longer read.
     */
    public static void saveGoalsNotificationStatus(Context context, int notificationGoalsID, boolean isSend) {
        SharedPrefHelper.saveData(context, "GOALS_NOTIFICATION_" + TimeUtils.getStartOfToday(context)
                + "_" + notificationGoalsID, isSend);
    }

    public static boolean getGoalsNotificationStatus(Context context, int notificationGoalsID) {
        return SharedPrefHelper.getBooleanData(context, "GOALS_NOTIFICATION_" + TimeUtils.getStartOfToday(context)
                + "_" + notificationGoalsID);
    }

    /**
     * Keyed by the start of today like the goal flags, so on each new day it reads as unset until
     * setBatteryNotificationStatus runs. Keys from past days stay stored.
     */
    public static boolean getBatteryNotificationStatus(Context context) {
        return SharedPrefHelper.getBooleanData(context, "BATTERY_NOTIFICATION_" + TimeUtils.getStartOfToday(context));
    }

    public static void setBatteryNotificationStatus(Context context) {
        SharedPrefHelper.saveData(context, "BATTERY_NOTIFICATION_" + TimeUtils.getStartOfToday(context), true);
    }
}

package com.tallavik.android.nabu.base.utils;

/**
 * Keys for SharedPreferences values and intent extras. A key already held by SharedPrefConstants
 * keeps that value, so data stored under it stays readable.
 */
public class Constants {
    // intent extras
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public static final String EXTRA_MODEL = "EXTRA_MODEL";
    public static final String EXTRA_FIRST_SETUP = "EXTRA_FIRST_SETUP";
    public static final String EXTRA_FROM_DEVICE_DETAIL = "EXTRA_FROM_DEVICE_DETAIL";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";

    // user profile
    public static final String SP_AVATAR = "SP_AVATAR";
    public static final String SP_AVATAR_CHANGED = "SP_AVATAR_CHANGED";
    public static final String SP_GENDER = "SP_GENDER";
    public static final String SP_DATE = "SP_DATE";
    public static final String SP_HEIGHT = "SP_HEIGHT";
    public static final String SP_WEIGHT = "SP_WEIGHT";
    public static final String SP_HEIGHT_UNIT = "SP_HEIGHT_UNIT";
    public static final String SP_WEIGHT_UNIT = "SP_WEIGHT_UNIT";
    public static final String SP_FNAME = "SP_FNAME";
    public static final String SP_LNAME = "SP_LNAME";
    public static final String SP_RZRID = "SP_ACCOUNT_ID";
    public static final String SP_CITY = "SP_CITY";
    public static final String SP_COUNTRY = "SP_COUNTRY";
    public static final String SP_TIMEZONE = "SP_TIMEZONE";
    public static final String SP_AUTO_TIMEZONE = "SP_AUTO_TIMEZONE";
    public static final String SP_AUTO_LOCATION = "SP_AUTO_LOCATION";
    public static final String SP_IS_PUSH_NOTIFICATION_ENABLED = "SP_IS_PUSH_NOTIFICATION_ENABLED";
    public static final String SP_USER_DATA_CHANGED = "SP_USER_DATA_CHANGED";
    /**
     * Also the marker of a registration error message ("SP_REGISTRATION_KEY,key"), so it must not
     * contain a comma.
     */
    public static final String SP_REGISTRATION_KEY = "SP_REGISTRATION_KEY";

    // device
    public static final String SP_CURRENT_DEVICE = SharedPrefConstants.CURRENT_DEVICE;
    public static final String SP_FW_UPDATE_IN_PROGRESS = "SP_FW_UPDATE_IN_PROGRESS";
    public static final String DEVICE_REMOVED = "DEVICE_REMOVED";
    public static final String SCAN_BANNED = "SCAN_BANNED";

    public static final String[] FACEBOOK_PERMISSIONS = {"public_profile"};
}

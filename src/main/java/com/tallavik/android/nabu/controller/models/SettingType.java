package com.tallavik.android.nabu.controller.models;

/**
 * Names which group of band settings a request concerns. Keep constant names exactly as written,
 * mixed case included. Renaming one changes the string from name() and what valueOf() accepts.
 */
public enum SettingType {
    /**
     * Does not matter what type of settings it is.
     */
    ALL,
    BASIC,
    /**
     * Name of the Device
     */
    BAND_NAME,
    /**
     * Settings like age, weight, calories, steps data etc
     */
    BIO_DATA,
    /**
     * Customize Screens on your Device
     */
    CUSTOMIZED_SCREEN,
    /**
     * Set Language on your device.
     */
    LANGUAGE,
    /**
     * Options like Bed time, wake up time, light intensity etc
     */
    SLEEP,
    /**
     * Resets the current data recorded by Fitness bands.
     */
    RESET_FITNESS,
    /**
     * Sets all the states of LED.
     */
    LED,
    /**
     * Turn on/off Alarm LED.
     */
    Alarm_LED,
    /**
     * Turn testing of Alarm LED on/off.
     */
    TEST_Alarm_LED,
    /**
     * Turn on/off IncomingCall LED.
     */
    IncomingCall_LED,
    /**
     * Turn testing of IncomingCall LED on/off.
     */
    TEST_IncomingCall_LED,
    /**
     * Turn on/off Notification LED.
     */
    Notification_LED,
    /**
     * Turn testing of Notification LED on/off.
     */
    TEST_Notification_LED,
    /**
     * Set Screen Timeout for turning off the screen on your device.
     */
    SCREEN_TIME_OUT,
    /**
     * Set gesture control for your device.
     */
    GESTURE,
    /**
     * Set Alarm.
     */
    ALARM,
    /**
     * Set double tap feature
     */
    DOUBLE_TAP,
    /**
     * Block Notification feature
     */
    BLOCK_NOTIFICATION,
    /**
     * Power Status of USB port
    */
    USB_POWER_STATUS
}

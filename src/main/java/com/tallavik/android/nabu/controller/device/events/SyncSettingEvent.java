/*
 * Reports the outcome of downloading or uploading settings for one device as a device id, a status
 * string and an error message, with toString for logging.
 */
package com.tallavik.android.nabu.controller.device.events;

public class SyncSettingEvent {

    /**
     * Each status value equals its constant's name, so getStatus can be compared against these
     * with equals.
     */
    public static String DOWNLOAD_SETTING_SUCCESS = "DOWNLOAD_SETTING_SUCCESS";
    public static String DOWNLOAD_SETTING_FAIL = "DOWNLOAD_SETTING_FAIL";
    public static String UPLOAD_SETTING_SUCCESS = "UPLOAD_SETTING_SUCCESS";
    public static String UPLOAD_SETTING_FAIL = "UPLOAD_SETTING_FAIL";

    private String deviceId = "";
    private String status = "";
    private String errorMessage = "";

    public String getDeviceId() {
        return deviceId;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Assigns all three fields exactly as passed, null included.
     */
    public SyncSettingEvent(String deviceId, String status, String errorMessage) {
        this.deviceId = deviceId;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "SyncSettingEvent{" +
                "deviceId='" + deviceId + '\'' +
                ", status='" + status + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}

/*
 * Loads, saves and syncs per-device NabuSettings. Settings are DatabaseHelper rows matched by
 * DeviceID, and device model and serial number come from AppSingleton's paired-device list. Saves
 * that come from a user change also set a per-device flag through SharedPrefUtils. Server sync is
 * handed to SettingsService through JobIntentService, with extras choosing upload or download.
 * Logging is gated by enableLog, which starts as false.
 */
package com.tallavik.android.nabu.controller.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.services.SettingsService;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;

import java.util.ArrayList;

public class BandSettingsFactory {
    private static BandSettingsFactory instance;
    /**
     * Gates every Logger call in this class; while it is false, failed guards return silently.
     */
    boolean enableLog = false;

    private BandSettingsFactory() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static BandSettingsFactory getInstance() {
        if (instance == null) {
            synchronized (BandSettingsFactory.class) {
                if (instance == null) {
                    instance = new BandSettingsFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Targets whichever device is current in AppSingleton.
     */
    @Deprecated
    public void saveSettings(Context context, NabuSettings nabuBandSettings, boolean isSettingsChange) {
        String deviceId = AppSingleton.getInstance().getCurrentDeviceId(context);
        saveSettings(context, deviceId, nabuBandSettings, isSettingsChange);
    }

    /**
     * Needs non-null settings, a non-empty deviceId and a non-empty settings DeviceID, otherwise
     * returns without saving. The two IDs are checked only for emptiness, and the saved row
     * carries the settings' own DeviceID.
     */
    public void saveSettings(Context context, String deviceId, NabuSettings nabuBandSettings, boolean isSettingsChange) {
        if (nabuBandSettings == null) {
            if (enableLog) {
                Logger.e("onSaveSettings: settings is null");
            }
            return;
        }

        if (TextUtils.isEmpty(deviceId)) {
            if (enableLog) {
                Logger.i("onSaveSettings: " + "Device ID null");
            }
            return;
        }

        if (TextUtils.isEmpty(nabuBandSettings.DeviceID)) {
            if (enableLog) {
                Logger.i("onSaveSettings: " + "settings deviceId is null");
            }
            return;
        }
        // On a save that is not a user change, Model and SerialNumber are refreshed from the
        // paired device when known; a blank lookup leaves the old values.
        if (!isSettingsChange) {
            String model = AppSingleton.getInstance().getModelByWearableDeviceID(context, deviceId);
            String snumber = AppSingleton.getInstance().getSerialNumberByDeviceID(context, deviceId);
            if (!TextUtils.isEmpty(model)) {
                nabuBandSettings.Model = model;
            }
            if (!TextUtils.isEmpty(snumber)) {
                nabuBandSettings.SerialNumber = snumber;
            }
        }
        DatabaseHelper.getInstance(context).save(nabuBandSettings);

        // Only user changes raise the per-device changed flag; this method never lowers it.
        if (isSettingsChange) {
            SharedPrefUtils.saveSettingsChanged(context, deviceId, isSettingsChange);
        }
    }

    /**
     * Without a current paired device, returns a blank NabuSettings rather than null.
     */
    public NabuSettings loadSettings(Context context) {
        if (AppSingleton.getInstance().haveCurrentDevice(context)) {
            return loadSettings(context, AppSingleton.getInstance().getCurrentDeviceId(context));
        } else
            return new NabuSettings();
    }

    /**
     * Returns null only for an empty deviceId. Otherwise it returns the first stored row with that
     * DeviceID, or a default carrying this deviceId plus the current device's model and serial
     * number when the table is empty, nothing matches or a NullPointerException is thrown.
     */
    public NabuSettings loadSettings(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            if (enableLog) {
                Logger.d("onLoadSetting, DeviceId is null");
            }
            return null;
        }

        NabuSettings defaultSetting = new NabuSettings();
        defaultSetting.DeviceID = deviceId;
        defaultSetting.Model = AppSingleton.getInstance().getCurrentDeviceModel(context);
        defaultSetting.SerialNumber = AppSingleton.getInstance().getCurrentDeviceSerialNumber(context);

        try {
            // Reads every settings row and filters in memory.
            ArrayList<NabuSettings> list = DatabaseHelper.getInstance(context).queryAll(new NabuSettings());
            if (list == null || list.size() <= 0) {
                return defaultSetting;
            }

            for (NabuSettings nabuBandSettings : list) {
                if (deviceId.equals(nabuBandSettings.DeviceID)) {
                    if (enableLog) {
                        Logger.i("Load Setting from db: " + nabuBandSettings.toString());
                    }
                    return nabuBandSettings;
                }
            }

            if (enableLog) {
                Logger.i("no setting is find in db");
            }
            return defaultSetting;
        } catch (NullPointerException e) {
            if (enableLog) {
                Logger.d(e.getMessage());
            }
            return defaultSetting;
        }
    }

    public void deleteAllSettings(Context context) {
        try {
            DatabaseHelper.getInstance(context).deleteAll(new NabuSettings());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enqueues SettingsService with no extras; an exception from enqueueing is printed and
     * dropped.
     */
    public void syncSettingsWithServer(Context context) {
        Intent intent = new Intent(context, SettingsService.class);
        try {
            JobIntentService.enqueueWork(context, SettingsService.class, 1, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extras tell SettingsService which device to handle and in which direction. All three
     * methods use job ID 1, since JobIntentService needs one ID per service class.
     */
    public void uploadSettings(Context context, String deviceID) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DEVICE_ID", deviceID);
        bundle.putBoolean("UPLOAD_SETTINGS", true);
        Intent intent = new Intent(context, SettingsService.class);
        intent.putExtras(bundle);
        JobIntentService.enqueueWork(context, SettingsService.class, 1, intent);
    }

    /**
     * Same as uploadSettings but flags a download, and enqueue errors are caught here.
     */
    public void downloadSettings(Context context, String deviceID) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DEVICE_ID", deviceID);
        bundle.putBoolean("DOWNLOAD_SETTINGS", true);
        Intent intent = new Intent(context, SettingsService.class);
        intent.putExtras(bundle);
        try {
            JobIntentService.enqueueWork(context, SettingsService.class, 1, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum SettingType {
        ALL, GENERAL, BIO_DATA, OLED_BRIGHTMESS, VIBRATION, GOALS
    }
}

/*
 * Syncs band settings between local storage and the server through MisoService as queued
 * JobIntentService work. onHandleWork reads the intent extras. With a device id and an
 * UPLOAD_SETTINGS or DOWNLOAD_SETTINGS key, it runs that one sync. With no extras, it visits every
 * paired device and uploads when that device's settings-changed flag is set, otherwise downloads.
 * Results arrive in asynchronous callbacks that save the settings with BandSettingsFactory, post a
 * SyncSettingEvent on BleEventBus and call stopSelf.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.models.xml.UploadSettingResponse;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.SyncSettingEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;

import java.util.List;

public class SettingsService extends JobIntentService {
    /**
     * Set in onHandleWork before either start method runs; when it is null both methods return
     * without a request or an event.
     */
    MisoService misoService;
    private BleEventBus mBleEventBus = BleEventBus.getInstance();

    boolean enableLog = false;

    /**
     * Uploads the locally stored settings for one device, and on success records the sync time
     * locally too.
     */
    protected void startUploadSettings(final String deviceId) {
        final NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(this, deviceId);

        if(misoService != null) {
            misoService.newUploadSettingsProcessor().request(SettingsService.this, deviceId, settings, new RequestCallback<UploadSettingResponse>() {
                @Override
                public void onRequestSuccess(UploadSettingResponse result) {
                    if (enableLog) Logger.d("Upload settings result: " + result.Status);
                    // Clearing the flag makes a later run without extras download this device's
                    // settings instead of uploading them again.
                    SharedPrefUtils.saveSettingsChanged(SettingsService.this, deviceId, false);
                    // The same object that was uploaded is stamped and saved, so local and server
                    // settings match apart from LastSyncTime.
                    settings.LastSyncTime = System.currentTimeMillis();
                    BandSettingsFactory.getInstance().saveSettings(SettingsService.this, deviceId, settings, false);
                    mBleEventBus.post(new SyncSettingEvent(deviceId, SyncSettingEvent.UPLOAD_SETTING_SUCCESS, null));
                    stopSelf();
                }

                @Override
                public void onRequestFailed(String error) {
                    if (enableLog) Logger.d("Upload settings failed: " + error);

                    mBleEventBus.post(new SyncSettingEvent(deviceId, SyncSettingEvent.UPLOAD_SETTING_FAIL, error));
                    stopSelf();
                }
            });
        }
    }

    /**
     * Replaces local settings with the server's copy; a null result counts as a failure and
     * nothing is saved.
     */
    protected void startDownloadSettings(final String deviceId)
    {
        if(misoService != null) {
            misoService.newDownloadSettingsProcessor().request(SettingsService.this, deviceId, new RequestCallback<NabuSettings>() {
                @Override
                public void onRequestSuccess(NabuSettings settings) {
                    if (enableLog) Logger.d("Download settings result: " + settings);
                    // A null body is reported as DOWNLOAD_SETTING_FAIL with the message "Setting
                    // is null", so listeners see one failure event for both cases.
                    if (settings != null) {
                        settings.LastSyncTime = System.currentTimeMillis();
                        BandSettingsFactory.getInstance().saveSettings(SettingsService.this, deviceId, settings, false);
                        mBleEventBus.post(new SyncSettingEvent(deviceId, SyncSettingEvent.DOWNLOAD_SETTING_SUCCESS, null));
                    } else {
                        mBleEventBus.post(new SyncSettingEvent(deviceId, SyncSettingEvent.DOWNLOAD_SETTING_FAIL, "Setting is null"));
                    }
                    stopSelf();
                }

                @Override
                public void onRequestFailed(String error) {
                    if (enableLog) Logger.d("Download settings failed: " + error);

                    mBleEventBus.post(new SyncSettingEvent(deviceId, SyncSettingEvent.DOWNLOAD_SETTING_FAIL, error));
                    stopSelf();
                }
            });
        }
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent != null) {
            // Fetched on each job so the start methods below have a service to call.
            misoService = APIModule.getInstance().provideMisoService();

            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                if (extras.containsKey("EXTRA_DEVICE_ID")) {
                    String deviceId = extras.getString("EXTRA_DEVICE_ID");

                    // When both keys are present upload wins; when neither is present, or the id
                    // is empty, no request is made and no event is posted.
                    if (!TextUtils.isEmpty(deviceId)) {
                        if (extras.containsKey("UPLOAD_SETTINGS")) {
                            startUploadSettings(deviceId);
                        } else if (extras.containsKey("DOWNLOAD_SETTINGS")) {
                            startDownloadSettings(deviceId);
                        }
                    }
                } else {
                    // Extras without a device id end the service with no event.
                    if (enableLog) Logger.d("deviceid is null");
                    stopSelf();
                }
            } else {
                // Each device starts its own request; for example, device A with changed settings
                // uploads and device B without changes downloads, and each callback calls stopSelf
                // when it finishes.
                List<WearableDevice> listPairedDevice = AppSingleton.getInstance().getPairedDeviceList(this);
                for(WearableDevice device : listPairedDevice)
                {
                    if(SharedPrefUtils.getSettingsChanged(this,device.mDeviceId))
                        startUploadSettings(device.mDeviceId);
                    else
                        startDownloadSettings(device.mDeviceId);
                }
            }
        }
        else {
            // A null intent only stops the service.
            stopSelf();
        }
    }
}

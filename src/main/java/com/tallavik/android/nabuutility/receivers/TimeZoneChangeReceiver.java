/*
 * Handles time zone changes and then pushes the phone time to the current band. With auto time
 * zone on, it stores the new default zone ID in the SDK user data. It then marks the profile
 * changed, starts the profile upload and enqueues a report, whose flag lets
 * NetworkStateChangeReceiver retry it. The band part runs for every broadcast this receiver gets.
 * A disconnected band gets a sync service start and a write after 5 seconds; a connected band is
 * written at once.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.TimeZone;

public class TimeZoneChangeReceiver extends BroadcastReceiver {
    /**
     * Created on first use per receiver instance and bound to the main looper, so the delayed
     * write runs on the main thread.
     */
    Handler mHandler = null;
    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            UserDataV7 userDataV7 = AppSingleton.getInstance().getSDKUserData(context);

            if (userDataV7 != null) {
                // With auto time zone off, the stored zone is left alone, but the band time is
                // still written below.
                if (userDataV7.IsAutoTimezoneEnabled()) {
                    final String newTimeZone = TimeZone.getDefault().getID();
                    userDataV7.SetTimezone(newTimeZone);
                    AppSingleton.getInstance().setSDKUserData(context, userDataV7);
                    SharedPrefHelper.saveData(context, Constants.SP_USER_DATA_CHANGED, true);
                    try {
                        Intent service = new Intent(context, UserProfileService.class);
                        context.startService(service);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    // Set before enqueueing, so the report can be enqueued again on the next
                    // network connection if this attempt does not get through.
                    SharedPrefHelper.saveData(context, "IS_TIME_ZONE_CHANGED", true);

                    final Intent timeZoneChangeIntent = new Intent(context, TimeZoneChangedReportService.class);
                    try {
                        // Job id 11 matches the one NetworkStateChangeReceiver uses for the same
                        // service.
                        JobIntentService.enqueueWork(context, TimeZoneChangedReportService.class, 11, timeZoneChangeIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }


        final BLETaskUtils bleTaskUtils = BLETaskUtils.getInstance();
        final WearableDevice device = AppSingleton.getInstance().getCurrentDevice(context);
        if (device != null) {
            if (!AppSingleton.getInstance().getConnectedDevice()
                    .contains(device.mAddress)) {
                Intent syncServiceIntent = new Intent(context, SyncService.class);
                try {
                    // The sync service is expected to reconnect the band. The write is delayed 5 *
                    // 1000 = 5000 ms to give it time, and it runs even if the band is still not
                    // connected.
                    ContextCompat.startForegroundService(context, syncServiceIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (mHandler == null){
                    mHandler = new Handler(Looper.getMainLooper());
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeTimeAndPreferences(context, device, bleTaskUtils);
                    }
                }, 5*1000);
            } else {
                writeTimeAndPreferences(context, device, bleTaskUtils);
            }
        }

    }

    /**
     * Always sets the band time. With stored settings it also reads the watch preferences for
     * model "04" and writes user preferences when ClockFormat is 0. Each step has its own try, so
     * a failure in one does not skip the other.
     */
    private void writeTimeAndPreferences(Context context, WearableDevice device, BLETaskUtils bleTaskUtils) {
        NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(context, device.mDeviceId);
        bleTaskUtils.setTime(context, device.mAddress);
        if (nabuSettings != null) {
            try {
                if (TextUtils.equals(device.mModel, "04")) {
                    bleTaskUtils.readWatchSettingPreference(context, AppSingleton.getInstance().getCurrentDeviceMacAddress(context));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (nabuSettings.ClockFormat == 0) {
                    bleTaskUtils.setUserPreferenceSettings(context, device.mAddress, nabuSettings);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}

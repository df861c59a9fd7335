/*
 * Reacts to connectivity changes. It posts a NetworkConnectionStateChangedEvent with 1 when
 * connected and 0 otherwise. On connect it also runs work queued while offline: a time zone
 * report, pending handshakes, fitness DB invalidation, and a throttled fitness upload with an
 * optional data migration request.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.MigrateStatus;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.services.FitnessUploadService;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UploadPendingHandshakeService;
import com.tallavik.android.nabu.controller.system.events.NetworkConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Utility.isNetworkConnected(context)) {
            NetworkConnectionStateChangedEvent event = new NetworkConnectionStateChangedEvent(1);
            BleEventBus.getInstance().post(event);

            // This flag is set by TimeZoneChangeReceiver, and the same job id 11 is used here, as
            // JobIntentService expects one id per service class. The flag is not cleared here.
            if(SharedPrefHelper.getBooleanData(context, "IS_TIME_ZONE_CHANGED")){
                final Intent timeZoneChangeIntent = new Intent(context, TimeZoneChangedReportService.class);
                try {
                    JobIntentService.enqueueWork(context, TimeZoneChangedReportService.class, 11, timeZoneChangeIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            // A non-empty stored handshake list means uploads are still pending.
            if (!TextUtils.isEmpty(SharedPrefHelper.getStringData(context, "Hand_SHAKE_LIST"))) {
                context.startService(new Intent(context, UploadPendingHandshakeService.class));
            }


            final String invalidateSetting = "INVALIDATE_DB_DATA";
            boolean invalidate = SharedPrefHelper.getBooleanData(context, invalidateSetting);
            // The flag is cleared only after the DB update call returns, so one invalidation
            // request is handled once.
            if (invalidate) {
                DeviceUtils.updateFitnessDB(context);
                SharedPrefHelper.saveData(context, invalidateSetting, false);
            }

            // Only upload when more than one minute has passed since the last connection.
            long diff = System.currentTimeMillis() - SharedPrefHelper
                    .getLongData(context, "LAST_CONNECTION_STATUS");

            // The gap is measured from the previous connected broadcast, not from the last upload.
            // Broadcasts at 0 s, 40 s and 80 s give diffs of 40000 ms, and neither later one
            // uploads.
            if (diff > 60 * 1000) {
                Intent fitnessUploadServiceIntent = new Intent(context, FitnessUploadService.class);
                try {
                    JobIntentService.enqueueWork(context, FitnessUploadService.class, 44, fitnessUploadServiceIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (SharedPrefHelper.getBooleanData(context, "CACHED_DATA_MIGRATION")) {
                    APIModule.getInstance().provideMisoService().newMigrateNabuXDataProcessor().request(context,
                            new RequestCallback<MigrateStatus>() {
                                @Override
                                public void onRequestSuccess(MigrateStatus migrateStatus) {
                                    if (migrateStatus != null) {
                                        Logger.d("NetworkStateChangeReceiver: Data migration successful: " + migrateStatus.status + "(" + migrateStatus.code + ")");
                                        // The migration flag is cleared only on a non-null
                                        // success. A failed request leaves it set, so it is
                                        // retried on the next connection that passes the time
                                        // check.
                                        SharedPrefHelper.saveData(context, "CACHED_DATA_MIGRATION", false);
                                        if (migrateStatus.code == 9004) {
                                            // Code 9004 stores an expiry 36,000,000 ms ahead,
                                            // which is 10 hours after now.
                                            long expiryTime = System.currentTimeMillis() + 36000000L;
                                            SharedPrefHelper.saveData(context, "DOWNLOAD_MIGRATED_DATA", expiryTime);
                                        }
                                    }
                                }

                                @Override
                                public void onRequestFailed(String message) {
                                    Logger.d("NetworkStateChangeReceiver: Data migration failed" + message);
                                }
                            });
                }
            }

                // Saved on every connected broadcast, whether or not the upload ran; disconnects
                // do not touch it.
                SharedPrefHelper.saveData(context, "LAST_CONNECTION_STATUS", System.currentTimeMillis());
        } else {
            NetworkConnectionStateChangedEvent event = new NetworkConnectionStateChangedEvent(0);
            BleEventBus.getInstance().post(event);

        }
    }
}

/*
 * Handles the periodic alarm that keeps a paired band syncing. With a current device, it sets
 * NEED_RETRY_CONNECTION and then either retries auto-login, which requires network and a gap of
 * over 40 minutes since the last recorded try, or starts SyncService directly. It also queues
 * outstanding fitness processing at most every 30 minutes and polls the server for data-migration
 * status. Without a current device it cancels the alarm instead, and a failed auto-login cancels
 * it too and ends the process when the app is in the background.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.MigrateStatus;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.asynctasks.AsyncAutoLogin;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.OutstandingFitnessDetailProcessService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabu.controller.utils.AppUtils;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (AppSingleton.getInstance().getCurrentDevice(context) != null) {
            // Only read here; this receiver never writes the timestamp.
            long lastTriedTimeStamp = SharedPrefHelper.getLongData(context, "LAST_TRY_AUTO_LOGIN_TIMESTAMP");
            SharedPrefHelper.saveData(context, "NEED_RETRY_CONNECTION", true);

            // retry auto login only if the last try is older than 40 minutes
            long difference = System.currentTimeMillis() - lastTriedTimeStamp;
            // 2400000 ms is 40 × 60 × 1000. Example: a try 30 minutes ago gives a difference of
            // 1800000, which fails the check, so SyncService starts without a login attempt.
            if (Utility.isNetworkConnected(context) && difference > 2400000L) {
                new AsyncAutoLogin(new WeakReference<Context>(context), new AsyncTaskListener() {
                    @Override
                    public void onSuccess() {
                        Logger.d("Sync: Start Sync Service from Alarm Receiver");
                        try {
                            ContextCompat.startForegroundService(context, new Intent(context, SyncService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        final String macAddress;
                        String emailAddress = "";

                        // Only a message containing the registration key carries a device address;
                        // every other failure posts the event with an empty address and email.
                        if (!TextUtils.isEmpty(message) && message.contains(Constants.SP_REGISTRATION_KEY)) {
                            // The address is the second comma-separated field, e.g. "<key>,AA:BB"
                            // gives "AA:BB".
                            macAddress = message.split(",")[1];
                            UserDataV7 userDataV7 = AppSingleton.getInstance().getSDKUserData(context);
                            // Email comes from the first email login in the SDK user data, left
                            // empty when there is none.
                            if (userDataV7 != null && userDataV7.GetEmailLoginCount() > 0) {
                                emailAddress = userDataV7.GetEmailLogin(0).Login;
                            }
                        } else {
                            macAddress = "";
                        }

                        BleEventBus.getInstance().post(new TryAutoLoginFailedEvent(message, macAddress, emailAddress));
                        // The alarm is cancelled so no further login retries fire until
                        // setAlarmManager is called again, as BootCompleteReceiver and the
                        // Bluetooth-on path do.
                        Utilities.stopAlarmManager(context);
                        try {
                            // Only a process not in the foreground is ended; otherwise it keeps
                            // running after the event is posted.
                            if (!AppUtils.isApplicationInForeground(context)) {
                                System.exit(0);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).execute();
            } else {
                Logger.d("Sync: Start Sync Service from Alarm Receiver");
                try {
                    ContextCompat.startForegroundService(context, new Intent(context, SyncService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //check outstanding fitness data
            long lastTryTime = SharedPrefHelper.getLongData(context, "LAST_TRY_FITNESS_PROCESS");
            // 30 × 60 × 1000 = 1800000 ms must pass since the last try before processing is queued
            // again.
            if (System.currentTimeMillis() - lastTryTime > 30 * 60 * 1000) {
                // The timestamp is saved before enqueueing, so a throw from enqueueWork still
                // waits out the full 30 minutes.
                SharedPrefHelper.saveData(context, "LAST_TRY_FITNESS_PROCESS", System.currentTimeMillis());
                Intent fitnessIntent = new Intent(context, OutstandingFitnessDetailProcessService.class);
                try {
                    // JobIntentService expects every enqueue for one service to use the same job
                    // id, here 55.
                    JobIntentService.enqueueWork(context, OutstandingFitnessDetailProcessService.class, 55, fitnessIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on each alarm with a current device, whichever login branch was taken.
            check_data_migration_status(context);
        } else {
            // With no current device, nothing further is scheduled until setAlarmManager runs
            // again.
            Utilities.stopAlarmManager(context);
        }
    }

    /**
     * Polls only when DOWNLOAD_MIGRATED_DATA holds a time that has already passed and the network
     * is up; deleting the key turns polling off for good.
     */
    private void check_data_migration_status(final Context context) {
        long downloadTime = SharedPrefHelper.getLongData(context, "DOWNLOAD_MIGRATED_DATA");
        if (downloadTime > 0 && System.currentTimeMillis() > downloadTime && Utility.isNetworkConnected(context)) {
            APIModule.getInstance().provideMisoService().newMigrateNabuXDataProcessor().request(context, new RequestCallback<MigrateStatus>() {
                @Override
                public void onRequestSuccess(MigrateStatus migrateStatus) {
                    if (migrateStatus != null) {
                        try {
                            Logger.d("Alarm reciever: Data migration status: " + migrateStatus.status + "(" + migrateStatus.code + ")");
                            // Code 9001 stops polling, 9002 reschedules and 9003 applies the
                            // migrated data; any other code leaves the stored time alone, so the
                            // next alarm asks again.
                            switch (migrateStatus.code) {
                                case 9001:
                                    SharedPrefHelper.deleteData(context, "DOWNLOAD_MIGRATED_DATA");
                                    break;
                                case 9002:
                                    // A response at time T stores T + 1800000, so alarms in the
                                    // next 30 minutes skip the request.
                                    SharedPrefHelper.saveData(context, "DOWNLOAD_MIGRATED_DATA", System.currentTimeMillis() + 30 * 60 * 1000L);
                                    break;
                                case 9003:
                                    // INVALIDATE_DB_DATA is true only while updateFitnessDB runs;
                                    // if that throws, the catch leaves the flag true and the
                                    // schedule in place, so a later alarm retries.
                                    SharedPrefHelper.saveData(context, "INVALIDATE_DB_DATA", true);
                                    DeviceUtils.updateFitnessDB(context);
                                    SharedPrefHelper.saveData(context, "INVALIDATE_DB_DATA", false);
                                    SharedPrefHelper.deleteData(context, "DOWNLOAD_MIGRATED_DATA");
                                    NotificationUtils.sendTestNotificationToTray(context, context.getString(R.string.app_name), context.getString(R.string.your_fitness_data_migrated_successfully));
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestFailed(String message) {
                    // A failed request keeps the stored time, so the poll repeats on the next
                    // alarm.
                    Logger.d("Alarm Receiver: Data migration failed" + message);
                }
            });
        }
    }
}

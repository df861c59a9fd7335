/*
 * Handles intents delivered by Google Cloud Messaging through a wakeful broadcast receiver. Send
 * errors and deleted messages are only logged. A data message is acted on only when its "action"
 * extra equals "revoke", ignoring case. That runs onTokenRevoked, which stops alarms, sync and BLE
 * services, disconnects connected devices, clears credentials, both databases, preferences and
 * cached models, and records the revocation. Afterwards the process is ended if the app is in the
 * background, or the welcome screen is opened if it is in the foreground.
 */
package com.tallavik.android.nabuutility.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.CupboardLocalDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.serverhelper.CupboardRemoteDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.AppUtils;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tallavik.synapsesdk.HttpUtility;

import okhttp3.OkHttpClient;

public class GcmIntentService extends IntentService {

    /**
     * Looked up from the system on the first data message and reused for later intents handled by
     * this service instance.
     */
    NotificationManager notificationManager;

    public GcmIntentService() {
        // The string passed to IntentService becomes the name of its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }

    final OkHttpClient okHttpClient = HttpUtility.getInstance()
            .getOkHttpClient();

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        Logger.e("GCM: on handle intent service");
        // The type decides the branch below: send error, deleted messages, or an ordinary data
        // message.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Logger.e("GCM: error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Logger.e("GCM: deleted");

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                Logger.e(Utility.buildString("GCM: ", extras.toString()));

                // Only the "action" extra selects behaviour; a missing or empty action leaves the
                // message logged and otherwise ignored.
                if (extras.containsKey("action")) {

                    String action = extras.getString("action");

                    if (!TextUtils.isEmpty(action)) {
                        if (action.equalsIgnoreCase("revoke")) {
                            onTokenRevoked();
                        } else if (action
                                .equalsIgnoreCase("custom_notification")) {

                        } else if (action.equalsIgnoreCase("nabu_icons_update")) {

                        } else if (action
                                .equalsIgnoreCase("razer_notification")) {

                        }
                    }
                }
            }
        }
        // Releases the wake lock held by the receiver that started this intent; reached for every
        // intent whose extras are not null.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Wipes local user state in a fixed order: background work is stopped, then devices are
     * disconnected, then credentials, stored data and settings are cleared, and the revoked flag
     * is set last.
     */
    private void onTokenRevoked() {

        try {

            // Alarms and the sync service are stopped before any data is deleted.
            Utilities.stopAlarmManager(this);

            stopService(new Intent(this, SyncService.class));

            BLETaskUtils bleTaskUtils = BLETaskUtils.getInstance();
            // Each MAC address in the singleton's connected-device list gets its own disconnect
            // request.
            for (String macAddress : AppSingleton.getInstance()
                    .getConnectedDevice()) {
                bleTaskUtils.disconnectDevice(this, macAddress);
            }

            APIModule.getInstance().provideSynapseService()
                    .clearSavedCredentials(this);

            // Each database wipe has its own try, so a failure in one still lets the other wipe
            // and the remaining steps run.
            try {
                CupboardRemoteDataSQLiteOpenHelper.getHelper(this)
                        .deleteAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                CupboardLocalDataSQLiteOpenHelper.getHelper(this)
                        .deleteAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The GATT and BLE task services are stopped only after the disconnect requests above
            // have been issued.
            stopService(new Intent(this, NewGattService.class));
            stopService(new Intent(this, BLETaskService.class));

            SharedPrefHelper.deleteData(this, "WECHAT_LOGIN");
            SharedPrefHelper.deleteData(this,
                    "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
            SharedPrefHelper.deleteData(this,
                    "LATEST_MODIFIED_SLEEP_TIME_STAMP");
            // Resets the revoke-call flag to false, while TOKEN_REVOKED is set to true only after
            // user data has been cleared.
            SharedPrefHelper.saveData(this,
                    "REVOKE_API_CALLED", false);

            AppSingleton.getInstance().deleteAll(this);
            BandSettingsFactory.getInstance().deleteAllSettings(this);

            AppSingleton.getInstance().setSDKUserData(this, null);
            SharedPrefHelper.saveData(this, "TOKEN_REVOKED",
                    true);

            // In the background the process is ended outright. In the foreground the welcome
            // screen starts in a new task with clear-top, which removes activities above it.
            if (!AppUtils.isApplicationInForeground(this)) {
                System.exit(0);
                android.os.Process
                        .killProcess(android.os.Process.myPid());
            } else {
                Intent intent = new Intent(this, ActivityWelcome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

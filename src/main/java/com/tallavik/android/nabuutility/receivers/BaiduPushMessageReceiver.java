/*
 * Receives Baidu push service callbacks. A successful bind stores the "userId,channelId" pair as
 * BAIDU_REG_ID and registers it with the server as a device token, and a successful unbind clears
 * the bound flag. Pushed messages are parsed as JSON, and an "action" of "revoke" tears down the
 * signed-in session: alarms, sync, Bluetooth links and services, saved credentials, both
 * databases, cached preferences and settings. Tag and notification-arrival callbacks only log
 * their arguments.
 */
package com.tallavik.android.nabuutility.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.CupboardLocalDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.serverhelper.CupboardRemoteDataSQLiteOpenHelper;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.AppUtils;
import com.tallavik.android.nabu.controller.utils.BaiduUtils;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tallavik.synapsesdk.HttpUtility;

import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {

    /**
     * Both clients are taken from their singletons when the receiver instance is created.
     */
    MisoService misoService = APIModule.getInstance().provideMisoService();
    OkHttpClient okHttpClient = HttpUtility.getInstance().getOkHttpClient();
    /**
     * Fetched lazily on the first pushed message and then kept for this receiver instance.
     */
    NotificationManager notificationManager;

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.d(notifyString);
    }

    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.d("BAIDU: " + responseString);
        // Only errorCode 0 counts as bound; any other code is just logged, and nothing is stored
        // or sent.
        if (errorCode == 0) {
            // 绑定成功
            BaiduUtils.setBind(context, true);
            //register the registration id with the server
            final String regId = userId + "," + channelId;

            // The pair is joined with a comma, e.g. userId u1 and channelId c9 give "u1,c9"; it is
            // saved before the server call, so it is kept even when registration fails.
            SharedPrefHelper.saveData(context, "BAIDU_REG_ID", regId);

            // Registers the id under the "baidu" token type; either outcome is only logged, with
            // no retry.
            misoService.newDeviceTokenProcessor().request(context, regId, "baidu", new RequestCallback<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean response) {
                    Logger.e("BAIDU: Baidu Server regid success");
                }

                @Override
                public void onRequestFailed(String message) {
                    Logger.e("BAIDU: Baidu Server regid failed. ERROR= " + message);
                }
            });
        }
    }

    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "message=\"" + message
                + "\" customContentString=" + customContentString;
        Logger.d("BAIDU: " + messageString);


        try {
            // The message body itself, not customContentString, is parsed; text that is not a JSON
            // object throws JSONException, which is printed and ends handling.
            JSONObject customJson = new JSONObject(message);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Action names are compared ignoring case, so "REVOKE" also triggers the wipe.
            if (customJson.has("action")) {
                String action = customJson.getString("action");
                if (!TextUtils.isEmpty(action)) {
                    if (action.equalsIgnoreCase("revoke")) {
                        onTokenRevoked(context);
                    } else if (action.equalsIgnoreCase("third_party_notification")) {

                    } else if (action.equalsIgnoreCase("nabu_icons_update")) {

                    } else if (action.equalsIgnoreCase("razer_notification")) {

                    }
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.d("BAIDU: " + notifyString); // logger

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // Tag results are logged only; failed tags are not retried.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.d("BAIDU: " + responseString); // logger

    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.d("BAIDU: " + responseString); // logger

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Logger.d("BAIDU: " + responseString); // logger

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Logger.d("BAIDU: " + responseString); // logger
        // Only a successful unbind clears the flag; on failure it keeps its previous value.
        if (errorCode == 0) {
            // 解绑定成功
            BaiduUtils.setBind(context, false);
        }
    }

    /**
     * Tears the session down in order: alarms first, then SyncService, then a disconnect request
     * for each connected band while the BLE services still run, then credentials, data, services,
     * preferences and caches, with TOKEN_REVOKED set last. One outer try wraps every step, so any
     * throw skips all remaining steps, TOKEN_REVOKED included; only the two database wipes have
     * their own try, so one failing does not stop the other.
     */
    private void onTokenRevoked(Context context) {
        try {
            //stop alarm manager
            Utilities.stopAlarmManager(context);

            //stop sync service
            context.stopService(new Intent(context, SyncService.class));

            //disconnect bluetooth
            BLETaskUtils bleTaskUtils = BLETaskUtils.getInstance();
            Iterable<String> devices = AppSingleton.getInstance().getConnectedDevice();
            for (String deviceMac : devices) {
                bleTaskUtils.disconnectDevice(context, deviceMac);
            }

            //remove autologin
            APIModule.getInstance().provideSynapseService().clearSavedCredentials(context);

            //delete all remote data
            try {
                // Remote data is deleted before local; a failure in either is printed and the
                // teardown continues.
                CupboardRemoteDataSQLiteOpenHelper.getHelper(context).deleteAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //delete all local data
            try {
                CupboardLocalDataSQLiteOpenHelper.getHelper(context).deleteAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //stop bluetooth service
            context.stopService(new Intent(context, NewGattService.class));
            // Both BLE services are stopped only after the disconnect requests above have been
            // issued.
            context.stopService(new Intent(context, BLETaskService.class));

            //clear sharedpreference values
            SharedPrefHelper.deleteData(context, "WECHAT_LOGIN");
            SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
            SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");
            // REVOKE_API_CALLED is reset to false rather than deleted.
            SharedPrefHelper.saveData(context, "REVOKE_API_CALLED", false);

            //clear appsingleton
            AppSingleton.getInstance().deleteAll(context);

            //clear band settings cache
            BandSettingsFactory.getInstance().deleteAllSettings(context);

            //clear synapse cache
            AppSingleton.getInstance().setSDKUserData(context, null);

            //flag that the token was revoked
            SharedPrefHelper.saveData(context, "TOKEN_REVOKED", true);

            // In the background the process is ended; in the foreground the user is sent to
            // ActivityWelcome instead.
            if (!AppUtils.isApplicationInForeground(context)) {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Intent intent = new Intent(context, ActivityWelcome.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context;
                // CLEAR_TOP closes any activities stacked above an existing welcome screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

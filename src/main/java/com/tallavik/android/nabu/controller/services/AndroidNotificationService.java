/*
 * Forwards selected phone notifications to the user's current wearable over BLE. Each posted
 * notification is filtered by excludeNotifications, converted to a NabuNotification, checked
 * against a per-id cache of what was already sent, and then handed to
 * sendNotificationByDeviceModel. Two collections are shared across callbacks:
 * notificationPackageHashSet holds ids that passed the filters and were not yet removed, and it
 * drives the ongoing-notification filter, while cachedNabuNotification keeps each converted
 * notification per id for duplicate checks. When the device is not connected, the sync service is
 * started and the send is deferred by five seconds.
 */
package com.tallavik.android.nabu.controller.services;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.BLENotificationUtils;
import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AndroidNotificationService extends NotificationListenerService {
    public static final String TAG = "NotificationService";

    boolean enableLog = false;
    /**
     * Ids that passed the filters since their last removal; an ongoing notification whose id is
     * here is dropped on later posts.
     */
    HashSet<Integer> notificationPackageHashSet = new HashSet<Integer>();
    Handler mHandler = null;
    BLENotificationUtils bleNotificationUtils = new BLENotificationUtils();
    /**
     * Per notification id, the NabuNotifications already sent, so a re-post with equal content can
     * be skipped.
     */
    HashMap<Integer, List<NabuNotification>> cachedNabuNotification = new HashMap<Integer, List<NabuNotification>>();

    /**
     * API >=24
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onListenerConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getActiveNotifications();
        }
    }

    /**
     * API >=24
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onListenerDisconnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Asks the system to bind this listener again so notifications keep arriving after a
            // disconnect.
            requestRebind(new ComponentName(this, AndroidNotificationService.class));
        }
    }

    /**
     * The whitelist lookup and the config query run on every post, before any filter, because they
     * are evaluated as arguments to excludeNotifications.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // exclude the notifications has been filtered
        if (excludeNotifications(sbn, NotificationWhitelistFactory.getInstance().isPackageNameInWhiteList(this, sbn.getPackageName()),
                DatabaseHelper.getInstance(this).queryAll(new NotificationItemConfig())))
            return;

        // Recorded only after the filters pass, so an ongoing notification gets through once and
        // its later updates are dropped until onNotificationRemoved clears the id.
        notificationPackageHashSet.add(sbn.getId());

        // translate the notification from android to NABU Notification
        NabuNotification nabuNotification = bleNotificationUtils.getNabuNotification(this, sbn);
        // A null conversion means nothing is sent, but the id stays recorded above.
        if (nabuNotification == null)
            return;

        if (enableLog)
            Log.e(TAG, nabuNotification.toString());

        // if same notification has been posted again, here filter it
        if (nabuNotification.iconId != 0 && cachedNabuNotification.get(sbn.getId()) != null && cachedNabuNotification.get(sbn.getId()).contains(nabuNotification))
            return;
        else if (cachedNabuNotification.get(sbn.getId()) == null) {
            // First post for this id starts its cache list. When iconId is 0 the duplicate check
            // is skipped, so such notifications are appended and sent on every post.
            List<NabuNotification> cachedNotificationsList = new ArrayList<NabuNotification>();
            cachedNotificationsList.add(nabuNotification);
            cachedNabuNotification.put(sbn.getId(), cachedNotificationsList);
        } else
            cachedNabuNotification.get(sbn.getId()).add(nabuNotification);

        sendNotificationByDeviceModel(nabuNotification);
    }

    private void sendNotificationByDeviceModel(NabuNotification nabuNotification) {
        WearableDevice wearableDevice = AppSingleton.getInstance().getCurrentDevice(AndroidNotificationService.this);
        // With no current device nothing is sent.
        if (wearableDevice != null) {
            if (!AppSingleton.getInstance().getConnectedDevice().contains(wearableDevice.mAddress)) {
                try {
                    // ContextCompat uses startForegroundService on API 26 and up and startService
                    // below; a failure is only printed and the delayed send is still scheduled.
                    ContextCompat.startForegroundService(getApplicationContext(), new Intent(this, SyncService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Created lazily on the main looper and reused, so every deferred send runs on the
                // main thread.
                if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
                // Sends 5000 ms later whatever the connection state is by then; the runnable
                // captures the device and notification from the enclosing scope.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BLETaskUtils.getInstance().setNotification(AndroidNotificationService.this, wearableDevice.mAddress, nabuNotification);
                    }
                }, 5000);
            } else
                BLETaskUtils.getInstance().setNotification(this, wearableDevice.mAddress, nabuNotification);
        } else {
            if (enableLog)
                Logger.i("Device List is empty. Do Nothing");
        }
    }

    /**
     * Returns true to drop the notification, checking in order: sleep/DND ids, ongoing repeats,
     * phone packages, firmware update in progress, then the device model. Models "03" and "04"
     * follow the whitelist flag, model "02" needs an enabled config for the package, any other
     * model passes, and no current device drops everything.
     */
    private boolean excludeNotifications(StatusBarNotification sbn, boolean iphoneWhiteList, List<NotificationItemConfig> list) {
        int id = sbn.getId();
        if (bleNotificationUtils.ignoreSleepDNDNotificationId(id))
            return true;
        if (notificationPackageHashSet.contains(sbn.getId()) && sbn.isOngoing())
            return true;
        // exclude phone notifications
        if (bleNotificationUtils.getPhonePackageList(this).contains(sbn.getPackageName()))
            return true;
        //exclude if firmware update is in progress
        if (SharedPrefHelper.getBooleanData(this, "IS_FIRMWARE_UPDATE_IN_PROGRESS"))
            return true;

        // ios notification white list
        WearableDevice wearableDevice = AppSingleton.getInstance().getCurrentDevice(this);
        if (wearableDevice != null) {
            if (wearableDevice.mModel.equals("03") || wearableDevice.mModel.equals("04")) {
                return !iphoneWhiteList;
            } else if (wearableDevice.mModel.equals("02")) {
                // contains and indexOf both rely on NotificationItemConfig.equals matching a probe
                // built from the package name and an empty string; a null list drops the
                // notification.
                if (list != null && list.contains(new NotificationItemConfig(sbn.getPackageName(), "")) && list.get(list.indexOf(new NotificationItemConfig(sbn.getPackageName(), ""))).isEnable) {
                    return false;
                } else
                    return true;
            }

        } else
            return true;

        return false;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Lets the next post with this id pass the ongoing check again.
        notificationPackageHashSet.remove(sbn.getId());
    }

    @Override
    public void onDestroy() {
        notificationPackageHashSet.clear();
        super.onDestroy();
    }

}

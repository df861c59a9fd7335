/*
 * Turns phone call-state changes into notifications on the paired wearables. onReceive gets the
 * TelephonyManager and registers one process-wide PhoneStateListener. The listener tracks a
 * ringing/answered flag pair in static fields. On RINGING it sends an incoming-call notification.
 * On OFFHOOK after ringing it tells the bands to stop ringing. On IDLE after an unanswered ring it
 * stops the ringing and sends a missed-call notification. Sending first checks that the phone
 * packages are allowed, then resolves the caller to a contact name, then queues a BLE notification
 * to each paired device, connecting to a device first when needed.
 */
package com.tallavik.android.nabuutility.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.BLENotificationUtils;
import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;
import com.tallavik.android.nabuutility.R;

import java.util.ArrayList;
import java.util.List;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Holds the most recently built call notification; sendCallNotification and stopRinging read
     * it, so it must be assigned before either is called.
     */
    NabuNotification nabuNotification;
    BLETaskUtils bleTaskUtils = BLETaskUtils.getInstance();
    /**
     * Reassigned on every onReceive; onDestroy uses it to unregister the listener.
     */
    TelephonyManager telephony;
    /**
     * These fields are static, so the call state survives between broadcasts and is shared by
     * every CallReceiver instance in the process.
     */
    static boolean callReceived = false;
    static boolean isRinging = false;
    static String incomingNumber = "";
    static PhoneStateListener listener = null;
    @Override
    public void onReceive(final Context context, Intent intent) {
        telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The listener is built only once per process, and its callbacks use the fields and
        // methods of the receiver instance that created it. Later broadcasts register that same
        // object again.
        if (listener == null) {
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incoming) {
                    // Stored configs are reloaded on every state change and the first one with
                    // package ".incoming" is used; when none exists config stays null, and model
                    // "02" devices then receive nothing.
                    ArrayList<NotificationItemConfig> notificationItemConfigList = DatabaseHelper.getInstance(context).queryAll(new NotificationItemConfig());
                    NotificationItemConfig config = null;
                    for (NotificationItemConfig itemConfig : notificationItemConfigList) {
                        if (TextUtils.equals(itemConfig.packageName, ".incoming")) {
                            config = itemConfig;
                            break;
                        }
                    }
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            Logger.d("CallReceiver: IDLE");
                            // A missed call is a ring that never reached OFFHOOK. For example,
                            // RINGING then IDLE leaves isRinging true and callReceived false, so
                            // this branch runs.
                            if (isRinging && !callReceived) {
                                // Ringing is stopped before nabuNotification is replaced, so the
                                // stop request carries the incoming-call notification built on
                                // RINGING.
                                stopRinging(context);
                                if (AppSingleton.getInstance().getPairedDeviceList(context) != null &&
                                        AppSingleton.getInstance().getPairedDeviceList(context).size() > 0) {
                                    if (isPhonePackageInWhiteList(context)){
                                        Logger.e("CallReceiver: This Notification is not in ignore list");
                                        nabuNotification = BLENotificationUtils.getNabuNotification(context, context.getPackageName(), NabuNotification.IconSet.getIconMap().get("MISSED_CALL"),
                                                context.getString(R.string.missed_call), getContactName(context, incomingNumber));
                                        sendCallNotification(config, context);
                                        // Unregisters the listener after sending, so no call-state
                                        // callbacks arrive until the next broadcast registers it
                                        // again.
                                        onDestroy();
                                    }
                                }
                            }
                            // The flags and the stored ringing flag are reset on every IDLE,
                            // whether or not a notification was sent.
                            isRinging = false;
                            callReceived = false;
                            SharedPrefUtility.saveIsPhoneRinging(context, false);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Logger.d("CallReceiver: OFFHOOK");
                            // OFFHOOK while ringing means the call was answered. OFFHOOK without a
                            // prior ring, as for an outgoing call, only resets the flags.
                            if (isRinging) {
                                callReceived = true;
                            }
                            if (isRinging && callReceived) {
                                stopRinging(context);
                            }
                            isRinging = false;
                            // callReceived is cleared right away. The IDLE that follows an
                            // answered call then finds isRinging false and reports no missed call.
                            callReceived = false;
                            SharedPrefUtility.saveIsPhoneRinging(context, false);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Logger.d("CallReceiver: RINGING");
                            // The number is refreshed on every RINGING callback, so the
                            // missed-call path on IDLE uses the last number seen.
                            incomingNumber = incoming;
                            // This guard sends only one incoming-call notification per ring, even
                            // if RINGING is reported more than once.
                            if (!isRinging) {
                                isRinging = true;
                                SharedPrefUtility.saveIsPhoneRinging(context, true);
                                    Logger.e("CallReceiver: This Notification is not in ignore list");
                                    if (AppSingleton.getInstance().getPairedDeviceList(context) != null &&
                                            AppSingleton.getInstance().getPairedDeviceList(context).size() > 0) {
                                        if (isPhonePackageInWhiteList(context)) {
                                            nabuNotification = BLENotificationUtils.getNabuNotification(context, context.getPackageName(), NabuNotification.IconSet.getIconMap().get("INCOMING_CALL"),
                                                   context.getString(R.string.incoming_call), getContactName(context, incomingNumber));

                                            Logger.e("CallReceiver: " +nabuNotification.toString());
                                            sendCallNotification(config, context);
                                            onDestroy();
                                        }
                                    }
                            }
                            break;
                    }
                }
            };
        }
        // Registers for call-state events on every broadcast, including after onDestroy has
        // switched them off.
        telephony.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Queues nabuNotification to every paired device unless the firmware-update flag is set;
     * callers check the device list for null and emptiness before calling.
     */
    private void sendCallNotification(NotificationItemConfig notificationItemConfig, Context context) {
        if (SharedPrefHelper.getBooleanData(context, "IS_FIRMWARE_UPDATE_IN_PROGRESS")) {
            return;
        }
        List<WearableDevice> connectedDevices = AppSingleton.getInstance().getPairedDeviceList(context);
        for (WearableDevice device : connectedDevices) {
            if (device != null) {
                // Only model "02" devices are gated by the ".incoming" config. They need it
                // present and enabled, and the config is attached to the notification. Other
                // models always receive it.
                if (device.mModel.equalsIgnoreCase("02")) {
                    if (notificationItemConfig == null) {
                        continue;
                    }
                    nabuNotification.notificationItemConfig = notificationItemConfig;
                    if (!notificationItemConfig.isEnable) {
                        continue;
                    }
                }
                // A device that is not currently connected is asked to connect, and the
                // notification is queued for it right after either way.
                if (!AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress)) {
                    BLETaskUtils.getInstance().connectDevice(context, device.mAddress, device.getServiceUuid());
                }
                bleTaskUtils.setNotification(context, device.mAddress, nabuNotification);
            }
        }
    }

    /**
     * Sends a stop-ringing request to every paired device; does nothing when the paired list is
     * null.
     */
    private void stopRinging(Context context) {
        List<WearableDevice> connectedDevices = AppSingleton.getInstance().getPairedDeviceList(context);
        if (connectedDevices == null) {
            return;
        }
        for (WearableDevice device : connectedDevices) {
            bleTaskUtils.setStopRinging(context, device.mAddress, nabuNotification);
        }
    }

    /**
     * Returns true as soon as any phone package is whitelisted, or when the stored configs contain
     * an ".incoming" config as judged by NotificationItemConfig equality. An empty phone package
     * list gives false.
     */
    private boolean isPhonePackageInWhiteList(Context context){
        boolean packagePresent = false;
        List<String> phonePackages = BLENotificationUtils.getPhonePackageList(context);
        ArrayList<NotificationItemConfig> notificationItemConfigList = DatabaseHelper.getInstance(context).queryAll(new NotificationItemConfig());
        for (String packageName : phonePackages) {
            if (NotificationWhitelistFactory.getInstance().isPackageNameInWhiteList(context, packageName)) {
                packagePresent = true;
                break;
            } else {
                NotificationItemConfig notificationItemConfig = new NotificationItemConfig(".incoming", context.getString(R.string.incoming_call));
                if(notificationItemConfigList.contains(notificationItemConfig)){
                    packagePresent = true;
                    break;
                }
            }
        }
        return packagePresent;
    }

    /**
     * An ordinary method, not a receiver lifecycle callback. It only switches the listener to
     * LISTEN_NONE, and the static reference stays non-null.
     */
    public void onDestroy()
    {
        if(telephony != null && listener != null) {
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Resolves a number to a contact display name through PhoneLookup. Without READ_CONTACTS on
     * Android M and later it returns the number unchanged.
     */
    private String getContactName(Context context, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return phoneNumber;
            }
        }

        Cursor cursor = null;
        String name = null;
        try {
            String[] projections = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Uri phoneNumberUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            cursor = context.getContentResolver().query(phoneNumberUri, projections, null, null, null);

            if (cursor != null) {
                // Only the first matching contact row is used; no row falls back to the number.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    Logger.i("CallReceiver: " + Utility.buildString("Contact Found @ ", name));
                } else {
                    name = phoneNumber;
                    Logger.i("CallReceiver: " + Utility.buildString("Contact Not Found @ ", phoneNumber));
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers a missing cursor, a failed query and a contact with an empty name.
        if (TextUtils.isEmpty(name)) {
            name = phoneNumber;
        }

        return name;
    }
}

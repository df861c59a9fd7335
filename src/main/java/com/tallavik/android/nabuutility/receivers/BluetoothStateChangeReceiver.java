/*
 * Keeps the sync stack in step with the Bluetooth adapter. When the adapter turns off, it clears
 * the connected-device set, stops the sync, GATT and BLE task services, resets SYNC_IN_PROGRESS
 * and cancels both the sync and pulse alarms. When it turns on, it restarts those services as
 * foreground services, re-arms the sync alarm, and re-arms the pulse alarm only if band settings
 * have Pulse set to 1. The off, turning-off and on changes are each posted on BleEventBus.
 */
package com.tallavik.android.nabuutility.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.BluetoothStateChangedEvent;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;
import com.tallavik.android.nabuutility.utils.Utilities;

public class BluetoothStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is missing; it and TURNING_ON match no case and
            // are ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.e("BluetoothStateChangeReceiver: Bluetooth STATE OFF");
                    // The connected set is cleared before the event is posted, so subscribers
                    // already see no connected devices.
                    AppSingleton.getInstance().getConnectedDevice().clear();
                    BleEventBus.getInstance().post(new BluetoothStateChangedEvent(state));
                    context.stopService(new Intent(context, SyncService.class));
                    context.stopService(new Intent(context, NewGattService.class));
                    context.stopService(new Intent(context, BLETaskService.class));
                    // Reset because SyncService was just stopped; nothing else in this path clears
                    // the flag.
                    SharedPrefHelper.saveData(context, "SYNC_IN_PROGRESS", false);
                    Utilities.stopAlarmManager(context);
                    ReceiverUtils.configurePulseAlarmManager(context, false);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.e("BluetoothStateChangeReceiver: Bluetooth STATE TURNING OFF");
                    BleEventBus.getInstance().post(new BluetoothStateChangedEvent(state));
                    break;
                case BluetoothAdapter.STATE_ON:
                    Logger.e("BluetoothStateChangeReceiver: Bluetooth STATE ON");
                    // Each start has its own try, so a refused start of one service does not
                    // prevent the others.
                    try {
                        ContextCompat.startForegroundService(context, new Intent(context, NewGattService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ContextCompat.startForegroundService(context, new Intent(context, BLETaskService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ContextCompat.startForegroundService(context, new Intent(context, SyncService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted only after all three services have been asked to start.
                    BleEventBus.getInstance().post(new BluetoothStateChangedEvent(state));
                    Utilities.setAlarmManager(context);
                    try {
                        // Null settings or a Pulse value other than 1 leaves the pulse alarm off;
                        // load errors are printed and the case still ends normally.
                        NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(context);
                        if (settings != null && settings.Pulse == 1) {
                            ReceiverUtils.configurePulseAlarmManager(context, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}

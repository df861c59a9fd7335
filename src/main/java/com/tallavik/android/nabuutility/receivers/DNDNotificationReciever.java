/*
 * Handles a request to turn Do Not Disturb off on one band. When the DND_MODE extra is true and
 * settings exist for the device behind EXTRA_ADDRESS, it clears DND and announces the change.
 */
package com.tallavik.android.nabuutility.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.DNDChangedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;

public class DNDNotificationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra("EXTRA_ADDRESS");
        String deviceId = AppSingleton.getInstance().getDeviceId(context, address);
        boolean toggleDND = intent.getBooleanExtra("DND_MODE", false);

        NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(context, deviceId);
        // A false or missing DND_MODE extra, or no stored settings, makes the broadcast a no-op.
        if (nabuSettings != null && toggleDND) {
            // The new value is saved locally before it is written to the band, and the event is
            // posted afterwards.
            nabuSettings.DND = 0;
            NotificationUtils.sendDNDNotification(context, address, false);
            BandSettingsFactory.getInstance().saveSettings(context, deviceId, nabuSettings, true);

            BLETaskUtils.getInstance().setUserPreferenceSettings(context, address, nabuSettings);
            DNDChangedEvent event = new DNDChangedEvent(address, false);
            BleEventBus.getInstance().post(event);
        }
    }
}

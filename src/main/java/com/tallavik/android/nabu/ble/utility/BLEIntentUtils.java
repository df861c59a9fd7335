/*
 * Builds the intent that starts BLEScanService as a foreground service and passes it two extras: a
 * scan period and an array of service UUID strings to scan for.
 */
package com.tallavik.android.nabu.ble.utility;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.service.BLEScanService;

import java.util.UUID;

public class BLEIntentUtils {
    public static void startScanService(Context packageContext, UUID customUUID, int scanPeriod) {
        try {
            Intent mIntent = new Intent(packageContext, BLEScanService.class);

            String[] uuidList;

            // Only a UUID equal to WearableDevice.NABU_X_SERVICE_UUID gives both that UUID and the
            // refresh service UUID; null or any other UUID gives the refresh service UUID alone.
            if (customUUID != null && customUUID.equals(WearableDevice.NABU_X_SERVICE_UUID)) {
                uuidList = new String[2];
                uuidList[0] = WearableDevice.NABU_X_SERVICE_UUID.toString();
                uuidList[1] = WearableDevice.NABU_REFRESH_SERVICE_UUID.toString();
            } else {
                uuidList = new String[1];
                uuidList[0] = WearableDevice.NABU_REFRESH_SERVICE_UUID.toString();
            }
            // Extras are keyed by plain string literals, so any reader must use the same
            // spellings, and the UUIDs travel as strings rather than UUID objects.
            mIntent.putExtra("EXTRA_SCAN_PERIOD", scanPeriod);
            mIntent.putExtra("EXTRA_DEVICE_UUID", uuidList);
            // A failure to start the service is printed and swallowed, as is any error while
            // building the intent, so callers get no signal that scanning did not begin.
            try {
                ContextCompat.startForegroundService(packageContext, mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

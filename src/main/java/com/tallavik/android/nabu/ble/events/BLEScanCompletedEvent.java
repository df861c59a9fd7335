/*
 * Event posted with the list of wearable devices found by a BLE scan; the same list reference is
 * held and returned as given.
 */
package com.tallavik.android.nabu.ble.events;

import com.tallavik.android.nabu.base.models.WearableDevice;

import java.util.List;

/**
 * Event class for communicating different events BLE Scan
 */
public class BLEScanCompletedEvent {
    /**
     * Starts as null, and a null passed to the constructor stays null for getWearableDevices.
     */
    private List<WearableDevice> wearableDevices=null;

    public BLEScanCompletedEvent(List<WearableDevice> wearableDevices) {
        this.wearableDevices = wearableDevices;
    }

    public List<WearableDevice> getWearableDevices() {
        return wearableDevices;
    }


    @Override
    public String toString() {
        return "BLEScanCompletedEvent{" +
                "wearableDevices=" + wearableDevices +
                '}';
    }
}

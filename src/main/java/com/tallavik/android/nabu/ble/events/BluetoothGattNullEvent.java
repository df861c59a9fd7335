package com.tallavik.android.nabu.ble.events;

/**
 * Event class for communicating different events on BLE
 */
public class BluetoothGattNullEvent {

    // Gatt is null
    public BluetoothGattNullEvent() {
    }
}

/*
 * Immutable event naming the address of a device whose connection was closed; toString prints that
 * address for logging.
 */
package com.tallavik.android.nabu.ble.events;

public class DeviceConnectionClosedEvent {

    private final String mAddress;

    public DeviceConnectionClosedEvent(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return "DeviceConnectionClosedEvent [mAddress=" + mAddress + "]";
    }
}

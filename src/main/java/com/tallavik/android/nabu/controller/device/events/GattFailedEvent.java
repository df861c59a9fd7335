package com.tallavik.android.nabu.controller.device.events;

/**
 * Carries just the address of the device whose GATT operation failed.
 */
public class GattFailedEvent {
    String address;
    public GattFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

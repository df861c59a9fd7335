/*
 * Holds the address of the device whose bootloader activation failed; it is set once and read
 * through getAddress.
 */
package com.tallavik.android.nabu.controller.device.events;

public class ActivateBootloaderFailedEvent {
    String address;
    public ActivateBootloaderFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * Carries only the device address for a successful bootloader activation, given at construction.
 */
package com.tallavik.android.nabu.controller.device.events;

public class ActivateBootloaderSuccessEvent {
    String address;
    public ActivateBootloaderSuccessEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

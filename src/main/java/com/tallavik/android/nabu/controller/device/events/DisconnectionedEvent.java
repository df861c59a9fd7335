package com.tallavik.android.nabu.controller.device.events;

/**
 * Carries only the address of the device that disconnected.
 */
public class DisconnectionedEvent {
    String address;
    public DisconnectionedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

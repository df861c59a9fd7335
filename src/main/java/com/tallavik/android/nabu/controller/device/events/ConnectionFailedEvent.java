/*
 * Carries only the address of the device whose connection attempt failed.
 */
package com.tallavik.android.nabu.controller.device.events;

public class ConnectionFailedEvent {
    String address;
    public ConnectionFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * Carries only the address of the device that connected successfully.
 */
package com.tallavik.android.nabu.controller.device.events;

public class ConnectionSuccessEvent {
    String address;
    public ConnectionSuccessEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

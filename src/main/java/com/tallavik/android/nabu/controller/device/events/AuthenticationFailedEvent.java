package com.tallavik.android.nabu.controller.device.events;

/**
 * Carries only the address of the device where authentication failed.
 */
public class AuthenticationFailedEvent {
    String address;
    public AuthenticationFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

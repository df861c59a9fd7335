package com.tallavik.android.nabu.controller.device.events;

/**
 * Carries only the address of the device that accepted the user key.
 */
public class AuthenticationSuccessEvent {
    String address;
    public AuthenticationSuccessEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

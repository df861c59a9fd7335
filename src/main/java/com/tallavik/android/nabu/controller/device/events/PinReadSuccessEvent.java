/*
 * Carries only the address of a device whose PIN read succeeded.
 */
package com.tallavik.android.nabu.controller.device.events;

public class PinReadSuccessEvent {
    String address;
    public PinReadSuccessEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

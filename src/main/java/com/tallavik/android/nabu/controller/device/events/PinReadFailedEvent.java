/*
 * Carries only the address of a device whose PIN read failed.
 */
package com.tallavik.android.nabu.controller.device.events;

public class PinReadFailedEvent {
    String address;
    public PinReadFailedEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

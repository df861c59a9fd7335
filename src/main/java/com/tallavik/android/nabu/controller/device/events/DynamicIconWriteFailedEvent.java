package com.tallavik.android.nabu.controller.device.events;

/**
 * Carries only the address of the device whose dynamic icon write failed.
 */
public class DynamicIconWriteFailedEvent {
    String address;
    public DynamicIconWriteFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

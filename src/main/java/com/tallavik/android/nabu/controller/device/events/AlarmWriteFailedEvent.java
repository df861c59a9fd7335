/*
 * Carries only the address of the device that an alarm write failed for.
 */
package com.tallavik.android.nabu.controller.device.events;

public class AlarmWriteFailedEvent {
    String address;
    public AlarmWriteFailedEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * Event holding just the address of the device whose alarm read processing finished.
 */
package com.tallavik.android.nabu.controller.device.events;

public class AlarmReadProcessSuccessEvent {
    String address;
    public AlarmReadProcessSuccessEvent(String address)
    {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

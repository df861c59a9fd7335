/*
 * Carries only the address of a device whose task was cancelled.
 */
package com.tallavik.android.nabu.controller.device.events;

public class TaskCancelledEvent {
    String address;
    public TaskCancelledEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

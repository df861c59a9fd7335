/*
 * Reports a device's sync progress as an int status, which callers compare against the five STATE_
 * constants numbered 0 to 4. The constructor stores any int without checking it against them.
 */
package com.tallavik.android.nabu.controller.device.events;

public class DeviceSyncEvent {
    String address;
    int status;
    public static final int STATE_SYNC_STARTED = 0;
    public static final int STATE_SYNC_COMPLETED = 1;
    public static final int STATE_SYNC_FAILED = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_BATTERY_CHANGED = 4;

    public DeviceSyncEvent(String address, int status) {
        this.address = address;
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DeviceSyncEvent{" +
                "address='" + address + '\'' +
                ", status=" + status +
                '}';
    }
}

/*
 * Carries the address and raw packet of a failed system info read. The array is stored as passed,
 * not copied.
 */
package com.tallavik.android.nabu.controller.device.events;

public class SystemInfoReadFailedEvent {
    String mAddress;
    byte[] mData;

    public SystemInfoReadFailedEvent(String address, byte[] data) {
        mAddress = address;
        mData = data;
    }

    public String getAddress() {
        return mAddress;
    }

    public byte[] getData() {
        return mData;
    }
}

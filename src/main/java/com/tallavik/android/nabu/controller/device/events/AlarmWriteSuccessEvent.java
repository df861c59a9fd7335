package com.tallavik.android.nabu.controller.device.events;

/**
 * An alarm slot was written; index is the slot byte of the written frame.
 */
public class AlarmWriteSuccessEvent {
    String address;
    int index;

    public AlarmWriteSuccessEvent(String address, byte index) {
        this.address = address;
        this.index = index;
    }

    public String getAddress() {
        return address;
    }

    public int getIndex() {
        return index;
    }
}

/*
 * Pairs a device address with a do-not-disturb flag; getStatus unboxes the Boolean field, which
 * the constructor always sets.
 */
package com.tallavik.android.nabu.controller.device.events;

public class DNDChangedEvent {
    String mAddress;
    Boolean DNDStatus = false;
    public DNDChangedEvent(String address, boolean status) {
        mAddress = address;
        this.DNDStatus = status;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean getStatus() {
        return DNDStatus;
    }
}

package com.tallavik.android.nabu.controller.device.events;

/**
 * Keeps the raw packet as it is; no fields are decoded from it.
 */
public class HandshakeReceivedEvent {
    String address;
    byte[] data;

    public HandshakeReceivedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;
    }

    public String getAddress() {
        return address;
    }
}

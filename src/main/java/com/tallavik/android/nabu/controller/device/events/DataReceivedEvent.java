package com.tallavik.android.nabu.controller.device.events;

/**
 * A raw fitness or sleep frame from the device, passed on undecoded.
 */
public class DataReceivedEvent {
    String address;
    byte[] data;

    public DataReceivedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }
}

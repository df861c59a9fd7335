/*
 * Splits a 7-byte payload into control, app and action values taken from bytes 4, 5 and 6. Any
 * other length leaves all three at 0, while the raw array is kept either way.
 */
package com.tallavik.android.nabu.controller.device.events;

public class HidReceivedEvent {
    String address;
    byte[] data;
    int control, app, action;

    public HidReceivedEvent(String address, byte[] data) {
        this.control = 0;
        this.app = 0;
        this.action = 0;
        this.address = address;
        this.data = data;

        if (data.length == 7) {
            control = data[4];
            app = data[5];
            action = data[6];
        }

    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public int getApp() {
        return app;
    }

    public int getAction() {
        return action;
    }

    public int getControl() {
        return control;
    }
}

package com.tallavik.android.nabu.controller.device.events;

/**
 * A goal was reached on the device at address; message is the text shown to the user.
 */
public class HitGoalsEvent {
    String address;
    String message;

    public HitGoalsEvent(String address, String message) {
        this.address = address;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

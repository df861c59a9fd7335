/*
 * Copies a four-entry PIN from bytes 5 to 8 of the packet, together with the device address.
 */
package com.tallavik.android.nabu.controller.device.events;

public class PinGenerationSuccessEvent {
    String address;
    int[] pin;

    public PinGenerationSuccessEvent(String address, byte[] data) {
        this.address = address;

        if (data != null) {
            // Bytes are sign-extended, so values above 127 come out negative. Null data leaves pin
            // null.
            pin = new int[4];
            pin[0] = data[5];
            pin[1] = data[6];
            pin[2] = data[7];
            pin[3] = data[8];
        }

    }

    public String getAddress() {
        return address;
    }

    public int[] getPin() {
        return pin;
    }
}

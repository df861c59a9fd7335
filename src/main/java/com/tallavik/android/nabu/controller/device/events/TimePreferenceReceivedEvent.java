/*
 * Unpacks time preference flags from byte 4 of a packet into auto sync, date format, time format
 * and chime settings.
 */
package com.tallavik.android.nabu.controller.device.events;

public class TimePreferenceReceivedEvent {
    String address;
    byte[] data;
    boolean isAutoSyncEnabled;
    int dataFormat, timeFormat;
    boolean chime;

    public TimePreferenceReceivedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;
        if (data != null) {
            // The byte is sign-extended, but masks below 0x100 read only its own bits. For
            // example, 0xE0 gives auto sync on, dataFormat 64, timeFormat 32 and chime off.
            long configs = (long) data[4];
            if ((configs & 0x80) != 0)
                isAutoSyncEnabled = true;
            // Both formats keep the raw masked bit, so dataFormat is 0 or 64 and timeFormat is 0
            // or 32, not 0 or 1.
            dataFormat = (int) (configs & 0x40);
            timeFormat = (int) (configs & 0x20);
            chime = ((int) configs & 0x10) > 0;
        }
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isAutoSyncEnabled() {
        return isAutoSyncEnabled;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public boolean getChime() {
        return chime;
    }
}

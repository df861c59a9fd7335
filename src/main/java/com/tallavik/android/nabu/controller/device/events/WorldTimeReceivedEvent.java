/*
 * Decodes a world clock packet with the same byte layout as the main time packet. The index is at
 * byte 4 and the two-digit year at byte 5. Month, day, hour, minute, second, weekday and the UTC
 * offset hours, minutes and sign follow at bytes 6 to 14. The getters expose only the address, the
 * raw data and the offset parts.
 */
package com.tallavik.android.nabu.controller.device.events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class WorldTimeReceivedEvent {
    String address;
    byte[] data;
    int year, month, date, hour, min, second, dayOfWeek, index;
    TimeZone timeZone;
    int tzHours, tzMins, tzSign;

    final SimpleDateFormat yy = new SimpleDateFormat("yy", Locale.UK);
    final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.UK);

    public WorldTimeReceivedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;
        if (data != null) {
            this.index = data[4];

            try {
                // The two-digit year is reparsed as four digits through SimpleDateFormat. A
                // ParseException skips all later fields and leaves timeZone null.
                year = Integer.parseInt(yyyy.format(yy.parse(String.format(Locale.UK, "%02d", data[5]))));
                month = data[6] - 1;
                date = (int) data[7];
                hour = (int) data[8];
                min = (int) data[9];
                second = (int) data[10];
                dayOfWeek = (int) data[11];
                tzHours = (int) data[12];
                tzMins = (int) data[13];
                tzSign = (int) data[14];
                // Sign 1 yields a minus offset: sign 1, hours 3, minutes 0 gives GMT-03:00.
                timeZone = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", tzSign == 1 ?
                        "-" : "+", tzHours, tzMins));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public int getTZHours() {
        return tzHours;
    }

    public int getTZMins() {
        return tzMins;
    }

    /**
     * Returns the sign as text, "-" only for the value 1.
     */
    public String getTZSign() {
        return tzSign == 1 ? "-" : "+";
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}

/*
 * Decodes two GMT timestamps from a payload: bytes 5 to 9 give validTime and bytes 10 to 14 give
 * invalidTime. Each is read as a two-digit year, a 1-based month, a day, an hour and a minute.
 */
package com.tallavik.android.nabu.controller.device.events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FitnessTimeStampReceievedEvent {
    String address;
    byte[] data;
    long invalidTime;
    long validTime;

    public FitnessTimeStampReceievedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;

        try {
            // Each calendar is built in GMT and its seconds are set to 0, so the fields set here
            // do not shift with the device's time zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat fy = new SimpleDateFormat("yy", Locale.UK);
            Date date = fy.parse(String.format(Locale.UK, "%02d", data[5]));

            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.UK);
            String yearString = yearFormat.format(date);
            cal.set(Calendar.YEAR, Integer.parseInt(yearString));
            // For example, bytes 24, 1, 15, 8, 30 at positions 5 to 9 give 15 January 2024, 08:30
            // GMT, with month byte 1 becoming Calendar month 0.
            cal.set(Calendar.MONTH, data[6] - 1);
            cal.set(Calendar.DAY_OF_MONTH, data[7]);
            cal.set(Calendar.HOUR_OF_DAY, data[8]);
            cal.set(Calendar.MINUTE, data[9]);
            cal.set(Calendar.SECOND, 0);
            validTime = cal.getTimeInMillis();


            // A fresh calendar is used so that no field from the valid timestamp carries over.
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            date = fy.parse(String.format(Locale.UK, "%02d", data[10]));

            yearFormat = new SimpleDateFormat("yyyy", Locale.UK);
            yearString = yearFormat.format(date);
            cal.set(Calendar.YEAR, Integer.parseInt(yearString));
            cal.set(Calendar.MONTH, data[11] - 1);
            cal.set(Calendar.DAY_OF_MONTH, data[12]);
            cal.set(Calendar.HOUR_OF_DAY, data[13]);
            cal.set(Calendar.MINUTE, data[14]);
            cal.set(Calendar.SECOND, 0);
            invalidTime = cal.getTimeInMillis();


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }
}

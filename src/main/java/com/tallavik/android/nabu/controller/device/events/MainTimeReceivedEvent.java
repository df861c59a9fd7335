/*
 * Decodes a device's main clock packet in the constructor into date, time, weekday and UTC offset,
 * and exposes each through a getter. The fields come from bytes 4 to 14: an index, a two-digit
 * year, month, day, hour, minute, second, weekday, offset hours, offset minutes and an offset
 * sign.
 */
package com.tallavik.android.nabu.controller.device.events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainTimeReceivedEvent {
    String address;
    byte[] data;
    int year, month, date, hour, min, second, dayOfWeek, index;
    TimeZone timeZone;
    int tzHours, tzMins, tzSign;

    /**
     * Per-instance formatters. Parsing the two-digit year with yy and reformatting it with yyyy
     * lets SimpleDateFormat choose the century from its window around the current date. For
     * example, byte 7 is formatted as "07" before parsing.
     */
    SimpleDateFormat yy = new SimpleDateFormat("yy", Locale.UK);
    SimpleDateFormat yyyy = new SimpleDateFormat("yyyy", Locale.UK);

    public MainTimeReceivedEvent(String address, byte[] data) {
        this.address = address;
        this.data = data;
        if (data != null) {
            this.index = data[4];

            try {
                // A ParseException here skips every later assignment, leaving month through tzSign
                // at 0 and timeZone null.
                Date yyDate = yy.parse(String.format(Locale.UK, "%02d", data[5]));
                year = Integer.parseInt(yyyy.format(yyDate));
                // Month becomes zero-based, so byte value 3 gives 2.
                month = data[6] - 1;
                date = (int) data[7];
                hour = (int) data[8];
                min = (int) data[9];
                second = (int) data[10];
                dayOfWeek = (int) data[11];
                tzHours = (int) data[12];
                tzMins = (int) data[13];
                tzSign = (int) data[14];
                // Sign 1 means behind GMT and any other value means ahead. Sign 0, hours 5,
                // minutes 30 builds GMT+05:30.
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

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSecond() {
        return second;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getIndex() {
        return index;
    }

    public int getTZHours() {
        return tzHours;
    }

    public int getTZMins() {
        return tzMins;
    }

    public String getTZSign() {
        return tzSign == 1 ? "-" : "+";
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}

/*
 * Integer codes 1 to 5 for time spans, ordered from a day up to a year.
 */
package com.tallavik.android.nabu.base.utils;

public class TimeRange {
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLY = 3;
    public static final int THREE_MONTHLY = 4;
    public static final int YEARLY = 5;
}

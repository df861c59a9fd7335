package com.tallavik.android.nabu.controller.models;

/**
 * Range of the fitness and sleep views. The stored preference holds the int codes of
 * base.utils.TimeRange.
 */
public enum TimeRange {
    DAILY,
    WEEKLY,
    MONTHLY,
    THREE_MONTH,
    YEARLY;

    /**
     * Unknown codes, such as the -1 of a missing preference, give DAILY.
     */
    public static TimeRange convert(int range) {
        switch (range) {
            case com.tallavik.android.nabu.base.utils.TimeRange.WEEKLY:
                return WEEKLY;
            case com.tallavik.android.nabu.base.utils.TimeRange.MONTHLY:
                return MONTHLY;
            case com.tallavik.android.nabu.base.utils.TimeRange.THREE_MONTHLY:
                return THREE_MONTH;
            case com.tallavik.android.nabu.base.utils.TimeRange.YEARLY:
                return YEARLY;
            default:
                return DAILY;
        }
    }
}

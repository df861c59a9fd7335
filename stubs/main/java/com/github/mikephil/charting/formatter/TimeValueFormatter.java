// Stand-in for the bar-chart library the app uses (no registry serves it): minutes shown as hours
// and minutes with the abbreviations it is given.
package com.github.mikephil.charting.formatter;

public class TimeValueFormatter implements ValueFormatter {

    private final String mHourAbbr;
    private final String mMinAbbr;

    public TimeValueFormatter(String hourAbbr, String minAbbr) {
        mHourAbbr = hourAbbr;
        mMinAbbr = minAbbr;
    }

    @Override
    public String getFormattedValue(float value) {
        // Example: 135 gives "2h 15m", 45 gives "45m" (with "h" and "m" as the abbreviations).
        int minutes = Math.round(value);
        if (minutes / 60 == 0)
            return minutes % 60 + mMinAbbr;
        return minutes / 60 + mHourAbbr + " " + minutes % 60 + mMinAbbr;
    }
}

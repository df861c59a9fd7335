// Stand-in for the bar-chart library the app uses (no registry serves it): distances given in
// metres, shown in miles or kilometres.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class DistanceValueFormatter implements ValueFormatter {

    private final boolean mImperial;
    private final DecimalFormat mFormat = new DecimalFormat("0.##");

    public DistanceValueFormatter(boolean imperial) {
        mImperial = imperial;
    }

    @Override
    public String getFormattedValue(float value) {
        // Example: 5000 gives "3.11" in miles or "5" in kilometres.
        return mFormat.format(mImperial ? value * 0.000621371f : value / 1000f);
    }
}

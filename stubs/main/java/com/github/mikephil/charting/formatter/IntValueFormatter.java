// Stand-in for the bar-chart library the app uses (no registry serves it): whole numbers.
package com.github.mikephil.charting.formatter;

public class IntValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // Example: 1234.6 gives "1235".
        return String.valueOf(Math.round(value));
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): turns an axis value
// into its label.
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {

    String getFormattedValue(float value);
}

// Stand-in for the bar-chart library the app uses (no registry serves it): the legend, which the
// app only switches off; the stand-in chart draws none.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}

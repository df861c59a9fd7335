// Stand-in for the bar-chart library the app uses (no registry serves it): the x labels and the
// data sets of one bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    /** One label per x index; an empty label leaves that bar unlabelled. */
    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): a value axis, labelled
// from 0 to the top of the chart through its formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private ValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private int mGridColor;
    private float mGridLineWidth;
    private boolean mRawInterval;
    /** Room above the highest bar, in percent of the highest value. */
    private int mSpaceTop = 10;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getPosition() {
        return mPosition;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setRawInterval(boolean enabled) {
        mRawInterval = enabled;
    }

    public void setSpaceTop(int percent) {
        mSpaceTop = percent;
    }

    public int getSpaceTop() {
        return mSpaceTop;
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): what the x and y axes
// share; the chart reads the settings back when it draws.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    /** Label text size in dp. */
    private float mTextSize = 10f;
    private boolean mDrawAxisLine;
    private boolean mDrawGridLines;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): one bar, optionally
// with a drawable (the goal star) shown above it.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    /** Drawable resource drawn above the bar; 0 for none. */
    private int mDrawableID;

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }

    public void setDrawableID(int drawableID) {
        mDrawableID = drawableID;
    }

    public int getDrawableID() {
        return mDrawableID;
    }
}

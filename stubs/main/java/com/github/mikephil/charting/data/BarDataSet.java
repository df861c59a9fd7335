// Stand-in for the bar-chart library the app uses (no registry serves it): the bars of one series
// and how they look; the chart reads the settings back when it draws.
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    /** One color per bar, repeated when there are fewer colors than bars. */
    private List<Integer> mColors = new ArrayList<>();
    private int mHighLightColor = Color.BLACK;
    private int mHighLightAlpha = 120;
    private int mBarShadowColor;
    /** Gap between neighbouring bars, in percent of a bar's slot. */
    private float mBarSpacePercent = 15f;
    private boolean mDrawValues;
    /** Used to load the entries' drawables. */
    private Resources mRes;
    /** Side of an entry's drawable in dp; 0 makes it as wide as the bar. */
    private int mDrawableSize;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        mColors.add(Color.GRAY);
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }

    public int getHighLightAlpha() {
        return mHighLightAlpha;
    }

    public void setBarShadowColor(int color) {
        mBarShadowColor = color;
    }

    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setRes(Resources res) {
        mRes = res;
    }

    public Resources getRes() {
        return mRes;
    }

    public void setDrawableSize(int size) {
        mDrawableSize = size;
    }

    public int getDrawableSize() {
        return mDrawableSize;
    }
}

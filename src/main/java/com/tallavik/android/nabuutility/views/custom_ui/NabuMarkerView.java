package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * Chart marker of the app, shown centred above the touched bar. Subclasses fill it in
 * refreshContent; over the first and last bars they shift it by xoffset, where the pointer of the
 * side-anchored marker backgrounds sits.
 */
public abstract class NabuMarkerView extends MarkerView {

    /**
     * Pixels from the marker's edge to the pointer of the left and right marker backgrounds.
     */
    protected int xoffset = 33;

    public NabuMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    /**
     * Centred on the bar.
     */
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /**
     * Above the bar.
     */
    @Override
    public int getYOffset() {
        return -getHeight();
    }
}

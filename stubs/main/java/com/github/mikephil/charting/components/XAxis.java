// Stand-in for the bar-chart library the app uses (no registry serves it): the x axis, where the
// data's x labels are written.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;
    /** Labels left out between two written ones; 0 writes every label. */
    private int mLabelsToSkip;
    private int mSpaceBetweenLabels;
    private boolean mAvoidFirstLastClipping;
    private float mAxisLineWidth;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): the view the chart
// draws over a tapped bar, filled by the subclass.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the tapped entry before the marker is measured and drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift of the marker from the centre of the bar, in px. */
    public abstract int getXOffset();

    /** Vertical shift of the marker from the top of the bar, in px. */
    public abstract int getYOffset();
}

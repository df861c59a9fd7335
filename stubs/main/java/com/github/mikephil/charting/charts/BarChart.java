// Stand-in for the bar-chart library the app uses (no registry serves it): a plain View that draws
// one bar per entry, the axis labels and the marker of a tapped bar, and pans by whole bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

/**
 * Extends View directly and has only a two-argument constructor, unlike MPAndroidChart's BarChart,
 * which extends BarLineChartBase and also offers one- and three-argument constructors.
 */
public class BarChart extends View {

    private BarData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis and the legend are returned for setup but never drawn here, whereas the
     * library draws both while they are enabled.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private MarkerView mMarkerView;
    private OnChartGestureListener mGestureListener;
    private Highlight mHighlight;

    /**
     * The description is stored but never drawn, unlike the library, which draws description text
     * on the chart.
     */
    private String mDescription = "";
    private int mDescriptionColor;
    private String mNoDataText = "";
    /**
     * The bar-shadow, grid-background, highlight-arrow, max-visible-value-count, pinch-zoom,
     * double-tap-zoom and scale settings are stored and never read. The library draws bar shadows,
     * a grid background and value labels, and zooms by pinch and double tap.
     */
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor;
    private boolean mDrawHighlightArrow;
    private int mMaxVisibleValueCount;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoomEnabled;
    private boolean mScaleEnabled;
    private boolean mHighlightEnabled = true;
    private boolean mTouchEnabled = true;

    /** Bars in view at once; 0 shows every entry. */
    private int mVisibleXRange;
    /** Asked-for first x index in view; clamped to the data when read. */
    private int mViewX;
    /** Drag distance not yet turned into a whole bar, in px. */
    private float mPanRest;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final GestureDetector mGestureDetector;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mPanRest = 0;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mHighlightEnabled && mData != null) {
                    int index = getLowestVisibleXIndex() + (int) ((e.getX() - contentLeft()) / slotWidth());
                    // Tapping the selected bar again, or beside the bars, clears the selection.
                    boolean onBar = e.getX() >= contentLeft() && index <= getHighestVisibleXIndex();
                    mHighlight = onBar && (mHighlight == null || mHighlight.getXIndex() != index) ? new Highlight(index) : null;
                    invalidate();
                }
                if (mGestureListener != null)
                    mGestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mPanRest += distanceX;
                int bars = (int) (mPanRest / slotWidth());
                if (bars != 0) {
                    mPanRest -= bars * slotWidth();
                    int before = getLowestVisibleXIndex();
                    mViewX = before + bars;
                    if (getLowestVisibleXIndex() != before) {
                        invalidate();
                        if (mGestureListener != null)
                            mGestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null)
                    mGestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mGestureListener != null)
                    mGestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mGestureListener != null)
                    mGestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawHighlightArrow(boolean enabled) {
        mDrawHighlightArrow = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
        if (!enabled)
            mHighlight = null;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Shows this many bars at once; the stand-in keeps one width and takes the larger. */
    public void setVisibleXRange(int minXRange, int maxXRange) {
        mVisibleXRange = Math.max(minXRange, maxXRange);
    }

    /** Puts x index xIndex at the left edge, as far as the data reaches. */
    public void moveViewToX(int xIndex) {
        mViewX = xIndex;
        invalidate();
    }

    public int getLowestVisibleXIndex() {
        // Example: 10 entries, 7 in view, moved to 8: the view starts at 3 and ends on the last.
        return Math.max(0, Math.min(mViewX, entryCount() - slotCount()));
    }

    public int getHighestVisibleXIndex() {
        return Math.min(entryCount(), getLowestVisibleXIndex() + slotCount()) - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled)
            return false;
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || entryCount() == 0) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(12 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float left = contentLeft();
        float top = contentTop();
        float bottom = contentBottom();
        float slot = slotWidth();
        float yMax = yMax();
        int first = getLowestVisibleXIndex();
        int last = getHighestVisibleXIndex();

        for (BarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            List<Integer> colors = set.getColors();
            float space = slot * set.getBarSpacePercent() / 100f;
            for (BarEntry e : entries) {
                int x = e.getXIndex();
                if (x < first || x > last)
                    continue;
                float barLeft = left + (x - first) * slot + space / 2;
                float barRight = barLeft + slot - space;
                float barTop = bottom - (bottom - top) * e.getVal() / yMax;
                if (mHighlight != null && mHighlight.getXIndex() == x) {
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setAlpha(set.getHighLightAlpha());
                } else {
                    mPaint.setColor(colors.get(x % colors.size()));
                }
                canvas.drawRect(barLeft, barTop, barRight, bottom, mPaint);
                if (e.getDrawableID() != 0 && set.getRes() != null) {
                    float size = set.getDrawableSize() > 0 ? set.getDrawableSize() * mDensity : barRight - barLeft;
                    float centre = (barLeft + barRight) / 2;
                    Drawable d = set.getRes().getDrawable(e.getDrawableID());
                    d.setBounds((int) (centre - size / 2), (int) (barTop - size), (int) (centre + size / 2), (int) barTop);
                    d.draw(canvas);
                }
            }
        }

        // x labels under (or over) their bars, every (labelsToSkip + 1)th one
        mPaint.setColor(mXAxis.getTextColor());
        mPaint.setTextSize(mXAxis.getTextSize() * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        List<String> xVals = mData.getXVals();
        float labelY = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - mPaint.descent() : bottom - mPaint.ascent();
        for (int x = first; x <= last && x < xVals.size(); x++) {
            if (x % (mXAxis.getLabelsToSkip() + 1) == 0)
                canvas.drawText(xVals.get(x), left + (x - first + 0.5f) * slot, labelY, mPaint);
        }

        // y labels from 0 to the top value, evenly spaced
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(mAxisLeft.getTextSize() * mDensity);
            boolean inside = mAxisLeft.getPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
            mPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            int steps = Math.max(1, mAxisLeft.getLabelCount() - 1);
            for (int i = 0; i <= steps; i++) {
                float y = bottom - (bottom - top) * i / steps;
                String label = mAxisLeft.getValueFormatter().getFormattedValue(yMax * i / steps);
                canvas.drawText(label, inside ? left + 2 * mDensity : left - 2 * mDensity, y - mPaint.descent(), mPaint);
            }
        }

        if (mHighlight != null && mMarkerView != null && mHighlight.getXIndex() >= first && mHighlight.getXIndex() <= last) {
            BarEntry e = entryAt(mHighlight.getXIndex());
            if (e != null) {
                mMarkerView.refreshContent(e, mHighlight);
                mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                float barTop = bottom - (bottom - top) * e.getVal() / yMax;
                canvas.save();
                canvas.translate(left + (e.getXIndex() - first + 0.5f) * slot + mMarkerView.getXOffset(),
                        barTop + mMarkerView.getYOffset());
                mMarkerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    private BarEntry entryAt(int xIndex) {
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                if (e.getXIndex() == xIndex)
                    return e;
            }
        }
        return null;
    }

    private int entryCount() {
        if (mData == null)
            return 0;
        int count = mData.getXVals().size();
        for (BarDataSet set : mData.getDataSets())
            count = Math.max(count, set.getEntries().size());
        return count;
    }

    private int slotCount() {
        return mVisibleXRange > 0 ? mVisibleXRange : Math.max(1, entryCount());
    }

    private float slotWidth() {
        return (getWidth() - getPaddingRight() - contentLeft()) / slotCount();
    }

    /** Highest value plus the left axis' top space; 1 when every value is 0. */
    private float yMax() {
        float max = 0;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries())
                max = Math.max(max, e.getVal());
        }
        max += max * mAxisLeft.getSpaceTop() / 100f;
        return max > 0 ? max : 1;
    }

    private float contentLeft() {
        // Labels outside the chart get a margin as wide as the widest label.
        if (!mAxisLeft.isEnabled() || mAxisLeft.getPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART || mData == null)
            return getPaddingLeft();
        mPaint.setTextSize(mAxisLeft.getTextSize() * mDensity);
        return getPaddingLeft() + mPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(yMax())) + 4 * mDensity;
    }

    private float contentTop() {
        return getPaddingTop() + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelHeight() : 0);
    }

    private float contentBottom() {
        return getHeight() - getPaddingBottom() - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight() : 0);
    }

    private float xLabelHeight() {
        mPaint.setTextSize(mXAxis.getTextSize() * mDensity);
        return mPaint.descent() - mPaint.ascent();
    }
}

// Stand-in for the bar-chart library the app uses (no registry serves it): touch gestures the
// chart reports to the app.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** The chart was dragged and now shows other x indexes. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}

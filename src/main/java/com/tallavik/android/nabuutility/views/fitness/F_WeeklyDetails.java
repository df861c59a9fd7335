/*
 * Shows a scrollable bar chart of daily values for one fitness metric, chosen by an integer
 * argument, with the date range, total and daily average of the visible seven-day window.
 * onActivityCreated styles the chart, picks the goal and builds the marker, then starts AsyncLoad.
 * AsyncLoad's background step calls readFitness to build a gap-free day list in fitnessData and
 * turns it into BarData. onPostExecute passes that to inflateChart, which sets the data and
 * reveals the chart on delayed main-thread posts that end in showSummary. Scrolling the chart
 * calls showSummary again; fitnessData, unit, data and goalValue are shared across these steps.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DistanceValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.custom_ui.NabuMarkerView;
import com.tallavik.synapsesdk.FitnessUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class F_WeeklyDetails extends Fragment {
    /**
     * Metric codes passed to newInstance; FITNESS_VALUE is compared against them to pick the
     * column, unit, goal and formatter.
     */
    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MINUTES = 4;

    private static final String FITNESS = "FITNESS";

    /**
     * Stays 0 when no arguments were set, which matches no metric code: steps are charted, unit
     * stays null and goalValue stays 0.
     */
    private int FITNESS_VALUE = 0;

    @BindView(R.id.tvAverage)
    TextView tvAverage;

    @BindView(R.id.tvRange)
    TextView tvRange;

    @BindView(R.id.tvTotal)
    TextView tvTotal;

    @BindView(R.id.barchart)
    BarChart mChart;

    @BindView(R.id.pgBar)
    ProgressBar pgBar;

    /**
     * Written by AsyncLoad's background loop and read by the marker and showSummary; null until at
     * least one day has been processed.
     */
    private String unit;

    /**
     * One entry per calendar day, oldest first, filled by readFitness; bar x index i is
     * fitnessData.get(i), which the marker, labels and summary rely on.
     */
    List<FitnessHistory> fitnessData;

    /**
     * The metric code travels in the fragment arguments, so onCreate can read it back when the
     * fragment is recreated.
     */
    public static F_WeeklyDetails newInstance(int fitness_value) {
        F_WeeklyDetails f = new F_WeeklyDetails();
        Bundle b = new Bundle();
        b.putInt(FITNESS, fitness_value);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            FITNESS_VALUE = getArguments().getInt(FITNESS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_fitness_details, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fitnessData = new ArrayList<>();
        mChart.setMaxVisibleValueCount(7);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText("");
        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setTextSize(14);

        xl.setTextColor(getResources().getColor(R.color.white));
        mChart.setMaxVisibleValueCount(7);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getLegend().setEnabled(false);// hide legend

        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));
        mChart.getAxisRight().setEnabled(false); // no right axis

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setTextSize(14);
        leftAxis.setLabelCount(2, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(1);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        if (FITNESS_VALUE == DISTANCE) {
            boolean isImperial = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial;
            leftAxis.setValueFormatter(new DistanceValueFormatter(isImperial));
        } else {
            leftAxis.setValueFormatter(new LargeValueFormatter());
        }

        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(getResources().getColor(R.color.t_white2));
        Goals goals = AppSingleton.getInstance().getUserGoals(getActivity());
        // Bars whose value reaches this goal get a star in AsyncLoad; with no matching code
        // goalValue stays 0, so every bar is starred.
        switch (FITNESS_VALUE) {
            case STEPS:
                goalValue = goals.steps;
                break;
            case DISTANCE:
                goalValue = goals.distance;
                break;
            case CALORIES:
                goalValue = goals.calories;
                break;
            case ACTIVE_MINUTES:
                goalValue = goals.activeMinutes;
                break;
        }
        mv = new NabuMarkerView(getActivity(), R.layout.custom_marker_view) {

            int currentIndex;

            // callbacks every time the MarkerView is redrawn, can be used to update the
            // content (user-interface)
            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                // Kept so getXOffset can shift the marker for the same bar.
                currentIndex = e.getXIndex();
                RelativeLayout rlRoot = (RelativeLayout) mv.findViewById(R.id.rlbase);
                // With more than five days, the first two bars use the marker_view_right
                // background and the last two marker_view_left, so the bubble stays within the
                // chart.
                if (currentIndex < 2 && fitnessData.size() > 5) {
                    rlRoot.setBackgroundResource(R.drawable.marker_view_right);
                } else if (currentIndex >= fitnessData.size() - 2 && fitnessData.size() > 5) {
                    rlRoot.setBackgroundResource(R.drawable.marker_view_left);
                } else
                    rlRoot.setBackgroundResource(R.drawable.marker_view);
                TextView tvContent = (TextView) findViewById(R.id.tvContent);
                float value = e.getVal();
                // The factors treat stored distance as metres: 5000 is shown as about 3.11 miles
                // or 5 km.
                if (FITNESS_VALUE == DISTANCE) {
                    if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial)
                        value *= 0.000621371f;
                    else
                        value /= 1000;
                }
                tvContent.setText(Utilities.formatFitness(value) + " " + unit);

                TextView tvDate = (TextView) findViewById(R.id.tvDate);
                // The bar's x index is also its position in fitnessData.
                tvDate.setText(TimeUtils.formatDate2(getActivity(), fitnessData.get(currentIndex).recordDate));
            }

            @Override
            public int getXOffset() {
                // this will center the marker-view horizontally
                int offset = -(getWidth() / 2);
                // Near the left edge the marker starts xoffset left of the bar, near the right
                // edge it ends xoffset right of it; unlike the background choice, this ignores the
                // day count.
                if (currentIndex < 2)
                    offset = -xoffset;
                else if (currentIndex >= fitnessData.size() - 2) {
                    offset = -getWidth() + xoffset;
                }
                return offset;
            }

            @Override
            public int getYOffset() {
                // this will cause the marker-view to be above the selected value
                return -getHeight();
            }
        };

        mChart.setMarkerView(mv);
        mChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent motionEvent) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent motionEvent) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent motionEvent) {

            }

            @Override
            public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

            }

            @Override
            public void onChartScale(MotionEvent motionEvent, float v, float v1) {

            }

            // Scrolling changes which bars are visible, so the range, total and average are
            // recomputed on every translate.
            @Override
            public void onChartTranslate(MotionEvent motionEvent, float v, float v1) {
                showSummary();
            }
        });
        new AsyncLoad().execute();
    }

    /**
     * Builds chart data off the main thread; readFitness appends, so fitnessData must be empty
     * when this starts, as onActivityCreated ensures.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            pgBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            readFitness();
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
            for (int i = 0; i < fitnessData.size(); i++) {
                // Stops once the fragment is detached, since getString and getResources need an
                // attached fragment.
                if (!isAdded()) return null;
                float value = fitnessData.get(i).steps;
                switch (FITNESS_VALUE) {
                    case STEPS:
                        value = fitnessData.get(i).steps;
                        unit = getString(R.string.steps);
                        break;
                    case DISTANCE:
                        value = fitnessData.get(i).distanceWalked;
                        if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial)
                            unit = getString(R.string.miles);
                        else
                            unit = getString(R.string.km);
                        break;
                    case CALORIES:
                        value = fitnessData.get(i).calories;
                        unit = getString(R.string.calories);
                        break;
                    case ACTIVE_MINUTES:
                        value = fitnessData.get(i).activeMins;
                        unit = getString(R.string.min);
                        break;
                }
                BarEntry e = new BarEntry(value, i);
                if (value >= goalValue)
                    e.setDrawableID(R.drawable.star);
                yVals.add(e);
                // Only every third day and the last are labelled; with 8 days, indices 0, 3, 6 and
                // 7 get dates and the rest empty strings, keeping xVals as long as yVals.
                if (i == fitnessData.size() - 1 || i % 3 == 0) {
                    String date = TimeUtils.formatWeekDay2(getActivity(), fitnessData.get(i).recordDate);
                    xVals.add(date);
                } else {
                    xVals.add("");
                }
            }

            if (!isAdded()) return null;
            BarDataSet set1;

            set1 = new BarDataSet(yVals, "Data Set");

            set1.setColor(getResources().getColor(R.color.t_white));
            set1.setHighLightAlpha(255);
            set1.setHighLightColor(getResources().getColor(R.color.white));
            set1.setBarShadowColor(getResources().getColor(R.color.t_white2));
            set1.setDrawValues(false);
            set1.setBarSpacePercent(40f);

            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);
            set1.setRes(getResources());
            set1.setDrawValues(false);
            // Stored in the shared data field for inflateChart rather than returned; built even
            // when fitnessData is empty.
            data = new BarData(xVals, dataSets);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //update ui if fragment is still active
            if (getActivity() == null) return;
            inflateChart();
            super.onPostExecute(aVoid);
        }
    }


    BarData data;
    MarkerView mv;
    float goalValue;
    /**
     * Hides the chart at once, applies data after 800 ms and reveals it after 900 ms, so the
     * progress bar shows while the chart lays out.
     */
    private void inflateChart() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mChart.setData(data);
                mChart.setScaleEnabled(false);
                mChart.setHighlightEnabled(true);
                mChart.setDrawHighlightArrow(false);

                mChart.setDescription("");     // Hide the description
                // Equal minimum and maximum fix the window at seven bars; with scaling off it can
                // only scroll.
                mChart.setVisibleXRange(7,7);
                mChart.moveViewToX(fitnessData.size() - 2);
                mChart.invalidate();
            }
        },800);
        // Runs 100 ms after the data is set, so the chart becomes visible only once it holds data.
        new Handler(Looper.getMainLooper()).postDelayed(showChartRunnable, 900);
        mChart.setVisibility(View.GONE);
    }

    final Runnable showChartRunnable = new Runnable() {
        @Override
        public void run() {
            pgBar.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mChart.moveViewToX(fitnessData.size() - 2);
            mChart.invalidate();
            showSummary();
        }
    };

    /**
     * Computes the summary for the visible bars, clamping the chart's visible indices to a window
     * that lies inside fitnessData.
     */
    private void showSummary() {
        if(!isAdded()) return;
        // The window spans visibleRange + 1 days: seven when there are more than six days,
        // otherwise all of them (4 days gives 0..3).
        int visibleRange = fitnessData.size() <= 6 ? fitnessData.size() - 1 : 6;
        if (fitnessData.isEmpty()) return;

        int indexRight = mChart.getHighestVisibleXIndex();
        int indexLeft = mChart.getLowestVisibleXIndex();
        // An index past the last day pins the window to the final days: with 10 days, right 9 and
        // left 3.
        if (indexRight > fitnessData.size()-1) {
            indexRight = fitnessData.size()-1;
            indexLeft = indexRight - visibleRange;
        }
        // A window starting at the first bar, or narrower than expected, is replaced by the first
        // window, 0..visibleRange.
        if (indexLeft <= 0 || indexRight < visibleRange + indexLeft) {
            indexLeft = 0;
            indexRight = 0 + visibleRange;
        }
        // Returns leaving the previous texts in place if the window still falls outside
        // fitnessData.
        if (indexRight > fitnessData.size() - 1 ||indexRight < 0 ||indexLeft > fitnessData.size() - 1 || indexLeft < 0) return;

        String startDate = TimeUtils.formatDate(getActivity(), fitnessData.get(indexLeft).recordDate);
        String endDate = TimeUtils.formatDate(getActivity(), fitnessData.get(indexRight).recordDate);
        // An end day stored exactly at today's start shows the today label instead of a date.
        if (fitnessData.get(indexRight).recordDate == TimeUtils.getStartOfToday(getActivity()))
            endDate = getString(R.string.today);

        tvRange.setText(startDate + " - " + endDate);
        float total = 0;
        // Sums the window inclusively; distance is converted per day the same way as in the
        // marker.
        for (int i = indexLeft; i <= indexRight; i++) {
            float value = 0;
            switch (FITNESS_VALUE) {
                case STEPS:
                    value += fitnessData.get(i).steps;
                    break;
                case DISTANCE:
                    if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial)
                        value = fitnessData.get(i).distanceWalked * 0.000621371f;
                    else
                        value = fitnessData.get(i).distanceWalked / 1000f;
                    break;
                case CALORIES:
                    value += fitnessData.get(i).calories;
                    break;
                case ACTIVE_MINUTES:
                    value += fitnessData.get(i).activeMins;
                    break;
            }
            total += value;
        }


        tvTotal.setText(Utilities.formatFitness(total) + " " + unit);

        // Divides by the inclusive day count: 70000 steps over indices 3..9 is 7 days, an average
        // of 10000. Steps are rounded; other metrics keep decimals.
        float avg = total / (indexRight - indexLeft + 1);
        if (FITNESS_VALUE == STEPS)
            tvAverage.setText(String.format("%s %s", getResources().getString(R.string.daily_avg), Utilities.formatFitness(Math.round(avg))));
        else
            tvAverage.setText(String.format("%s %s",getResources().getString(R.string.daily_avg), Utilities.formatFitness(avg)));
    }

    /**
     * Called on AsyncLoad's background thread; fills fitnessData from the stored records, padded
     * to at least seven days, and may replace the last day with live device values.
     */
    private void readFitness() {
        Cursor c = DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity()).getFitnessHistory();
        List<FitnessHistory> list = new ArrayList<>();
        // Columns are read as date, steps, distance, calories, active minutes; the first row's
        // date is taken as the earliest, so the query's row order matters.
        while (c.moveToNext()) {
            FitnessHistory fh = new FitnessHistory();
            fh.recordDate = c.getLong(0);
            fh.steps = c.getInt(1);
            fh.distanceWalked = c.getInt(2);
            fh.calories = c.getInt(3);
            fh.activeMins = c.getInt(4);
            list.add(fh);
        }

        c.close();

        // With no records fitnessData stays empty, and showSummary returns without changes.
        if (list.size() < 1) return;

        long firstDate = list.get(0).recordDate;
        long today = TimeUtils.getStartOfToday(getActivity());
        // A first record three days before today gives dayCount 4 and offset 3: three padding days
        // plus four real days makes seven.
        int dayCount = TimeUtils.getDateDifference(getActivity(), firstDate, today) + 1;
        int offset = 7 - dayCount;

        if (offset < 0)
            offset = 0;

        int j = 0;
        long addDate = firstDate;
        // Negative i adds padding days before firstDate in 24-hour steps; from 0 on, addDate walks
        // forward one calendar day at a time.
        for (int i = -offset; i < dayCount; i++) {
            if (i < 0) {
                FitnessHistory e = new FitnessHistory();
                e.recordDate = addDate - (86400000L * (-i));
                fitnessData.add(e);
            } else {
                // A record is consumed only when its date equals addDate exactly, otherwise an
                // empty day is inserted, so records must be ascending and on the same day
                // boundaries to appear.
                if (j > list.size()-1) {
                    FitnessHistory e = new FitnessHistory();
                    e.recordDate = addDate;
                    fitnessData.add(e);
                } else {
                    FitnessHistory e = list.get(j);
                    if (addDate == e.recordDate) {
                        fitnessData.add(e);
                        j++;
                    } else {
                        FitnessHistory f = new FitnessHistory();
                        f.recordDate = addDate;
                        fitnessData.add(f);
                    }
                }

                // Calendar addition keeps the time of day across daylight-saving shifts, which a
                // fixed 24-hour step would not.
                Calendar cal = TimeUtils.getCalendar(getActivity());
                cal.setTimeInMillis(addDate);
                cal.add(Calendar.DATE, 1);
                addDate = cal.getTimeInMillis();
            }
        }

        //get last entry in this device
        FitnessHistory lastHistory;
        if (fitnessData.size() > 0)
            lastHistory = fitnessData.get(fitnessData.size()-1);
        else
            lastHistory = new FitnessHistory();

        // Live values replace the last day when their four-metric sum is non-zero, exceeds the
        // stored sum, and the last live reading is after today's start.
        NabuFitnessDetails ns = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
        int totalLive = 0;
        if (ns != null) totalLive = ns.steps + ns.distanceWalked + ns.calories + ns.activeMinutes;
        int totalLocal = lastHistory.steps + lastHistory.distanceWalked + lastHistory.calories + lastHistory.activeMins;

        if (totalLive != 0 && totalLive > totalLocal && AppSingleton.getInstance().getLastLiveTimeStamp() > TimeUtils.getStartOfToday(getActivity())) {
            lastHistory.activeMins = ns.activeMinutes;
            lastHistory.steps = ns.steps;
            lastHistory.calories = ns.calories;
            lastHistory.distanceWalked = ns.distanceWalked;

            // lastHistory is the last element itself, so removing and re-adding leaves the list
            // size unchanged.
            if (fitnessData.size() > 0)
                fitnessData.remove(fitnessData.size() - 1);
            fitnessData.add(lastHistory);

        }
    }
}

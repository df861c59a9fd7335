/*
 * Shows one fitness metric, chosen by an integer argument (steps, distance, calories or active
 * minutes), as a scrollable bar chart with one bar per week. It also shows the total, the weekly
 * average and the date range of the bars in view. onActivityCreated reads the goal, configures the
 * chart and marker, then starts AsyncLoad. AsyncLoad's background step calls readFitness, which
 * turns the database rows and any newer live reading for today into weekly totals in fitnessData,
 * and then builds the BarData. On the main thread, inflateChart hands the data to the chart after
 * a delay, showSummaryTask reveals the chart, and showSummary runs again on every scroll.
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

/**
 * Build instances through newInstance so the metric argument is present; without it FITNESS_VALUE
 * stays 0, no metric case matches, goalValue stays 0 and unit is never set.
 */
public class F_ThreeMonthDetails extends Fragment {

    @BindView(R.id.pgBar)
    ProgressBar pgBar;
    @BindView(R.id.barchart)
    BarChart mChart;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    /**
     * Holds one record per week, oldest first, each dated at the start of its week; readFitness
     * appends to it on the loader thread, and the marker and summary read it by bar x index.
     */
    List<FitnessHistory> fitnessData;
    @BindView(R.id.tvAverage)
    TextView tvAverage;

    /**
     * Metric codes passed to newInstance and compared with FITNESS_VALUE throughout.
     */
    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MINUTES = 4;
    @BindView(R.id.tvRange)
    TextView tvRange;
    private int FITNESS_VALUE = 0;
    private static final String FITNESS = "FITNESS";
    /**
     * Built in doInBackground and handed to the chart in inflateChart.
     */
    BarData data;
    /**
     * Unit label appended to totals and marker text; set per metric while loading, and set again
     * for distance in showSummary.
     */
    String unit;
    MarkerView mv;
    /**
     * Goal for the chosen metric; a bar whose raw value reaches it gets the star drawable.
     */
    float goalValue;

    /**
     * Bound to the main looper, so the delayed chart steps in inflateChart run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    public static F_ThreeMonthDetails newInstance(int fitness) {

        Bundle args = new Bundle();
        args.putInt(FITNESS, fitness);
        F_ThreeMonthDetails fragment = new F_ThreeMonthDetails();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, FITNESS_VALUE keeps 0, which matches none of the metric codes.
        if (getArguments() != null) {
            FITNESS_VALUE = getArguments().getInt(FITNESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_fitness_details, container, false);
        // Binds the annotated fields, which onActivityCreated uses right away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts empty because readFitness only appends weeks to this list.
        fitnessData = new ArrayList<>();
        Goals goals = AppSingleton.getInstance().getUserGoals(getActivity());

        mChart.setNoDataText("");
        // Any other FITNESS_VALUE leaves goalValue at 0, so every bar with a value of 0 or more
        // gets the star.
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

        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setTextSize(14);
        xAxis.setAxisLineWidth(1f);


        // Despite its name this is the left axis, the same object configured below as yAxis.
        YAxis rightYAxis = mChart.getAxisLeft();
        rightYAxis.setDrawGridLines(false);

        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));

        mChart.setDescriptionColor(getResources().getColor(R.color.white));
        // Only the left axis is shown, and its labels are drawn inside the chart area.
        mChart.getAxisRight().setEnabled(false);
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setTextColor(getResources().getColor(R.color.white));
        yAxis.setLabelCount(2, false);
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(getResources().getColor(R.color.t_white2));
        yAxis.setGridLineWidth(1f);
        yAxis.setTextSize(14);
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Distance bars hold raw values, so this formatter gets true when the user's height unit
        // is imperial and false otherwise.
        if(FITNESS_VALUE == DISTANCE) {
            yAxis.setValueFormatter(new DistanceValueFormatter(AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial));
        } else{
            yAxis.setValueFormatter(new LargeValueFormatter());
        }
        yAxis.setDrawAxisLine(false);

        // Marker that pops up over a tapped bar, showing its value with the unit and the week's
        // date span.
        mv = new NabuMarkerView(getActivity(),
                R.layout.custom_marker_view) {

            int currentIndex;

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                currentIndex = e.getXIndex();
                RelativeLayout rlBase =
                        (RelativeLayout) mv.findViewById(R.id.rlbase);
                // The first two and last two bars use one-sided backgrounds so the bubble does not
                // run off the chart edge; getXOffset shifts the marker to match.
                if (currentIndex < 2) {

                    rlBase.setBackgroundResource(R.drawable.marker_view_right);
                } else if (currentIndex >= fitnessData.size() - 2) {
                    rlBase.setBackgroundResource(R.drawable.marker_view_left);
                } else {
                    rlBase.setBackgroundResource(R.drawable.marker_view);
                }

                int xIndex = e.getXIndex();
                float val = e.getVal();
                // Converts the raw distance for display: 5000 becomes 5 km, or about 3.107 miles
                // with the 0.000621371 factor.
                if (FITNESS_VALUE == DISTANCE) {
                    if(AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial)
                    {
                        val =  val * 0.000621371f;
                    }
                    else
                    {
                        val =  val /1000f;
                    }
                }
                ((TextView) this.findViewById(R.id.tvContent)).setText(Utilities.formatFitness(val) + " " + unit);
                // The week's end is looked up from six days after its first day
                Calendar weekEnd = Calendar.getInstance();
                // A bar's recordDate is its week's start, as set by readFitness.
                weekEnd.setTimeInMillis(fitnessData.get(xIndex).recordDate);
                weekEnd.add(Calendar.DATE, 6);
                ((TextView) this.findViewById(R.id.tvDate)).setText(
                        TimeUtils.formatDate(getActivity(), fitnessData.get(xIndex).recordDate)
                        + " - " + TimeUtils.formatDate2(getActivity(), TimeUtils.getEndDayOfWeek(getActivity(),
                                weekEnd.getTimeInMillis()).getTime()));

            }

            @Override
            public int getXOffset() {
                // Near the start the marker sits just right of the bar, near the end it sits to
                // the left, and otherwise it is centred; xoffset comes from NabuMarkerView.
                if (currentIndex < 2) {return -xoffset;
                } else if (currentIndex >= fitnessData.size() - 2) {
                    return -getWidth() + xoffset;
                } else {
                    return -getWidth() / 2;
                }
            }

            @Override
            public int getYOffset() {
                // Places the marker wholly above the touch point.
                return -getHeight();
            }
        };
        mChart.setMarkerView(mv);
        mChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }

            // Dragging changes the visible bars, so the total, average and range are recomputed;
            // the activity check skips this once the fragment is detached.
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                try {
                    if (getActivity() == null)
                        return;
                    showSummary();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs readFitness and the data build off the main thread; inflateChart follows in
        // onPostExecute.
        new AsyncLoad().execute();


    }

    private void inflateChart() {
        // Applies the data after 800 ms; showSummaryTask, queued for 900 ms, then runs after it on
        // the same handler.
        mHandler.postDelayed(() -> {
            mChart.setData(data);
            mChart.setDescription("");
            mChart.setScaleEnabled(false); // Zoom disabled
            mChart.setHighlightEnabled(true);
            mChart.setDrawHighlightArrow(false);
            // With 13 bars visible, moving to the second-to-last index scrolls the view to the
            // newest weeks.
            mChart.moveViewToX(fitnessData.size() - 2);
            mChart.setVisibleXRange(13, 13);
            mChart.setMarkerView(mv);
            mChart.invalidate();

        }, 800);

        mHandler.postDelayed(showSummaryTask, 900);

        // Keeps the chart hidden until showSummaryTask makes it visible and hides the progress
        // bar.
        mChart.setVisibility(View.GONE);

    }

    /**
     * Reveals the chart, scrolls to the newest weeks again and fills the summary texts for the
     * bars now in view.
     */
    final Runnable showSummaryTask = new Runnable() {
        @Override
        public void run() {
            pgBar.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mChart.moveViewToX(fitnessData.size() - 2);
            mChart.invalidate();
            showSummary();
        }
    };

    private void showSummary() {
        if (!isAdded())
            return;

        int lastVisibleIndex;
        int firstVisibleIndex;
        // 12 is the distance from the first to the last of the 13 visible bars; with 12 or fewer
        // weeks the window covers every week, for example 5 weeks gives 4.
        int indexOffset = 12;
        if (fitnessData.size() <= 12) {
            indexOffset = fitnessData.size() - 1;
        }

        if (fitnessData.isEmpty())
            return;

        lastVisibleIndex = mChart.getHighestVisibleXIndex();
        firstVisibleIndex = mChart.getLowestVisibleXIndex();
        // If the chart reports an index past the data, the window is pinned to the last 13 weeks:
        // with 20 weeks it becomes 7..19.
        if (lastVisibleIndex > fitnessData.size() - 1) {
            lastVisibleIndex = fitnessData.size() - 1;
            firstVisibleIndex = lastVisibleIndex - indexOffset;
        }
        // A window that touches index 0 or is narrower than indexOffset resets to the first weeks,
        // for example 0..4 when there are 5 weeks.
        if (firstVisibleIndex <= 0 || lastVisibleIndex < firstVisibleIndex + indexOffset) {
            lastVisibleIndex = indexOffset;
            firstVisibleIndex = 0;
        }

        // Leaves the texts unchanged if the window still falls outside the list.
        if (lastVisibleIndex > fitnessData.size() - 1 || lastVisibleIndex < 0 ||
                firstVisibleIndex > fitnessData.size() - 1 || firstVisibleIndex < 0) {
            return;
        }


        // The range ends at the end of the last visible week, since each record is dated at its
        // week's start.
        tvRange.setText(TimeUtils.format3MonthRange(getActivity(), fitnessData.get(firstVisibleIndex).recordDate,
                TimeUtils.getEndDayOfWeek(getActivity(), fitnessData.get(lastVisibleIndex).recordDate).getTime()));
        float total = 0f;
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            float val = 0;
            switch (FITNESS_VALUE) {
                case STEPS:
                    val = fitnessData.get(i).steps;

                    break;
                case DISTANCE:

                    // Distance is converted here to miles or km, unlike the raw chart values.
                    if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                        unit = getString(R.string.miles);
                        val = fitnessData.get(i).distanceWalked * 0.000621371f;
                    } else {
                        unit = getString(R.string.km);
                        val = fitnessData.get(i).distanceWalked / 1000f;
                    }

                    break;
                case CALORIES:
                    val = fitnessData.get(i).calories;
                    break;
                case ACTIVE_MINUTES:
                    val = fitnessData.get(i).activeMins;
                    break;
            }

            total += val;
            // Set on every pass, so the text left after the loop is the full total.
            tvTotal.setText(Utilities.formatFitness(total) + " " + unit);


            // Divides by the number of weeks in the window: 130000 steps over 13 weeks gives
            // 10000.
            float average = total / ((lastVisibleIndex - firstVisibleIndex) + 1);
            // Steps are rounded to a whole number; other metrics keep their fraction.
            if (FITNESS_VALUE == STEPS)
                tvAverage.setText(String.format("%s %s", getResources().getString(R.string.weekly_avg),
                        Utilities.formatFitness(Math.round(average))));
            else
                tvAverage.setText(String.format("%s %s", getResources().getString(R.string.weekly_avg),
                        Utilities.formatFitness(average)));

        }
    }

    private class AsyncLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pgBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips building the chart once the fragment has no activity.
            if (getActivity() == null)
                return;
            inflateChart();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fills fitnessData with weekly records before the bars are built from it.
            readFitness();
            ArrayList<String> xValues = new ArrayList<>();
            ArrayList<BarEntry> values = new ArrayList<>();
            for (int i = 0; i < fitnessData.size(); i++) {
                // Stops if the fragment is detached, since getString and getResources need it
                // attached.
                if (!isAdded())
                    return null;
                float val = fitnessData.get(i).steps;
                switch (FITNESS_VALUE) {
                    case STEPS:
                        unit = getString(R.string.steps);
                        val = fitnessData.get(i).steps;

                        break;
                    case DISTANCE:
                        // The bar holds the raw distance; the axis formatter, the marker and
                        // showSummary convert it for display.
                        val = fitnessData.get(i).distanceWalked;
                        if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                            unit = getString(R.string.miles);
                        } else {
                            unit = getString(R.string.km);
                        }

                        break;
                    case CALORIES:
                        unit = getString(R.string.calories);
                        val = fitnessData.get(i).calories;
                        break;
                    case ACTIVE_MINUTES:
                        unit = getString(R.string.min);
                        val = fitnessData.get(i).activeMins;
                        break;
                }

                // The x index equals the index in fitnessData, which the marker and showSummary
                // rely on.
                BarEntry barEntry = new BarEntry(val, i);
                // The raw weekly value is compared with goalValue, so for distance it is the
                // unconverted value that meets the goal.
                if (val >= goalValue) {
                    barEntry.setDrawableID(R.drawable.star);
                }
                values.add(barEntry);
                // The x label is built from the week's start date.
                xValues.add(TimeUtils.formatMonthForSummary(getActivity(), fitnessData.get(i).recordDate));
            }
            BarDataSet dataSet = new BarDataSet(values, "Data Set");
            dataSet.setColor(getResources().getColor(R.color.t_white));
            dataSet.setHighLightAlpha(255);
            dataSet.setHighLightColor(getResources().getColor(R.color.white));
            dataSet.setBarShadowColor(getResources().getColor(R.color.t_white2));
            dataSet.setDrawValues(false);
            // 40 percent of each slot is left as space between bars.
            dataSet.setBarSpacePercent(40f);


            ArrayList<BarDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(dataSet);
            dataSet.setRes(getResources());
            dataSet.setDrawValues(false);
            data = new BarData(xValues, lineDataSets);
            return null;
        }
    }

    /**
     * Reads daily rows, adds today's live reading, fills missing days with empty records, limits
     * short histories to a 91-day window, and sums the days into weekly records appended to the
     * fitnessData field.
     */
    private void readFitness() {
        List<FitnessHistory> fitnessHistoryFull = new ArrayList<>();
        List<FitnessHistory> fitnessHistoryTemp = new ArrayList<>();
        // This local shadows the field; the weekly results go to this.fitnessData.
        FitnessHistory fitnessData;

        // Query to read from DATABASE
        Cursor c = DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity()).getFitnessHistory();
        // Cursor columns are, in order: date, steps, distance, calories and active minutes.
        while (c.moveToNext()) {
            fitnessData = new FitnessHistory();
            fitnessData.recordDate = c.getLong(0);
            fitnessData.steps = c.getInt(1);
            fitnessData.distanceWalked = c.getInt(2);
            fitnessData.calories = c.getInt(3);
            fitnessData.activeMins = c.getInt(4);
            fitnessHistoryFull.add(fitnessData);
        }
        c.close();

        // Today's record is the last one, or an empty record for today if it is missing.
        if (fitnessHistoryFull.isEmpty()) {
            // With no rows, fitnessData stays empty, and showSummary then returns early.
            return;
        }
        FitnessHistory todayRecord = fitnessHistoryFull.get(fitnessHistoryFull.size() - 1);
        // The last row counts as today only if its date equals the start of today exactly;
        // otherwise an empty record for today is used.
        if (todayRecord.recordDate != TimeUtils.getStartOfToday(getActivity())) {
            todayRecord = new FitnessHistory();
            todayRecord.recordDate = TimeUtils.getStartOfToday(getActivity());
        }

        NabuFitnessDetails data = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
        int liveSum = 0;
        if (data != null) {
            // The live total is a plain sum of the four values, used only to tell whether the live
            // reading is larger than the stored one.
            liveSum = (data.steps + data.distanceWalked + data.calories + data.activeMinutes);
        }
        int sum = (todayRecord.steps + todayRecord.distanceWalked + todayRecord.calories + todayRecord.activeMins);
        // Live values replace today's record only if they are non-zero, larger than the stored sum
        // and stamped after the start of today.
        if (liveSum != 0 && liveSum > sum && AppSingleton.getInstance().getLastLiveTimeStamp() > TimeUtils.getStartOfToday(getActivity())) {
            todayRecord.activeMins = data.activeMinutes;
            todayRecord.steps = data.steps;
            todayRecord.calories = data.calories;
            todayRecord.distanceWalked = data.distanceWalked;
            // If today's record is already last, that same object is removed and re-added, so it
            // is never listed twice; a new record for today is simply appended.
            if (fitnessHistoryFull.size() > 0 && fitnessHistoryFull.get(fitnessHistoryFull.size() - 1) == todayRecord) {
                fitnessHistoryFull.remove(fitnessHistoryFull.size() - 1);
            }
            fitnessHistoryFull.add(todayRecord);
        }
        if (fitnessHistoryFull.size() < 1) {
            return;
        }
        // numDays counts every day from the start of the first record's week to the end of today's
        // week, inclusive: if that span is 14 days apart, numDays is 15.
        long previousSundayTime = TimeUtils.getStartDayOfWeek(getActivity(), fitnessHistoryFull.get(0).recordDate).getTime();
        long todaySunday = TimeUtils.getEndDayOfWeek(getActivity(), TimeUtils.getStartOfToday(getActivity())).getTime();
        int numDays = TimeUtils.getDateDifference(getActivity(), previousSundayTime, todaySunday) + 1;
        // Gap filling runs only when there are fewer records than days; each step takes the next
        // record if it falls on the current day, or else inserts an empty one.
        if (numDays > fitnessHistoryFull.size()) {
            int index = 0;
            for (int i = 0; i < numDays; i++) {
                // Once all records are used, the rest of today's week is padded with empty days.
                if (index > fitnessHistoryFull.size() - 1) {
                    fitnessData = new FitnessHistory();
                    fitnessData.recordDate = previousSundayTime;
                    fitnessHistoryTemp.add(fitnessData);
                } else {
                    fitnessData = fitnessHistoryFull.get(index);
                    long idx = TimeUtils.getStartOfDay(getActivity(), fitnessData.recordDate);
                    if (previousSundayTime == idx) {
                        fitnessHistoryTemp.add(fitnessData);
                        index++;
                    } else {
                        fitnessData = new FitnessHistory();
                        fitnessData.recordDate = previousSundayTime;
                        fitnessHistoryTemp.add(fitnessData);
                    }
                }
                Calendar c1 = TimeUtils.getCalendar(getActivity());
                c1.setTimeInMillis(previousSundayTime);
                c1.add(Calendar.DATE, 1);
                previousSundayTime = TimeUtils.getStartOfDay(getActivity(), c1.getTimeInMillis());

            }
        }
        // When no filling was needed, the rows are used as they are.
        if (fitnessHistoryTemp.isEmpty()) {
            fitnessHistoryTemp.addAll(fitnessHistoryFull);
        }
        long firstDate = TimeUtils.getStartOfDay(getActivity(), fitnessHistoryFull.get(0).recordDate);
        List<FitnessHistory> fitnessHistory;
        long today = TimeUtils.getStartOfToday(getActivity());
        int daysFirstToToday = TimeUtils.getDateDifference(getActivity(), firstDate, today);
        // When the first record is under 91 days old, a fixed 91-day window is built so the chart
        // still spans about three months, with empty days before the first record; longer
        // histories are kept whole.
        if (daysFirstToToday < 91) {
            fitnessHistory = new ArrayList<>(2);
            Calendar c1 = TimeUtils.getCalendar(getActivity());
            c1.add(Calendar.DATE, -90);
            long start = TimeUtils.getStartOfDay(getActivity(), c1.getTimeInMillis());
            int p = 0;
            // Skips records dated before the window's first day.
            while (p < fitnessHistoryTemp.size() && TimeUtils.getStartOfDay(getActivity(), fitnessHistoryTemp.get(p).recordDate) < start) {
                p++;
            }
            // Stops after 91 days or when the records run out, whichever comes first.
            for (int i = 0; i < 91 && p < fitnessHistoryTemp.size(); i++) {
                fitnessData = fitnessHistoryTemp.get(p);
                long idx = TimeUtils.getStartOfDay(getActivity(), fitnessData.recordDate);
                if (start == idx) {
                    fitnessHistory.add(fitnessData);
                    p++;
                } else {
                    fitnessData = new FitnessHistory();
                    fitnessData.recordDate = start;
                    fitnessHistory.add(fitnessData);
                }
                Calendar c2 = TimeUtils.getCalendar(getActivity());
                c2.setTimeInMillis(start);
                c2.add(Calendar.DATE, 1);
                start = TimeUtils.getStartOfDay(getActivity(), c2.getTimeInMillis());
            }
        } else {
            if (fitnessHistoryTemp.size() < 1) {
                fitnessHistoryTemp.addAll(fitnessHistoryFull);
            }
            fitnessHistory = fitnessHistoryTemp;
        }

        long nextSundayTime = TimeUtils.getStartDayOfWeek(getActivity(), fitnessHistory.get(0).recordDate).getTime();
        TimeUtils.getDateDifference(getActivity(), nextSundayTime, todaySunday);
        TimeUtils.getStartDayOfMonth(getActivity(), fitnessHistory.get(0).recordDate);
        FitnessHistory newData = new FitnessHistory();
        Float goal = 0f;

        // Days are summed up into one record per week
        long nextSaturdayTime = TimeUtils.getEndDayOfWeek(getActivity(), fitnessHistory.get(0).recordDate).getTime();
        // nextTemp and nextSaturdayTime bound the week being summed, from its start day to its end
        // day.
        long nextTemp = TimeUtils.getStartDayOfWeek(getActivity(), fitnessHistory.get(0).recordDate).getTime();
        try {
            for (int i = 0; i < fitnessHistory.size(); i++) {
                FitnessHistory dayRecord = fitnessHistory.get(i);
                // Only days inside the current week's bounds are added to its totals.
                if (TimeUtils.getStartOfDay(getActivity(), dayRecord.recordDate) >= nextTemp && TimeUtils.getStartOfDay(getActivity(), dayRecord.recordDate) <= nextSaturdayTime) {
                    newData.steps += dayRecord.steps;
                    newData.distanceWalked += dayRecord.distanceWalked;
                    newData.calories += dayRecord.calories;
                    newData.activeMins += dayRecord.activeMins;
                    goal = goal + goalValue;
                    int steps = dayRecord.steps;
                }
                Calendar c3 = TimeUtils.getCalendar(getActivity());
                c3.setTimeInMillis(dayRecord.recordDate);
                c3.add(Calendar.DATE, 1);
                long newIdx = TimeUtils.getStartOfDay(getActivity(), c3.getTimeInMillis());
                // A week closes when the next day falls past its end, or at the last day, so a
                // partial final week still gets a bar; it is dated at its start, and the bounds
                // then move to the week of that next day.
                if (newIdx > nextSaturdayTime || i == fitnessHistory.size() - 1) {
                    newData.recordDate = nextTemp;
                    this.fitnessData.add(newData);
                    goal = 0f;
                    newData = new FitnessHistory();
                    nextTemp = TimeUtils.getStartDayOfWeek(getActivity(), newIdx).getTime();
                    nextSaturdayTime = TimeUtils.getEndDayOfWeek(getActivity(), nextTemp).getTime();
                }

            }
        } catch (IndexOutOfBoundsException e) {
            // On an index error, the week summed so far is still added, dated at its start.
            newData.recordDate = nextTemp;
            this.fitnessData.add(newData);
            goal = 0f;
            e.printStackTrace();
        }
    }

}

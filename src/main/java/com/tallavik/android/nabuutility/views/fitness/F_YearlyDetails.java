/*
 * Builds a month-by-month bar chart of one fitness metric (steps, distance, calories or active
 * minutes), chosen by the integer passed to newInstance. onActivityCreated configures the chart
 * and marker, then starts AsyncLoad. Its background step calls readFitness, which reads the daily
 * history table, merges in today's live device totals, pads missing days and folds the days into
 * monthly totals in fitnessData, with a matching goal sum per month in goalList. The bars are then
 * built from those monthly values and handed to the chart after short delays on the main thread.
 * showSummary fills the range, total and monthly average labels for whatever months are visible,
 * and runs again each time the chart is dragged.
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
import com.github.mikephil.charting.components.Legend;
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
 * Shows interactive graph
 */
public class F_YearlyDetails extends Fragment {
    /**
     * Bundle key under which newInstance stores the metric selector and onCreate reads it back.
     */
    private static final String FITNESS = "FITNESS";

    /**
     * Metric selectors; every switch in the class branches on these values held in FITNESS_VALUE.
     */
    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MINUTES= 4;

    /**
     * Bound to the main looper so the delayed chart updates in inflateChart run on the UI thread,
     * even though AsyncLoad's result is prepared on a worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 when no arguments were supplied; then no switch case matches, goalValue stays 0 and
     * bars fall back to the steps value.
     */
    private int FITNESS_VALUE = 0;
    @BindView(R.id.barchart) BarChart mChart;
    @BindView(R.id.tvRange) TextView tvRange;
    @BindView(R.id.tvTotal) TextView tvTotal;
    @BindView(R.id.tvAverage) TextView tvAverage;
    @BindView(R.id.pgBar) ProgressBar pgBar;
    /**
     * Written by AsyncLoad.doInBackground and read by the delayed runnable in inflateChart, so it
     * is only valid after the background step has finished.
     */
    BarData data;
    MarkerView mv;
    /**
     * One entry per month, each dated to the first day of its month; the marker, the summary and
     * the bar indices all use the same index into this list.
     */
    List<FitnessHistory> fitnessData;
    /**
     * Parallel to fitnessData: entry i is the daily goal multiplied by the number of days counted
     * in month i, used to decide which bars get a star.
     */
    List<Float> goalList;
    /**
     * Daily goal for the selected metric, taken from the user's goals in onActivityCreated before
     * the loader runs.
     */
    float goalValue;

    /**
     * Unit label appended to the marker and total texts; set in the background loop and refreshed
     * by showSummary for distance.
     */
    String unit;


    public F_YearlyDetails()
    {

    }
    /**
     * Factory that passes the metric through the argument bundle, so the choice survives the
     * fragment being recreated.
     */
    public static F_YearlyDetails newInstance(int fitnessValue)
    {
        F_YearlyDetails f = new F_YearlyDetails();
        Bundle b = new Bundle();
        b.putInt(FITNESS, fitnessValue);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the metric selector before any view work, since onActivityCreated and the loader
        // branch on it.
        if(getArguments() != null)
        {
            FITNESS_VALUE = getArguments().getInt(FITNESS);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_fitness_details, container, false);
        // Binding here fills the @BindView fields that onActivityCreated and later callbacks rely
        // on.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fresh lists each time the activity is created, because readFitness only appends to them.
        fitnessData = new ArrayList<>();
        goalList = new ArrayList<>();

        mChart.setNoDataText("");

        //Initialize chart settings
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);

        // Picks the per-day goal matching the metric; readFitness later multiplies it by the days
        // in each month.
        Goals goals = AppSingleton.getInstance().getUserGoals(getActivity());

        switch (FITNESS_VALUE)
        {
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

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextSize(10f);
        // Draws a label only on every fourth bar, so twelve visible months show about three month
        // labels.
        xAxis.setLabelsToSkip(3);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setTextSize(14);
        xAxis.setAxisLineWidth(1f);
        mChart.getAxisLeft().setDrawGridLines(false);
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));

        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        mChart.getAxisRight().setEnabled(false);

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setTextColor(getResources().getColor(R.color.white));
        yAxis.setLabelCount(2, false);
        yAxis.setDrawGridLines(true);
        yAxis.setGridLineWidth(1f);
        yAxis.setGridColor(getResources().getColor(R.color.t_white2));
        yAxis.setTextSize(14);
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Distance gets a formatter that is told whether the user's height unit is imperial; the
        // other metrics use the large-number formatter.
        if(FITNESS_VALUE == DISTANCE )
        {
            yAxis.setValueFormatter(new DistanceValueFormatter(AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial));
        }
        else
        {
            yAxis.setValueFormatter(new LargeValueFormatter());
        }
        yAxis.setDrawAxisLine(false);


        // Marker popup shown on a highlighted bar; it keeps the index of the last refreshed entry
        // so getXOffset can place the popup to match the background chosen here.
        mv = new NabuMarkerView(getActivity(), R.layout.custom_marker_view) {
                    int currentIndex;

                    @Override
                    public void refreshContent(Entry e, Highlight highlight) {
                        currentIndex = e.getXIndex();

                        RelativeLayout rl = ((RelativeLayout) mv.findViewById(R.id.rlbase));
                        // For the first five and last five bars the popup uses a side-pointing
                        // background so it stays inside the chart, e.g. with 24 months, indices
                        // 0–4 use the right background, 19–23 the left one, and the rest the
                        // centred one.
                        if (currentIndex < 5)
                            rl.setBackgroundResource(R.drawable.marker_view_right);
                        else if (currentIndex >= fitnessData.size() - 5)
                            rl.setBackgroundResource(R.drawable.marker_view_left);
                        else
                            rl.setBackgroundResource(R.drawable.marker_view);
                        final int xIndex = e.getXIndex();
                        final TextView tvContent = (TextView) findViewById(R.id.tvContent);
                        // Bars hold raw distanceWalked; the popup converts with 0.000621371
                        // (metres to miles) or divides by 1000 (metres to km), e.g. 5000 becomes
                        // 3.1 mi or 5 km.
                        float value = e.getVal();
                        if (FITNESS_VALUE == DISTANCE) {
                            if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                                value = value * 0.000621371f;
                            } else {
                                value = value / 1000;
                            }
                        }
                        tvContent.setText(Utilities.formatFitness(value) + " " + unit);

                        TextView tvDate = (TextView) findViewById(R.id.tvDate);
                        // The bar's x index equals its position in fitnessData, so the month start
                        // date can be looked up directly for the popup date.
                        tvDate.setText(TimeUtils.formatYear(getActivity(), fitnessData.get(xIndex).recordDate));

                    }

                    @Override
                    public int getXOffset() {
                        // this will center the marker-view horizontally
                        int offSet = -(getWidth() / 2);
                        // Near the edges the popup is shifted by xoffset rather than centred, so
                        // it does not spill off the chart.
                        if (currentIndex < 5)
                            offSet = -xoffset;
                        else if (currentIndex >= fitnessData.size() - 5)
                            offSet = -(getWidth() - xoffset);
                        return offSet;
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

            // Scrolling the chart changes which months are visible, so the summary labels are
            // recomputed on every translate.
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                showSummary();
            }

        });

        // Data loading and month aggregation run off the main thread; the chart is filled only in
        // onPostExecute.
        AsyncLoad loader = new AsyncLoad();
        loader.execute();
    }

    private class AsyncLoad extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pgBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may have been detached while loading; in that case the views and
            // resources are not touched.
            if(!isAdded())
                return;
            inflateChart();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills fitnessData and goalList before the loop below reads them by index.
            readFitness();


            ArrayList<BarEntry> barEntry = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (int i = 0; i < fitnessData.size(); i++) {
                // Stops early when the fragment is detached, since getString and getActivity below
                // need an attached fragment.
                if(!isAdded())
                    return null;
                // Picks the metric value for this month and sets the unit label; for distance the
                // raw value is kept and only the unit depends on the user's unit setting.
                float value = fitnessData.get(i).steps;
                switch (FITNESS_VALUE)
                {
                    case STEPS:
                        value = fitnessData.get(i).steps;
                        unit = getString(R.string.steps);
                        break;
                    case DISTANCE:
                        value = fitnessData.get(i).distanceWalked;
                        if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial) {

                            unit = getString(R.string.miles);
                        } else
                            unit = getString(R.string.km);
                        break;
                    case CALORIES:
                        value = fitnessData.get(i).calories;
                        unit = getString(R.string.calories);
                        break;
                    case ACTIVE_MINUTES:
                        value = fitnessData.get(i).activeMins;
                        unit = getString(R.string.min);
                }


                BarEntry each = new BarEntry(value, i);
                // A month earns the star drawable when its total reaches the summed daily goal,
                // e.g. 31 days with a 10000-step goal needs at least 310000 steps.
                if (value >= goalList.get(i)) {
                    each.setDrawableID(R.drawable.star);
                }

                barEntry.add(each);
                labels.add(TimeUtils.formatMonth2(getActivity(), fitnessData.get(i).recordDate));
            }

            BarDataSet barDataSet = new BarDataSet(barEntry, "Data Set");
            barDataSet.setRes(getResources());
            barDataSet.setColor(getResources().getColor(R.color.t_white));
            barDataSet.setHighLightAlpha(255);
            barDataSet.setHighLightColor(getResources().getColor(R.color.white));
            barDataSet.setBarShadowColor(getResources().getColor(R.color.t_white2));
            barDataSet.setDrawValues(false);

            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);
            barDataSet.setDrawValues(false);

            // One label per bar, formatted from each month's start date, paired with a single data
            // set.
            BarData barData = new BarData(labels, dataSets);
            data = barData;

            return null;
        }

    }

    private void inflateChart() {
        // The data is applied after 800 ms and the chart is shown after 900 ms, so the view is
        // scrolled and set to a 12-month window before it becomes visible; meanwhile it stays
        // hidden below.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChart.setData(data);

                mChart.setDescription("");

                mChart.setScaleEnabled(false);

                mChart.setHighlightEnabled(true);

                mChart.setDrawHighlightArrow(false);

                // Scrolls toward the newest months so the latest month is in view.
                mChart.moveViewToX(fitnessData.size() - 2);

                //show  12 months
                mChart.setVisibleXRange(12, 12);

                mChart.invalidate();

            }
        }, 800);

        mHandler.postDelayed(showChartTask,900);
        mChart.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar, reveals the chart, repeats the scroll and fills the summary once the
     * data has been set.
     */
    final Runnable showChartTask = new Runnable() {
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
     * Works out which months are on screen, clamps that window into fitnessData, then writes the
     * date range, the total and the monthly average for it.
     */
    private void showSummary() {
        if(getActivity() == null)
            return;
        int visibleRange = 0;

        // Window width minus one: 11 when there are at least 12 months, otherwise one less than
        // the month count, e.g. 5 months gives 4.
        if (fitnessData.size() <= 11)
            visibleRange = fitnessData.size()-1;
        else
            visibleRange = 11;


        int startIndex = 0;
        int endIndex = 0;
        if (fitnessData.isEmpty())
            return;

        // startIndex is the newest visible month and endIndex the oldest, so the range runs from
        // endIndex up to startIndex.
        startIndex = mChart.getHighestVisibleXIndex();
        endIndex = mChart.getLowestVisibleXIndex();

        // If the chart reports an index past the data, the window is pinned to the last month,
        // e.g. 20 months gives startIndex 19 and endIndex 8.
        if (startIndex > fitnessData.size() - 1)
        {
            startIndex = fitnessData.size() - 1;
            endIndex = startIndex - visibleRange;
        }
        // A window touching the first month or narrower than visibleRange is reset to the first
        // months, e.g. months 0 to 11.
        if (endIndex <= 0 || startIndex < endIndex + visibleRange)
        {
            startIndex = 0 + visibleRange;
            endIndex = 0;
        }

        // Guards against indices still outside the list, for example when few months exist, before
        // any lookups are made.
        if (startIndex > fitnessData.size() - 1 || startIndex < 0 || endIndex > fitnessData.size() - 1|| endIndex < 0)
            return;


        String startMonth = TimeUtils.formatMonth2(getActivity(), fitnessData.get(endIndex).recordDate);
        String endMonth = TimeUtils.formatMonth2(getActivity(), TimeUtils.getEndDayOfMonth(getActivity(), fitnessData.get(startIndex).recordDate));

        //If range ends today
        if(fitnessData.get(startIndex).recordDate == TimeUtils.getStartOfToday(getActivity()))
        {
            getString(R.string.today);
        }

        // The range text runs from the oldest visible month's date to the newest one's.
        String date = TimeUtils.formatYearRange(getActivity(), fitnessData.get(endIndex).recordDate, fitnessData.get(startIndex).recordDate);
        tvRange.setText(date);

        float total = 0;
        float value = 0;
        // Sums the visible months in the selected metric; distance is converted to miles or km
        // here, unlike the raw bar values.
        for(int i = endIndex; i <= startIndex; i++)
        {
            switch (FITNESS_VALUE)
            {
                case STEPS:
                    value = fitnessData.get(i).steps;
                    break;
                case DISTANCE:
                    if (AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                        unit = getString(R.string.miles);
                        value = fitnessData.get(i).distanceWalked * 0.000621371f;
                    } else
                    {
                        unit = getString(R.string.km);
                        value = fitnessData.get(i).distanceWalked / 1000f;
                    }
                    break;
                case CALORIES:
                    value = fitnessData.get(i).calories;
                    break;

                case ACTIVE_MINUTES:
                    value = fitnessData.get(i).activeMins;
                    break;
            }
            total +=value;

            // The labels are rewritten on each pass, so the final iteration leaves the full total
            // and average on screen.
            tvTotal.setText(Utilities.formatFitness(total)+ " " + unit);

            //Averaging per month
            float avg = total / (startIndex-endIndex+1);

            // The average divides by the number of months in the window, e.g. 120000 steps over 12
            // months shows 10000; steps are rounded to a whole number.
            if(FITNESS_VALUE == STEPS)
                tvAverage.setText(String.format("%s %s", getResources().getString(R.string.monthly_avg), Utilities.formatFitness(Math.round(avg))));
            else
                tvAverage.setText(String.format("%s %s", getResources().getString(R.string.monthly_avg), Utilities.formatFitness(avg)));
        }

    }



    /**
     * Builds the monthly series in four stages: read daily rows, merge today's live totals, pad
     * missing days, then sum each calendar month into fitnessData and goalList.
     */
    private void readFitness() {
        Cursor cursor = DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity()).getFitnessHistory();

        List<FitnessHistory> fitnessHistories = new ArrayList<>();
        List<FitnessHistory> refinedData = new ArrayList<>();

        // Cursor columns are read by position as date, steps, distance, calories and active
        // minutes; the cursor is closed once all rows are copied.
        while (cursor.moveToNext()) {
            FitnessHistory fh = new FitnessHistory();
            fh.recordDate = cursor.getLong(0);
            fh.steps = cursor.getInt(1);
            fh.distanceWalked = cursor.getInt(2);
            fh.calories = cursor.getInt(3);
            fh.activeMins = cursor.getInt(4);

            fitnessHistories.add(fh);
        }
        cursor.close();


        // With no stored history nothing is added, so fitnessData stays empty and showSummary
        // returns early.
        if (fitnessHistories.size() < 1)
            return;

        // Uses the newest row when it is dated today; otherwise an empty record for today takes
        // its place.
        FitnessHistory lastSync = fitnessHistories.get(fitnessHistories.size() - 1);

        //create data for today since no last sync data exist for today
        if (lastSync.recordDate != TimeUtils.getStartOfToday(getActivity())) {
            lastSync = new FitnessHistory();
            lastSync.recordDate = TimeUtils.getStartOfToday(getActivity());
        }
        NabuFitnessDetails fitnessDetail = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
        int totalFitness = 0;
        if (fitnessDetail != null) {
            totalFitness = fitnessDetail.steps + fitnessDetail.distanceWalked + fitnessDetail.calories + fitnessDetail.activeMinutes;
        }
        // The live device totals replace today's values only when their combined sum is larger
        // than the stored sum and the last live update happened after today's start.
        int totalFitness2 = lastSync.steps + lastSync.distanceWalked + lastSync.calories + lastSync.activeMins;
        //Replace last data in the list when new fitness data is present
        if (totalFitness != 0 && totalFitness > totalFitness2) {
            if (AppSingleton.getInstance().getLastLiveTimeStamp() > TimeUtils.getStartOfToday(getActivity())) {
                lastSync.activeMins = fitnessDetail.activeMinutes;
                lastSync.steps = fitnessDetail.steps;
                lastSync.calories = fitnessDetail.calories;
                lastSync.distanceWalked = fitnessDetail.distanceWalked;

                // When the stored newest row is today's, it is removed so today appears once,
                // replaced by the updated record.
                if (fitnessHistories.size() > 0 && fitnessHistories.get(fitnessHistories.size() - 1).recordDate == lastSync.recordDate)
                    fitnessHistories.remove(fitnessHistories.size() - 1);

                fitnessHistories.add(lastSync);
            }

        }

        if (fitnessHistories.size() < 1)
            return;

        //add dates with no entries
        long tempDate = TimeUtils.getStartDayOfMonth(getActivity(), fitnessHistories.get(0).recordDate);
        // endDate and today bound the padding loop; each record is matched by its start-of-day
        // time.
        long endDate = TimeUtils.getEndDayOfMonth(getActivity(), TimeUtils.getStartOfToday(getActivity()));

        long firstDate = TimeUtils.getStartOfDay(getActivity(), fitnessHistories.get(0).recordDate);
        long today = TimeUtils.getStartOfToday(getActivity());
        // When there are more days since the first record than rows, some days are missing and the
        // loop below inserts empty records for them.
        int daysDifference = TimeUtils.getDateDifference(getActivity(), firstDate, today);

        int counter = 0;
        if (daysDifference > fitnessHistories.size()) {
            counter = 0;
            for (int i = 0; tempDate <= today; i++) {
                // Merges day by day with counter pointing at the next stored row; this relies on
                // rows being in ascending day order, one per day, because a row is consumed only
                // when its day equals the current date.
                if (counter > fitnessHistories.size() - 1) {
                    FitnessHistory item = new FitnessHistory();
                    item.recordDate = tempDate;
                    refinedData.add(item);
                } else {


                    FitnessHistory item = fitnessHistories.get(counter);
                    long existDate = TimeUtils.getStartOfDay(getActivity(), item.recordDate);
                    if (tempDate == existDate) {
                        refinedData.add(item);
                        counter++;
                    } else {
                        item = new FitnessHistory();
                        item.recordDate = tempDate;
                        refinedData.add(item);
                    }
                }

                // Advances one calendar day, then snaps to the start of that day so comparisons
                // with existDate stay exact.
                Calendar localCal = TimeUtils.getCalendar(getActivity());
                localCal.setTimeInMillis(tempDate);
                localCal.add(Calendar.DATE, 1);

                tempDate = TimeUtils.getStartOfDay(getActivity(), localCal.getTimeInMillis());
            }
        }

        // Histories shorter than a year are replaced with exactly 365 days ending today, so the
        // chart always spans a full year; longer gap-free histories are used as they are.
        if (daysDifference < 365) {
            refinedData = new ArrayList<>(2);
            Calendar localCal = TimeUtils.getCalendar(getActivity());
            // Today minus 364 days plus today makes 365 days in all.
            localCal.add(Calendar.DATE, -364);//whole year up to today
            tempDate = localCal.getTimeInMillis();
            tempDate = TimeUtils.getStartOfDay(getActivity(), tempDate);
            counter = 0;
            for (int i = 0; i < 365; i++) {
                if (counter > fitnessHistories.size() - 1) {
                    FitnessHistory item = new FitnessHistory();
                    item.recordDate = tempDate;
                    refinedData.add(item);
                } else {


                    FitnessHistory item = fitnessHistories.get(counter);
                    long existDate = TimeUtils.getStartOfDay(getActivity(), item.recordDate);
                    if (tempDate == existDate) {
                        refinedData.add(item);
                        counter++;
                    } else {
                        item = new FitnessHistory();
                        item.recordDate = tempDate;
                        refinedData.add(item);
                    }
                }

                Calendar localCal1 = TimeUtils.getCalendar(getActivity());
                localCal1.setTimeInMillis(tempDate);
                localCal1.add(Calendar.DATE, 1);

                tempDate = TimeUtils.getStartOfDay(getActivity(), localCal1.getTimeInMillis());
            }
        } else if(refinedData.size() < 1)
            refinedData.addAll(fitnessHistories);

        long firstDay = TimeUtils.getStartDayOfMonth(getActivity(), refinedData.get(0).recordDate);

        //Change fitnesshistories to monthly array
        long monthIterator = 0;
        int totalDays = TimeUtils.getDateDifference(getActivity(), firstDay, endDate);

        monthIterator = TimeUtils.getStartDayOfMonth(getActivity(), refinedData.get(0).recordDate);//1st day

        //calculate per month
        FitnessHistory newFH = new FitnessHistory();//month data;
        // Running goal for the current month: one goalValue is added per day counted, e.g. 20 days
        // at 8000 gives 160000.
        Float goal = 0f;
        long endMonth = 0;
        long startMonth = 0;
        // The first month window is taken from the earliest padded day, so the first month may be
        // partial.
        endMonth = TimeUtils.getEndDayOfMonth(getActivity(), refinedData.get(0).recordDate);
        startMonth = TimeUtils.getStartDayOfMonth(getActivity(), refinedData.get(0).recordDate);

        for (int i = 0; i < refinedData.size(); i++) {
            try {
                //check if data is in the current month
                FitnessHistory data = refinedData.get(i);
                // Only days inside the current month's window add to the month totals and the
                // goal.
                if ((TimeUtils.getStartOfDay(getActivity(), data.recordDate) >= startMonth) &&
                        (TimeUtils.getStartOfDay(getActivity(), data.recordDate) <= endMonth)) {

                    newFH.steps += data.steps;
                    newFH.distanceWalked += data.distanceWalked;
                    newFH.calories += data.calories;
                    newFH.activeMins += data.activeMins;

                    goal += goalValue;

                    int steps = data.steps;
                }

                Calendar localCal2 = TimeUtils.getCalendar(getActivity());
                localCal2.setTimeInMillis(data.recordDate);
                localCal2.add(Calendar.DATE, 1);

                long newDate = TimeUtils.getStartOfDay(getActivity(), localCal2.getTimeInMillis());
                // A month is closed when the next day falls past its end or the list is finished,
                // so a partial last month is still emitted.
                if (newDate > endMonth || i == refinedData.size() - 1) {
                    newFH.recordDate = startMonth; //first day of month
                    fitnessData.add(newFH);

                    goalList.add(goal);
                    goal = 0f;

                    // Starts a new month record and moves the window to the month that contains
                    // the next day.
                    newFH = new FitnessHistory();
                    //start date within diff month
                    startMonth = TimeUtils.getStartDayOfMonth(getActivity(), newDate);
                    endMonth = TimeUtils.getEndDayOfMonth(getActivity(), startMonth);

                }
            } catch (IndexOutOfBoundsException e) {
                // Emits the month in progress and stops, so fitnessData and goalList keep the same
                // length.
                newFH.recordDate = startMonth; //first day of month
                fitnessData.add(newFH);

                goalList.add(goal);
                goal = 0f;

                e.printStackTrace();
                break;
            }


        }
    }


}

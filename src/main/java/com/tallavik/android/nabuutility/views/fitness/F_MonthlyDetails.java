/*
 * Shows a scrollable bar chart of one fitness metric per day, chosen by the integer argument
 * (steps, distance, calories or active minutes), along with the range, total and daily average of
 * the days that are visible. onActivityCreated sets up the chart, reads the user's goal for the
 * metric and starts AsyncLoad. AsyncLoad's background step fills fitnessData through readFitness
 * and builds the bar data, then inflateChart hands that data to the chart on the main thread after
 * a delay. fitnessData, data and unit are shared by the loader, the marker popup and showSummary,
 * which runs again whenever the chart is panned.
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

public class F_MonthlyDetails extends Fragment
{

    /**
     * Bundle key under which newInstance stores the metric code and onCreate reads it back.
     */
    private static final String FITNESS = "FITNESS";
    /**
     * Metric codes passed to newInstance and matched against FITNESS_VALUE in every switch of this
     * class.
     */
    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MINUTES = 4;
    /**
     * Main-thread handler used by inflateChart to post the delayed chart updates.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.pgBar)
    ProgressBar pgBar;
    @BindView(R.id.tvAverage)
    TextView tvAverage;
    @BindView(R.id.tvRange)
    TextView tvRange;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.barchart)
    BarChart mChart;
    /**
     * Bar data built by AsyncLoad on its worker thread and applied to the chart in inflateChart.
     */
    BarData data;
    MarkerView mv;
    /**
     * One entry per calendar day, oldest first, as built by readFitness; bar x indices, marker
     * lookups and showSummary's window all index into it.
     */
    List<FitnessHistory> fitnessData;
    /**
     * Goal for the selected metric; a bar whose value is at least this gets a star drawable.
     */
    float goalValue;
    /**
     * Unit label appended to totals and marker text; it is set inside the AsyncLoad loop, so it
     * stays null when there are no days.
     */
    String unit;
    /**
     * Selected metric. Without arguments it stays 0, so no switch case matches, goalValue stays 0
     * and bars fall back to steps.
     */
    private int FITNESS_VALUE = 0;

    /**
     * Puts the metric code in the fragment arguments, where onCreate reads it back, including
     * after the fragment is recreated.
     */
    public static F_MonthlyDetails newInstance(int fitness)
    {
        F_MonthlyDetails fragment = new F_MonthlyDetails();
        Bundle args = new Bundle();
        args.putInt(FITNESS, fitness);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            FITNESS_VALUE = getArguments().getInt(FITNESS);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.f_fitness_details, container, false);
        // Fills the @BindView fields from the inflated layout; they must be bound before
        // onActivityCreated touches the chart.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // readFitness only appends to this list, so it starts empty for each load.
        fitnessData = new ArrayList<>();
        {   // BarChart Init
            mChart.setNoDataText("");
            mChart.setPinchZoom(false);
            mChart.setDrawBarShadow(false);
            mChart.setDoubleTapToZoomEnabled(false);

            // Picks the goal that matches the metric; an unknown code leaves goalValue at 0.
            Goals userGoals = AppSingleton.getInstance().getUserGoals(getActivity());
            switch (FITNESS_VALUE)
            {
                case STEPS:
                    goalValue = userGoals.steps;
                    break;
                case DISTANCE:
                    goalValue = userGoals.distance;

                    break;
                case CALORIES:
                    goalValue = userGoals.calories;

                    break;
                case ACTIVE_MINUTES:
                    goalValue = userGoals.activeMinutes;
                    break;
            }

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setSpaceBetweenLabels(0);
            xAxis.setTextSize(8f);
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setTextColor(getResources().getColor(R.color.white));
            xAxis.setTextSize(14f);
            xAxis.setAxisLineWidth(1);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getLegend().setEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
            mChart.setDescriptionColor(getResources().getColor(R.color.white));

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextColor(getResources().getColor(R.color.white));
            // Two left-axis labels, not forced to even spacing.
            leftAxis.setLabelCount(2, false);
            leftAxis.setDrawGridLines(true);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

            // Distance labels use a formatter told whether the user's height unit is imperial;
            // other metrics use the large-value formatter.
            if (FITNESS_VALUE == DISTANCE)
            {
                leftAxis.setValueFormatter(new DistanceValueFormatter(AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial));
            }
            else
            {
                leftAxis.setValueFormatter(new LargeValueFormatter());
            }


            leftAxis.setGridColor(getResources().getColor(R.color.t_white2));
            leftAxis.setTextSize(14f);
            leftAxis.setGridLineWidth(1f);

            leftAxis.setDrawAxisLine(false);
            // Popup drawn over a highlighted bar with that day's value and date. Its arrow
            // background and horizontal offset depend on whether the bar is among the first five,
            // the last five or the middle days.
            mv = new NabuMarkerView(getActivity(), R.layout.custom_marker_view)
            {
                int currentIndex;

                @Override
                public void refreshContent(Entry e, Highlight highlight)
                {
                    // Remembered so getXOffset places the popup for the same bar.
                    currentIndex = e.getXIndex();
                    RelativeLayout rl = (RelativeLayout) mv.findViewById(R.id.rlbase);
                    // Example: with 60 days, indices 0-4 use the right-pointing background, 55-59
                    // the left-pointing one and all others the centred one.
                    if (currentIndex < 5)
                    {
                        rl.setBackgroundResource(R.drawable.marker_view_right);
                    }
                    else if (currentIndex >= fitnessData.size() - 5)
                    {
                        rl.setBackgroundResource(R.drawable.marker_view_left);
                    }
                    else
                    {
                        rl.setBackgroundResource(R.drawable.marker_view);
                    }

                    // Bars hold distance unconverted. Multiplying by 0.000621371 turns metres into
                    // miles and dividing by 1000 turns metres into kilometres, the same as in
                    // showSummary.
                    float number = e.getVal();
                    if (FITNESS_VALUE == DISTANCE)
                    {
                        boolean isImperial = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial;
                        number = isImperial ? number * 0.000621371f : number / 1000f;

                    }

                    int xIndex = e.getXIndex();

                    TextView tvContent = (TextView) findViewById(R.id.tvContent);
                    tvContent.setText(Utilities.formatFitness(number) + " " + unit);
                    TextView tvDate = (TextView) findViewById(R.id.tvDate);
                    // xIndex equals the position in fitnessData because AsyncLoad creates one bar
                    // per day at index i.
                    tvDate.setText(TimeUtils.formatDate3(getActivity(), fitnessData.get(xIndex).recordDate));
                }

                @Override
                public int getXOffset()
                {
                    // By default the popup is centred on the bar. Near the left edge it shifts by
                    // -xoffset, and near the right edge it extends leftwards from the bar, using
                    // the same index ranges as refreshContent.
                    int offset = -(getWidth() / 2);
                    if (currentIndex < 5)
                        offset = -xoffset;
                    else if (currentIndex >= fitnessData.size() - 5)
                        offset = -getWidth() + xoffset;

                    return offset;
                }

                @Override
                public int getYOffset()
                {
                    // A negative full height draws the popup above the touched point.
                    return -getHeight();
                }
            };
        }

        mChart.setOnChartGestureListener(new OnChartGestureListener()
        {
            @Override
            public void onChartLongPressed(MotionEvent me)
            {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me)
            {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me)
            {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
            {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY)
            {

            }

            // Panning changes which days are visible, so the range, total and average are
            // recomputed.
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY)
            {
                showSummary();
            }
        });

        mChart.setMarkerView(mv);
        // The marker and gesture listener are attached before loading starts off the main thread.
        new AsyncLoad().execute();

    }

    /**
     * Reads history and builds bar data in the background, shows the progress bar meanwhile, and
     * hands off to inflateChart when done.
     */
    private class AsyncLoad extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            pgBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void s)
        {
            // Skips chart work if the fragment lost its activity while loading.
            if (getActivity() == null)
                return;

            inflateChart();
            super.onPostExecute(s);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            float step_temp = 0;
            readFitness();
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();


            // Bar i is day i of fitnessData, and its x label is the formatted date of that day.
            for (int i = 0; i < fitnessData.size(); i++)
            {
                // Stops once the fragment is detached, because getString and getResources need an
                // attached fragment; data is then left unset.
                if (!isAdded())
                {
                    return null;
                }
                step_temp = fitnessData.get(i).steps;
                switch (FITNESS_VALUE)
                {
                    case STEPS:
                        unit = getString(R.string.steps);
                        step_temp = fitnessData.get(i).steps;
                        break;
                    case DISTANCE:
                        step_temp = fitnessData.get(i).distanceWalked;
                        boolean isImperial = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial;
                        unit = isImperial ? getString(R.string.miles) : getString(R.string.km);
                        break;
                    case CALORIES:
                        step_temp = fitnessData.get(i).calories;
                        unit = getString(R.string.calories);
                        break;
                    case ACTIVE_MINUTES:
                        unit = getString(R.string.min);
                        step_temp = fitnessData.get(i).activeMins;
                        break;
                }
                BarEntry barEntry = new BarEntry(step_temp, i);
                // The goal check uses the unconverted value; for example, 10000 steps against a
                // 10000 goal earns a star.
                if (step_temp >= goalValue)
                {
                    barEntry.setDrawableID(R.drawable.star);
                }
                yVals.add(barEntry);

                xVals.add(TimeUtils.formatMonth3(getActivity(), fitnessData.get(i).recordDate));
            }

            BarDataSet set1 = new BarDataSet(yVals, "Data Set");
            set1.setRes(getResources());
            set1.setDrawableSize(20);
            set1.setColor(getResources().getColor(R.color.t_white));
            set1.setHighLightAlpha(255);
            set1.setHighLightColor(getResources().getColor(R.color.white));
            set1.setBarShadowColor(getResources().getColor(R.color.t_white2));
            set1.setDrawValues(false);
            // Forty percent of each slot is left as space between bars, and value labels are off
            // because the marker shows values.
            set1.setBarSpacePercent(40f);
            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
            dataSets.add(set1);
            set1.setDrawValues(false);
            data = new BarData(xVals, dataSets);
            return null;
        }
    }

    private void inflateChart()
    {

        // Data is applied after 800 ms and the chart is shown after 900 ms. setData and the scroll
        // to the newest days therefore happen while the chart is still GONE from the line below.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mChart.setData(data);
                mChart.setDescription("");
                mChart.setScaleEnabled(false);
                mChart.setHighlightEnabled(true);
                mChart.setDrawHighlightArrow(false);
                // Scrolls so the newest days are in view; setVisibleXRange then fixes the window
                // at 30 bars.
                mChart.moveViewToX(fitnessData.size() - 2);
                mChart.setVisibleXRange(30, 30);

                mChart.invalidate();
            }
        }, 800);


        mHandler.postDelayed(showChart, 900);
        mChart.setVisibility(View.GONE);

    }

    /**
     * Hides the progress bar, shows the chart, repeats the scroll to the newest days and fills the
     * summary texts for that first window.
     */
    final Runnable showChart = new Runnable()
    {
        @Override
        public void run()
        {
            pgBar.setVisibility(View.GONE);
            mChart.setVisibility(View.VISIBLE);
            mChart.moveViewToX(fitnessData.size() - 2);
            mChart.invalidate();
            showSummary();
        }
    };

    /**
     * Sums the selected metric over the visible days and shows their date range, total and daily
     * average. The window comes from the chart's visible x indices, corrected to lie inside
     * fitnessData.
     */
    private void showSummary()
    {
        if (!isAdded())
            return;

        // The window spans range+1 days, at most 30; for example, 12 days gives range 11 and 45
        // days gives range 29.
        int range = fitnessData.size() > 29 ? 29 : fitnessData.size() - 1;
        if (fitnessData.isEmpty())
            return;

        int highest = mChart.getHighestVisibleXIndex();
        int lowest = mChart.getLowestVisibleXIndex();

        // && binds tighter than ||, so an index past the last day, or a reversed window with
        // non-zero lowest, snaps to the last range+1 days; for example, 45 days gives 15 to 44.
        if (highest > fitnessData.size() - 1 || lowest > highest && lowest != 0)
        {
            highest = fitnessData.size() - 1;
            lowest = highest - range;
        }

        // Windows that touch the start, span fewer than range-2 steps or are negative snap to the
        // first range+1 days. For example, lowest 15 and highest 44 with range 29 is kept, since
        // 44 is not below 42.
        if (lowest <= 0 || (highest < lowest + range - 2) || highest < 0)
        {
            lowest = 0;
            highest = 0 + range;
        }

        // If any index is still outside fitnessData, the previous summary is left untouched.
        if (highest > fitnessData.size() - 1 || highest < 0 || lowest > fitnessData.size() - 1 || lowest < 0)
            return;

        String lowDate = TimeUtils.formatDate(getActivity(), fitnessData.get(lowest).recordDate);
        String highDate = TimeUtils.formatDate(getActivity(), fitnessData.get(highest).recordDate);

        // The end label reads "today" only when that record's timestamp exactly equals the start
        // of today.
        highDate = fitnessData.get(highest).recordDate == TimeUtils.getStartOfToday(getActivity()) ? getString(R.string.today) : highDate;


        tvRange.setText(lowDate + " - " + highDate);
        float total = 0f;
        float value;
        for (int i = lowest; i <= highest; i++)
        {
            value = 0;
            switch (FITNESS_VALUE)
            {
                case STEPS:
                    value = fitnessData.get(i).steps;
                    break;
                // Distance is converted to miles or kilometres here and the unit is reset to
                // match, so totals differ in scale from the raw bar values.
                case DISTANCE:
                    boolean isImperial = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial;
                    unit = isImperial ? getString(R.string.miles) : getString(R.string.km);
                    value = isImperial ? fitnessData.get(i).distanceWalked * 0.000621371f : fitnessData.get(i).distanceWalked / 1000f;
                    break;
                case CALORIES:
                    value = fitnessData.get(i).calories;
                    break;
                case ACTIVE_MINUTES:
                    value = fitnessData.get(i).activeMins;
                    break;
            }
            total += value;
        }
        // Divides by every day in the window, empty days included; for example, 70000 steps over
        // 30 days gives 2333.33, shown rounded to 2333 for steps.
        float avg = total / (highest - lowest + 1);
        tvTotal.setText(Utilities.formatFitness(total) + " " + unit);

        if (FITNESS_VALUE == STEPS)
        {
            tvAverage.setText(String.format("%s %s", getResources().getString(R.string.daily_avg), Utilities.formatFitness(Math.round(avg))));
        }
        else
        {
            tvAverage.setText(String.format("%s %s", getResources().getString(R.string.daily_avg), Utilities.formatFitness(avg)));
        }


    }

    /**
     * Turns stored history rows into a gap-free day-by-day list in fitnessData, from the first
     * stored day to today and padded to at least 30 days, then lets live device data replace the
     * last day's values.
     */
    private void readFitness()
    {
        Cursor cursor = DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity()).getFitnessHistory();
        List<FitnessHistory> fitnessHistories = new ArrayList<>();
        // Columns are read as date, steps, distance, calories and active minutes, and rows are
        // taken in cursor order, which the matching below treats as oldest first.
        while (cursor.moveToNext())
        {
            FitnessHistory fd = new FitnessHistory();
            fd.recordDate = cursor.getLong(0);
            fd.steps = cursor.getInt(1);
            fd.distanceWalked = cursor.getInt(2);
            fd.calories = cursor.getInt(3);
            fd.activeMins = cursor.getInt(4);

            fitnessHistories.add(fd);
        }
        cursor.close();
        int count = 0;
        // With no stored rows, fitnessData stays empty and the chart shows no bars.
        if (fitnessHistories.size() < 1)
            return;
        long start = fitnessHistories.get(0).recordDate;
        long last = TimeUtils.getStartOfToday(getActivity());
        // count is the number of days from the first stored day to today, inclusive.
        count = TimeUtils.getDateDifference(getActivity(), start, last);
        count += 1;

        FitnessHistory fillDay;
        // index of the next stored record to match against the current day
        int historyIndex = 0;
        // With fewer than 30 days, negative i first adds 30-count earlier empty days; for example,
        // count 10 runs i from -20, giving 20 padding days plus 10 real ones.
        for (int i = (count < 30 ? -(30 - count) : 0); i < count; i++)
        {
            if (i < 0)
            {
                fillDay = new FitnessHistory();
                // Padding days step back from the first stored day in fixed 24-hour steps, so they
                // are added oldest first.
                fillDay.recordDate = start - (-i * (1000 * 60 * 60 * (long) (24))); // take old days
                fitnessData.add(fillDay);
                continue;
            }

            // Once every stored row is used, the remaining days up to today are added empty.
            if (historyIndex > fitnessHistories.size() - 1)
            {
                fillDay = new FitnessHistory();
                fillDay.recordDate = start;
                fitnessData.add(fillDay);
            }
            else
            {
                fillDay = fitnessHistories.get(historyIndex);
                // A row is used only when its timestamp equals the current day exactly; otherwise
                // an empty day is added and the same row is tried against the next day.
                if (start == fillDay.recordDate)
                {
                    fitnessData.add(fillDay);
                    historyIndex++;
                }
                else
                {
                    fillDay = new FitnessHistory();
                    fillDay.recordDate = start;
                    fitnessData.add(fillDay);
                }
            }
            // Advances one calendar day through the app's calendar instead of adding fixed
            // milliseconds.
            Calendar c = TimeUtils.getCalendar(getActivity());
            c.setTimeInMillis(start);
            c.add(Calendar.DATE, 1);
            start = c.getTimeInMillis();
        }
        if (fitnessData.size() > 0)
        {
            fillDay = fitnessData.get(fitnessData.size() - 1);
        }
        else
            fillDay = new FitnessHistory();

        int total = 0;
        // The four live metrics are summed only to compare them with the last day's stored sum.
        NabuFitnessDetails details = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
        if (details != null)
        {
            total = (details.steps + details.distanceWalked + details.calories + details.activeMinutes);
        }

        int total1 = (fillDay.steps + fillDay.distanceWalked + fillDay.calories + fillDay.activeMins);

        // Live values replace the last day only when their sum is non-zero, larger than the stored
        // sum, and the last live reading came after the start of today.
        if (total != 0 && total > total1 && AppSingleton.getInstance().getLastLiveTimeStamp() > TimeUtils.getStartOfToday(getActivity()))
        {
            fillDay.activeMins = details.activeMinutes;
            fillDay.steps = details.steps;
            fillDay.calories = details.calories;
            fillDay.distanceWalked = details.distanceWalked;
            if (fitnessData.size() > 0)
            {
                // fillDay is the list's last element here, so removing and re-adding it leaves the
                // updated object in the last position.
                fitnessData.remove(fitnessData.size() - 1);
            }
            fitnessData.add(fillDay);
        }
    }

}

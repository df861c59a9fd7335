/*
 * Shows a user's sleep history either as a pager of per-day fragments or as a bar chart grouped by
 * day, week or month. readSleep loads every stored row once into tempSleepHistories as an unbroken
 * daily series and sets the pager's page count. Each chart range on the radio group runs a load
 * method that rebuilds sleepHistories from that series, and inflateChart turns sleepHistories into
 * bars and labels. showSummary reads the chart's visible index range and writes an average and a
 * date range; it runs shortly after each chart build and on every chart drag. typeIndex, picked
 * through a dialog, switches bars, marker text and summary between total sleep time and awake
 * count.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.TimeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.custom_ui.CustomViewPager;
import com.tallavik.android.nabuutility.views.custom_ui.NabuMarkerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivitySleepDetails extends BaseActivity {

    @BindView(R.id.btnCollapse)
    ImageButton btnCollapse;

    @BindView(R.id.viewpager)
    CustomViewPager viewPager;

    @BindView(R.id.barchart)
    BarChart mChart;

    @BindView(R.id.rgLength)
    RadioGroup rgLength;

    @BindView(R.id.tvAverage)
    TextView tvAverage;

    @BindView(R.id.tvRange)
    TextView tvRange;

    @BindView(R.id.llSummary)
    LinearLayout llSummary;

    @BindView(R.id.tvType)
    TextView tvType;

    /**
     * Pager adapter whose page count is read from size, so size must be set before
     * notifyDataSetChanged is called.
     */
    ScreenSlidePagerAdapter mAdapter;

    /**
     * Day the pager opens on, taken from the intent extra; 0 when the extra is absent.
     */
    long startTime;

    /**
     * Number of daily pages. It starts at 100 and readSleep replaces it with the day count from
     * the first record through today, but only when at least one record exists.
     */
    int size = 100;

    /**
     * Series the chart currently shows, with one entry per day, week or month depending on the
     * checked range. A bar's x index equals its list index, and both the marker and showSummary
     * rely on that.
     */
    List<SleepHistory> sleepHistories;
    /**
     * Daily series built once by readSleep. The load methods only read it to rebuild
     * sleepHistories.
     */
    List<SleepHistory> tempSleepHistories;

    NabuMarkerView mv;

    /**
     * 0 selects total sleep time (good + bad + awake); 1 selects awake count. It also indexes
     * types for the dialog.
     */
    int typeIndex = 0;

    String[] types;

    @OnClick(R.id.btnCollapse)
    public void collapse(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_sleep_details);

        // The extra is read before any views are bound; it is only used later, to pick the first
        // pager page.
        startTime = getIntent().getLongExtra(Constants.EXTRA_START_TIME, 0);

        // Binding has to follow setContentView and come before any bound field is touched below.
        ButterKnife.bind(this);

        sleepHistories = new ArrayList<>();
        // The adapter must exist before readSleep runs, because readSleep calls
        // notifyDataSetChanged on it.
        mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        types = getResources().getStringArray(R.array.sleep_types);

        // region mChart
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);

        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText(getString(R.string.no_measurement));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextSize(12f);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_dark_gray));

        mChart.getAxisLeft().setDrawGridLines(false);

        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.restless));
        mChart.setDescriptionColor(getResources().getColor(R.color.restless));
        mChart.getAxisRight().setEnabled(false);

        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setTextColor(getResources().getColor(R.color.text_dark_gray));
        yAxisLeft.setTextSize(12f);
        // Forces exactly two evenly spaced left-axis labels, such as a bottom and a top value.
        yAxisLeft.setLabelCount(2, true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Left-axis values are sleep totals, so they are printed with the hour and minute
        // abbreviations from resources.
        yAxisLeft.setValueFormatter(new TimeValueFormatter(getString(R.string.hour_abbr), getString(R.string.min_abbr)));
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setGridColor(getResources().getColor(R.color.t_white2));
        //endregion

        readSleep();

        // The type selector only matters for the chart, so it stays hidden while the daily pager
        // is shown.
        tvType.setVisibility(View.INVISIBLE);
        rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                XAxis xAxis = mChart.getXAxis();

                llSummary.setVisibility(View.VISIBLE);

                // Each chart case loads sleepHistories first, then calls inflateChart. This order
                // matters because inflateChart reads both the list and the checked radio id to
                // choose label formats. For example, rb1m shows 30 bars and labels every seventh
                // one (skip 6).
                switch (checkedId) {

                    // The daily view swaps the chart and summary for the pager and reloads
                    // nothing, because the pager pages build their own content.
                    case R.id.rb1d:
                        llSummary.setVisibility(View.INVISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        mChart.setVisibility(View.GONE);
                        tvType.setVisibility(View.INVISIBLE);
                        break;

                    case R.id.rb1w:
                        viewPager.setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                        tvType.setVisibility(View.VISIBLE);
                        loadWeekly();
                        xAxis.setLabelsToSkip(0);
                        inflateChart(7);
                        break;

                    case R.id.rb1m:
                        viewPager.setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                        tvType.setVisibility(View.VISIBLE);
                        loadMonthly();
                        xAxis.setLabelsToSkip(6);
                        inflateChart(30);
                        break;
                    // Weekly buckets from load3Month, with 13 bars visible at a time.
                    case R.id.rb3m:
                        viewPager.setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                        tvType.setVisibility(View.VISIBLE);
                        load3Month();
                        xAxis.setLabelsToSkip(6);
                        inflateChart(13);
                        break;
                    // Monthly buckets from loadYearly, with 12 bars visible at a time.
                    case R.id.rb1y:
                        viewPager.setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                        tvType.setVisibility(View.VISIBLE);
                        loadYearly();
                        xAxis.setLabelsToSkip(0);
                        inflateChart(12);
                        break;
                }
            }
        });

        // Marker bubble drawn over a tapped bar. It reads sleepHistories, typeIndex and the
        // checked range from the activity.
        mv = new NabuMarkerView(this, R.layout.custom_marker_view_black) {

            // Index of the last highlighted bar. refreshContent sets it and getXOffset reads it,
            // so both use the same edge thresholds.
            int currentIndex;
            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                int value = (int) e.getVal();

                currentIndex = e.getXIndex();

                // Skips bars whose index lies beyond the current list.
                if (currentIndex > sleepHistories.size()) {
                    return;
                }

                RelativeLayout relativeLayout = (RelativeLayout) mv.findViewById(R.id.rlbase);

                // Bars within five of either end get a different bubble background, matched by the
                // offsets in getXOffset. With 30 bars, index 3 takes the first branch and index 26
                // takes the second (26 >= 30 - 5).
                if(currentIndex < 5) {
                    relativeLayout.setBackgroundResource(R.drawable.marker_view_black_right);
                }
                else if(currentIndex >= sleepHistories.size() - 5) {
                    relativeLayout.setBackgroundResource(R.drawable.marker_view_black_left);
                } else {
                    relativeLayout.setBackgroundResource(R.drawable.marker_view_black);
                }
                int x = e.getXIndex();

                TextView tvContent = (TextView) findViewById(R.id.tvContent);

                // Total sleep is printed through the hour formatter, and awake count is printed as
                // "N x awake".
                if (typeIndex == 0) {
                    tvContent.setText(TimeUtils.convertToHourFormat2(ActivitySleepDetails.this, value));
                } else {
                    tvContent.setText(((int) e.getVal() + " x " + getString(R.string.awake)));
                }
                TextView tvDate = (TextView) findViewById(R.id.tvDate);

                Calendar calendar;
                // The date label follows the bucket kind: a single day for week and month ranges,
                // a week span for three months, and the year for the year range.
                switch (rgLength.getCheckedRadioButtonId()) {
                    case R.id.rb1m:
                        tvDate.setText(TimeUtils.formatDate2(ActivitySleepDetails.this, sleepHistories.get(x).recordDate));
                        break;
                    case R.id.rb1w:
                        tvDate.setText(TimeUtils.formatDate2(ActivitySleepDetails.this, sleepHistories.get(x).recordDate));
                        break;
                    case R.id.rb3m:
                        calendar = TimeUtils.getCalendar(ActivitySleepDetails.this);
                        calendar.setTimeInMillis(sleepHistories.get(x).recordDate);

                        // A weekly bucket's recordDate is its week start. Adding six days and
                        // taking the end of that week gives the second half of the "start - end"
                        // label.
                        calendar.add(Calendar.DAY_OF_MONTH, 6);

                        String first = TimeUtils.formatDate(ActivitySleepDetails.this, sleepHistories.get(x).recordDate);
                        tvDate.setText(first + " - " + TimeUtils.formatDate2(ActivitySleepDetails.this, TimeUtils.getEndDayOfWeek(ActivitySleepDetails.this, calendar.getTimeInMillis()).getTime()));
                        break;

                    case R.id.rb1y:
                        tvDate.setText(TimeUtils.formatYear(ActivitySleepDetails.this, sleepHistories.get(x).recordDate));
                        break;
                }
            }

            // By default the bubble is centred on the bar. Near the edges it is anchored by
            // xoffset, which comes from NabuMarkerView. With width 200 and xoffset 20, the offset
            // is -100 in the middle, -20 near the start and -180 near the end.
            @Override
            public int getXOffset() {
                // this will center the marker-view horizontally
                int offset = -(getWidth() / 2);

                if(currentIndex < 5 ) {
                    offset = -xoffset;
                } else if(currentIndex >= sleepHistories.size() - 5) {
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

        // Pages run oldest to newest, with today on the last page, so the target page is counted
        // back from size - 1. With size 100 and startTime two days ago, the page is 97, and
        // getItem(97) asks for getStartTime(2).
        int dateDifference = TimeUtils.getDateDifference(this, startTime, TimeUtils.getStartOfToday(this));

        viewPager.setCurrentItem(size - 1 - dateDifference, true);
        // On each scroll, the pager is given the bar chart's view id.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                viewPager.setChildId(R.id.barchart);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
    }

    /**
     * Reads every stored sleep row and expands it into tempSleepHistories, one entry per calendar
     * day from the earlier of the first record and 364 days ago, up to today.
     */
    private void readSleep() {
        // Columns are read by position: 0 recordDate, 1 good, 2 bad, 3 awake, 4 awakeCount. The
        // first row is taken as the earliest day, so rows are expected oldest first.
        Cursor sleepHistoryCursor = DbModule.getInstance().provideSleepHistoryTableHelper(ActivitySleepDetails.this).getSleepHistory();
        SleepHistory sleepHistory;

        tempSleepHistories = new ArrayList<>();
        List<SleepHistory> source = new ArrayList<>();
        while (sleepHistoryCursor.moveToNext()) {
            sleepHistory = new SleepHistory();
            sleepHistory.recordDate = sleepHistoryCursor.getLong(0);
            sleepHistory.good = sleepHistoryCursor.getInt(1);
            sleepHistory.bad = sleepHistoryCursor.getInt(2);
            sleepHistory.awake = sleepHistoryCursor.getInt(3);
            sleepHistory.awakeCount = sleepHistoryCursor.getInt(4);

            source.add(sleepHistory);
        }
        // Closed as soon as the rows are copied; everything after this works on the in-memory
        // list.
        sleepHistoryCursor.close();

        // With no rows, size keeps its initial value, tempSleepHistories stays empty, and every
        // load method returns early, so the chart shows its no-data text.
        if (source.size() == 0)
            return;

        // One page per day from the first record's day through today.
        size = TimeUtils.getDateDifference(this, source.get(0).recordDate, TimeUtils.getStartOfToday(this)) + 1;
        mAdapter.notifyDataSetChanged();

        // Fill data

        Calendar calendar = TimeUtils.getCalendar(this);
        // Going back 364 days gives at least 365 daily entries including today; fromDate moves
        // further back if the records start earlier.
        calendar.add(Calendar.DAY_OF_MONTH, -364);
        long fromDate = TimeUtils.getStartOfDay(this, calendar.getTimeInMillis());

        if (fromDate > source.get(0).recordDate)
            fromDate = source.get(0).recordDate;

        long toDate = TimeUtils.getStartOfToday(this);
        int currentIndex = 0;

        // Walks day by day. A stored record is used only when its recordDate equals the day's
        // timestamp exactly; otherwise an empty entry fills the gap. Records for day 1 and day 3
        // give entries for day 1 (data), day 2 (empty) and day 3 (data).
        while (fromDate <= toDate) {
            // have data
            if (currentIndex < source.size()) {
                sleepHistory = source.get(currentIndex);

                if (fromDate == sleepHistory.recordDate) {
                    tempSleepHistories.add(sleepHistory);
                    currentIndex++;
                } else {
                    sleepHistory = new SleepHistory();
                    sleepHistory.recordDate = fromDate;

                    tempSleepHistories.add(sleepHistory);
                }
            } else {
                sleepHistory = new SleepHistory();
                sleepHistory.recordDate = fromDate;
                tempSleepHistories.add(sleepHistory);
            }

            // Stepping with Calendar.add by one day keeps the same wall-clock time across
            // daylight-saving changes, whereas adding a fixed 24 hours would not.
            calendar = TimeUtils.getCalendar(this);

            calendar.setTimeInMillis(fromDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            fromDate = calendar.getTimeInMillis();
        }
    }

    /**
     * Lets the user switch between sleep time and awake count, then redraws the chart with the
     * same visible bar count.
     */
    @OnClick(R.id.tvType)
    public void onTypeClick() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        alert.setSingleChoiceItems(types, typeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvType.setText(types[which]);
                typeIndex = which;
                // mVisibleRange holds the count last passed to inflateChart, so the chosen range
                // is kept.
                inflateChart(mVisibleRange);
            }
        });

        alert.show();
    }

    /**
     * Rebuilds sleepHistories as a daily series from the first daily entry through today. Dates
     * stay aligned with tempSleepHistories, so each matching day reuses its entry and any day past
     * its end gets an empty one. A first entry 364 days ago gives total 365.
     */
    private void loadWeekly() {
        sleepHistories.clear();
        if (tempSleepHistories.size() < 1)
            return;

        long date = tempSleepHistories.get(0).recordDate;
        long endDate = TimeUtils.getStartOfToday(this);
        int total = TimeUtils.getDateDifference(this, date, endDate) + 1;

        int currentIndex = 0;
        for (int i = 0; i < total; i++) {
            SleepHistory sleep;
            // Once the source is exhausted, the remaining days up to today are padded with empty
            // entries.
            if (currentIndex > tempSleepHistories.size() - 1) {
                sleep = new SleepHistory();
                sleep.recordDate = date;
                sleepHistories.add(sleep);
            } else {
                sleep = tempSleepHistories.get(currentIndex);
                if (date == sleep.recordDate) {
                    sleepHistories.add(sleep);
                    currentIndex++;
                } else {
                    sleep = new SleepHistory();
                    sleep.recordDate = date;
                    sleepHistories.add(sleep);
                }
            }

            Calendar cal = TimeUtils.getCalendar(this);
            cal.setTimeInMillis(date);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            date = cal.getTimeInMillis();
        }
    }

    /**
     * Turns sleepHistories into one bar per entry with x labels, applies the visible bar count and
     * scrolls to the newest bar. A count of -1 leaves the visible range unrestricted.
     */
    private void inflateChart(int visibleDayPerPage) {
        mVisibleRange = visibleDayPerPage;

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<>();

        for (int i = 0; i < sleepHistories.size(); i++) {
            // Bar height is the sum of the three sleep durations, or the awake count when
            // typeIndex is 1.
            float val = (sleepHistories.get(i).good + sleepHistories.get(i).bad + sleepHistories.get(i).awake);

            if (typeIndex == 1)
                val = sleepHistories.get(i).awakeCount;

            yVals.add(new BarEntry(val, i));

            // Label pattern depends on the checked range. The locale-aware default is kept only
            // when no chart range matches.
            DateFormat dateFormat = TimeUtils.getDateFormatInstance(this, "EEE d/M");
            switch (rgLength.getCheckedRadioButtonId()) {
                case R.id.rb1m:
                    dateFormat = new SimpleDateFormat("MMM d");
                    break;
                case R.id.rb1w:
                    dateFormat = new SimpleDateFormat("EEE d/MM");
                    break;
                case R.id.rb1y:
                    dateFormat = new SimpleDateFormat("MMM");
                    break;
                case R.id.rb3m:
                    dateFormat = new SimpleDateFormat("MMM d");
                    break;
            }
            xVals.add(dateFormat.format(new Date(sleepHistories.get(i).recordDate)));
        }


        BarDataSet set = new BarDataSet(yVals, "Data Set");

        set.setColor(getResources().getColor(R.color.primary));
        set.setHighLightAlpha(255);
        set.setHighLightColor(getResources().getColor(R.color.primary_dark));
        set.setBarShadowColor(getResources().getColor(R.color.t_white2));
        set.setDrawValues(false);
        // Half of each slot is left as space between bars.
        set.setBarSpacePercent(50F);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        set.setDrawValues(false);

        BarData data = new BarData(xVals, dataSets);

        mChart.setData(data);
        mChart.setDescription("");
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(true);
        mChart.setDrawHighlightArrow(false);
        mChart.notifyDataSetChanged();
        // Passing the same minimum and maximum fixes the viewport at exactly that many bars, e.g.
        // 7 for a week.
        if (visibleDayPerPage != -1)
            mChart.setVisibleXRange(visibleDayPerPage, visibleDayPerPage);
        mChart.invalidate();

        // Moving to x = size shows the newest entries at the right edge.
        mChart.moveViewToX(sleepHistories.size());
        // The summary is posted to the main thread 300 ms later, so it reads the chart's visible
        // indices as they stand at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showSummary();
            }
        }, 300);

        // The listener is replaced on each build; only dragging triggers a summary refresh, and
        // the other gestures do nothing.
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

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                showSummary();
            }
        });
    }

    /**
     * Builds the same daily series as loadWeekly. The month range differs only in the 30 visible
     * bars and the label format.
     */
    private void loadMonthly() {
        sleepHistories.clear();
        if (tempSleepHistories.size() < 1)
            return;

        long date = tempSleepHistories.get(0).recordDate;
        long endDate = TimeUtils.getStartOfToday(this);
        int total = TimeUtils.getDateDifference(this, date, endDate) + 1;

        int currentIndex = 0;

        for (int i = 0; i < total; i++) {
            SleepHistory sleep;
            if (currentIndex > tempSleepHistories.size() - 1) {
                sleep = new SleepHistory();
                sleep.recordDate = date;
                sleepHistories.add(sleep);
            } else {
                sleep = tempSleepHistories.get(currentIndex);
                if (date == sleep.recordDate) {
                    sleepHistories.add(sleep);
                    currentIndex++;
                } else {
                    sleep = new SleepHistory();
                    sleep.recordDate = date;
                    sleepHistories.add(sleep);
                }
            }

            Calendar cal = TimeUtils.getCalendar(this);
            cal.setTimeInMillis(date);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            date = cal.getTimeInMillis();
        }
    }

    /**
     * Groups the daily entries into calendar weeks, summing good, bad, awake and awakeCount. Each
     * bucket's recordDate is set to its week start.
     */
    private void load3Month() {
        sleepHistories.clear();
        if (tempSleepHistories.size() < 1)
            return;

        long startOfTheWeek = TimeUtils.getStartDayOfWeek(this, tempSleepHistories.get(0).recordDate).getTime();
        long endOfTheWeek = TimeUtils.getEndDayOfWeek(this, TimeUtils.getStartOfToday(this)).getTime();
        int total = TimeUtils.getDateDifference(this, startOfTheWeek, endOfTheWeek);

        SleepHistory sleep = new SleepHistory();
        endOfTheWeek = TimeUtils.getEndDayOfWeek(this, startOfTheWeek).getTime();

        int index = 0;
        while (index < tempSleepHistories.size()) {
            try {
                SleepHistory sleepItem = tempSleepHistories.get(index);
                // Both week bounds are compared against the day start of the record, so a record's
                // time of day does not matter.
                if (TimeUtils.getStartOfDay(this, sleepItem.recordDate) >= startOfTheWeek
                        && TimeUtils.getStartOfDay(this, sleepItem.recordDate) <= endOfTheWeek) {
                    // Same week
                    sleep.good += sleepItem.good;
                    sleep.bad += sleepItem.bad;
                    sleep.awake += sleepItem.awake;
                    sleep.awakeCount += sleepItem.awakeCount;
                }

                Calendar cal = TimeUtils.getCalendar(this);
                cal.setTimeInMillis(sleepItem.recordDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                long nextDay = TimeUtils.getStartOfDay(this, cal.getTimeInMillis());

                // A bucket closes when the following day falls past the week end, or at the last
                // entry. For a week ending on a Sunday, the Sunday entry closes it and a new week
                // opens from the next day.
                if (nextDay > endOfTheWeek || index == tempSleepHistories.size() - 1) {
                    sleep.recordDate = TimeUtils.getStartDayOfWeek(this, startOfTheWeek).getTime();
                    sleepHistories.add(sleep);

                    sleep = new SleepHistory();
                    startOfTheWeek = TimeUtils.getStartDayOfWeek(this, nextDay).getTime();
                    endOfTheWeek = TimeUtils.getEndDayOfWeek(this, startOfTheWeek).getTime();
                }
                index++;
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                sleep.recordDate = TimeUtils.getStartDayOfWeek(this, startOfTheWeek).getTime();
                sleepHistories.add(sleep);
                sleep = new SleepHistory();
                break;
            }
        }
    }

    /**
     * Groups the daily entries into calendar months the same way. Here the raw recordDate is
     * compared with the month bounds, and each bucket is dated to its month start.
     */
    private void loadYearly() {
        sleepHistories.clear();
        if (tempSleepHistories.size() < 1)
            return;

        long startOfTheMonth = TimeUtils.getStartDayOfMonth(this, tempSleepHistories.get(0).recordDate);
        long endOfTheMonth = TimeUtils.getEndDayOfMonth(this, TimeUtils.getStartOfToday(this));
        int total = TimeUtils.getDateDifference(this, startOfTheMonth, endOfTheMonth);

        SleepHistory sleep = new SleepHistory();
        endOfTheMonth = TimeUtils.getEndDayOfMonth(this, startOfTheMonth);

        List<Long> filteredDates = new ArrayList<>();
        for (int i = 0; i < tempSleepHistories.size(); i++) {
            filteredDates.add(tempSleepHistories.get(i).recordDate);
        }

        int index = 0;
        while (index < tempSleepHistories.size()) {
            try {
                SleepHistory sleepItem = tempSleepHistories.get(index);
                if (sleepItem.recordDate >= startOfTheMonth
                        && sleepItem.recordDate <= endOfTheMonth) {
                    // Same month
                    sleep.good += sleepItem.good;
                    sleep.bad += sleepItem.bad;
                    sleep.awake += sleepItem.awake;
                    sleep.awakeCount += sleepItem.awakeCount;
                }

                Calendar cal = TimeUtils.getCalendar(this);
                cal.setTimeInMillis(sleepItem.recordDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                long nextDay = cal.getTimeInMillis();

                // After closing a month, the next one starts the day after the old month's end, so
                // months with no entries still advance in order.
                if (nextDay > endOfTheMonth || index == tempSleepHistories.size() - 1) {
                    sleep.recordDate = TimeUtils.getStartDayOfMonth(this, startOfTheMonth);
                    sleepHistories.add(sleep);

                    sleep = new SleepHistory();
                    cal.setTimeInMillis(endOfTheMonth);
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    startOfTheMonth = TimeUtils.getStartDayOfMonth(this, cal.getTimeInMillis());
                    endOfTheMonth = TimeUtils.getEndDayOfMonth(this, startOfTheMonth);
                }

                index++;
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                sleep.recordDate = TimeUtils.getStartDayOfMonth(this, startOfTheMonth);
                sleepHistories.add(sleep);
                sleep = new SleepHistory();
                break;
            }
        }
    }

    /**
     * Page position maps to days back from today as size - position - 1. With size 10, position 9
     * is today and position 0 is nine days back.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentDailySleep.newInstance(getStartTime(size - position - 1));
        }

        @Override
        public int getCount() {
            return size;
        }
    }

    /**
     * Returns the start of today moved back by the given number of days, using Calendar so month
     * and year boundaries roll correctly.
     */
    public long getStartTime(int ago) {
        Calendar cal = TimeUtils.getCalendar(this);
        cal.setTimeInMillis(TimeUtils.getStartOfToday(this));
        cal.add(Calendar.DAY_OF_MONTH, -ago);
        return cal.getTimeInMillis();
    }

    /**
     * Visible bar count last applied to the chart. It is read by the type dialog and by
     * showSummary to size the summary window.
     */
    int mVisibleRange = 7;

    /**
     * Computes the average and date range for the bars in view, clamping the chart's visible
     * indices to valid list positions first. It does nothing when the list is empty or the daily
     * view is active.
     */
    public void showSummary() {
        if (sleepHistories.isEmpty())
            return;

        if (rgLength.getCheckedRadioButtonId() == R.id.rb1d)
            return;

        // The window width is mVisibleRange, or size - 1 when there are fewer entries. With 5
        // monthly buckets and a range of 12, the width is 4.
        int range = sleepHistories.size() > mVisibleRange ? mVisibleRange : sleepHistories.size() - 1;

        // Clamp the visible index range to the loaded data
        int highestI = mChart.getHighestVisibleXIndex();

        int lowestI = mChart.getLowestVisibleXIndex();

        // If the chart reports an index past the end, or a lowest index above the highest, the
        // window snaps to the last range entries. With 365 days and range 7, a highest of 400
        // becomes 364 with lowest 358.
        if(highestI > sleepHistories.size() - 1 || lowestI > highestI && lowestI != 0)
        {
            highestI = sleepHistories.size() - 1;
            lowestI = highestI - range + 1;

        }

        // If the window starts at or before 0, is narrower than range - 1, or is negative, it
        // snaps to the first range entries. With range 7 that gives indices 0 to 6.
        if(lowestI <= 0 || highestI < lowestI+range-2 || highestI < 0)
        {
            highestI = 0+ range-1;
            lowestI = 0;

        }

            // Reads the list only after both indices are confirmed to lie within the list.
            if(highestI <= sleepHistories.size() - 1&& highestI >= 0 && lowestI <= sleepHistories.size() - 1&& lowestI >= 0) {
            String fromDate = TimeUtils.formatMonth(this, sleepHistories.get(lowestI).recordDate);
            String rangeTitle = "";
            String summary = "";

            float average = 0;

            int numberOfValue = 0;

            // Sums the chosen value over the window and counts the entries whose value is above
            // zero.
            for (int i = lowestI; i <= highestI; i++) {
                int value;
                if (typeIndex == 0) {
                    value = sleepHistories.get(i).awake + sleepHistories.get(i).bad + sleepHistories.get(i).good;
                    average += value;
                    if (value > 0)
                        numberOfValue++;
                } else {
                    value = sleepHistories.get(i).awakeCount;
                    average += value;
                    if (value > 0)
                        numberOfValue++;
                }
            }

            String toDate;

            switch (rgLength.getCheckedRadioButtonId()) {
                // The week range averages only over days that have data. Values 420, 480 and 450
                // among seven days give 1350 / 3 = 450, while the other ranges divide by every
                // entry in the window.
                case R.id.rb1w:
                    toDate = TimeUtils.formatMonth(this, sleepHistories.get(highestI).recordDate);
                    rangeTitle = getResources().getString(R.string.daily_avg);
                    tvRange.setText(fromDate + " - " + toDate);
                    if (numberOfValue > 0)
                        average = average / numberOfValue;
                    else
                        average = 0;
                    break;
                case R.id.rb1m:

                    toDate = TimeUtils.formatMonth(this, sleepHistories.get(highestI).recordDate);
                    rangeTitle = getResources().getString(R.string.daily_avg);
                    tvRange.setText(fromDate + " - " + toDate);
                    average = average / (highestI - lowestI + 1);
                    break;
                // In the year range each entry is a month, so the division gives a monthly
                // average.
                case R.id.rb1y:
                    // Month avg
                    rangeTitle = getResources().getString(R.string.monthly_avg);
                    toDate = TimeUtils.formatMonth(this, TimeUtils.getEndDayOfMonth(this, sleepHistories.get(highestI).recordDate));
                    tvRange.setText(TimeUtils.formatYearRange(this, sleepHistories.get(lowestI).recordDate, TimeUtils.getEndDayOfWeek(this, sleepHistories.get(highestI).recordDate).getTime()));
                    average = average / (highestI - lowestI + 1);
                    break;
                // In the three-month range each entry is a week, so the label is the weekly
                // average, and the range ends at the end of the last visible week.
                case R.id.rb3m:
                    toDate = TimeUtils.formatMonth(this, TimeUtils.getEndDayOfWeek(this, sleepHistories.get(highestI).recordDate).getTime());
                    rangeTitle = getResources().getString(R.string.weekly_avg);
                    tvRange.setText(TimeUtils.format3MonthRange(this, sleepHistories.get(lowestI).recordDate, TimeUtils.getEndDayOfWeek(this, sleepHistories.get(highestI).recordDate).getTime()));
                    average = average / (highestI - lowestI + 1);
                    break;
                default:
                    average = 0;
                    break;
            }

            if (sleepHistories.get(highestI).recordDate == TimeUtils.getStartOfToday(this)) {
                summary += getString(R.string.today);
            }

            // Sleep averages are truncated to int before hour formatting; awake averages keep one
            // decimal.
            if (typeIndex == 0) {
                tvAverage.setText((String.format("%s %s", rangeTitle, TimeUtils.convertToHourFormat2(this, (int) average))));
            }
            else {
                tvAverage.setText((String.format("%s %s x %s", rangeTitle, formatAwakeAvg(average), getString(R.string.awake))));
            }
        }
    }

    /**
     * Prints at most one decimal with grouping, using the default locale's symbols; in an English
     * locale, 1234.56 gives "1,234.6" and 3.0 gives "3".
     */
    private String formatAwakeAvg(float v) {
        DecimalFormat df = new DecimalFormat("###,###.#");
        return df.format(v);
    }
}

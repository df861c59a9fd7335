/*
 * Shows the history of one fitness metric (steps, distance, calories or active minutes, picked by
 * an intent extra) as a seven-day bar chart above a list of daily values grouped under weekly
 * sticky headers that show week totals. onCreate picks the metric, unit and goal, builds the chart
 * header and calls readFitness, which fills fitnessData with one entry per day and redraws the
 * list and chart. fitnessData is the shared state: index 0 is today and older days follow, and the
 * adapter, inflateChart and addLiveData all read it. Between onResume and onPause, live device
 * data can replace today's entry. Other events reload history or show notices.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DistanceValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.events.HitGoalsEvent;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.LowBatteryEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.StickyHeaderListView;
import com.tallavik.android.nabuutility.views.custom_ui.StickyListHeadersAdapter;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;
import com.tallavik.synapsesdk.FitnessUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityFitnessSummary extends BaseBLEActivity
{

    @BindView(R.id.listview)          StickyHeaderListView listview;

    BarChart mChart;
    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private boolean loading = true;
    TextView tvToday;

    Goals mGoals;

    private boolean isImperial = false;
    private String unit;

    List<FitnessHistory> fitnessData;
    MyAdapter adapter;

    /**
     * Intent extra keys: START_TIME picks the day the list scrolls to, and FITNESS picks which
     * metric is shown.
     */
    public static String START_TIME = "START_TIME";
    public static String FITNESS = "FITNESS";
    /**
     * Holds one of STEPS, DISTANCE, CALORIES or ACTIVE_MINUTES. Every switch on it in this class
     * uses those four cases.
     */
    private int FITNESS_VALUE = 1;

    /**
     * The goal for the chosen metric in the raw stored unit. inflateChart compares raw bar values
     * against it to decide which bars get a star.
     */
    float goalValue = 0f;

    /**
     * Timestamp of the oldest stored history record. readFitness sets it, and getStartTime uses it
     * to decide how far back the list reaches.
     */
    long earliestDate;
    /**
     * Row index of the requested day in the newest-first list, where 0 is today.
     */
    int selectedDayIndex = 0;

    public static final int STEPS = 1;
    public static final int DISTANCE = 2;
    public static final int CALORIES = 3;
    public static final int ACTIVE_MINUTES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The home button is handled in onOptionsItemSelected, which finishes with
        // RESULT_CANCELED.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        fitnessData = new ArrayList<>();

        setContentView(R.layout.a_fitness_summary);
        ButterKnife.bind(this);

        adapter = new MyAdapter(this);
        final View header = getLayoutInflater().inflate(R.layout.chart_summary, null);
        // The chart header takes list position 0, so the row for fitnessData index n sits at list
        // position n + 1. The click handler and setSelection below both account for this.
        listview.addHeaderView(header);
        listview.setAdapter(adapter);
        tvToday = (TextView) header.findViewById(R.id.tvToday);

        // getExtras() must return a bundle, so the caller has to put at least one extra. A missing
        // FITNESS extra means STEPS.
        FITNESS_VALUE = getIntent().getExtras().getInt(FITNESS, STEPS);

        // Number of days between the requested start time and today. Because the list runs newest
        // first, this equals the row index of that day. A missing START_TIME falls back to 0.
        selectedDayIndex = TimeUtils.getDateDifference(this, getIntent().getExtras().getLong(START_TIME, 0),
                TimeUtils.getStartOfToday(this));
        mGoals = AppSingleton.getInstance().getUserGoals(this);
        // Sets the unit label, title and goal. A FITNESS value outside 1 to 4 leaves unit null and
        // goalValue at 0.
        switch (FITNESS_VALUE)
        {
            case STEPS:
            {
                unit = getString(R.string.steps);
                setTitle(unit);
                goalValue = mGoals.steps;
                break;
            }
            case DISTANCE:
            {
                // The distance unit follows the user's height unit setting. isImperial then makes
                // the adapter convert metres to miles instead of kilometres.
                if (AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial)
                {
                    unit = getString(R.string.miles);
                    isImperial = true;
                }

                else{
                    unit = getString(R.string.km);
                }
                setTitle(R.string.distance);
                goalValue = mGoals.distance;
                break;
            }
            case CALORIES:
                unit = getString(R.string.calories);
                setTitle(R.string.calories);
                goalValue = mGoals.calories;
                break;
            case ACTIVE_MINUTES:
            {
                setTitle(R.string.active_minutes);
                unit = getString(R.string.min);
                goalValue = mGoals.activeMinutes;
                break;
            }
        }

        // setupChart must run before readFitness, because readFitness ends in inflateChart, which
        // writes into mChart.
        setupChart(header);
        readFitness(getStartTime(), getEndTime());

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // With no day entries there is nothing to open.
                if (fitnessData.size() <= 0)
                    return;

                Intent intent = new Intent(ActivityFitnessSummary.this, ActivityFitnessDay.class);

                Calendar c = TimeUtils.getCalendar(ActivityFitnessSummary.this);
                c.setTimeInMillis(TimeUtils.getStartOfToday(ActivityFitnessSummary.this));
                // Position i includes the header, so row i is i - 1 days before today. For
                // example, i = 1 opens today and i = 3 opens the day two days ago.
                c.add(Calendar.DAY_OF_MONTH, -(i-1));


                intent.putExtra(ActivityFitnessDay.START_DAY, c.getTimeInMillis());
                intent.putExtra(ActivityFitnessDay.FITNESS, FITNESS_VALUE);
                startActivity(intent);
            }
        });

        mChart.setNoDataText(getResources().getString(R.string.no_measurement));
        // The + 1 skips the chart header. For example, a start time three days ago gives
        // selectedDayIndex 3 and list position 4.
        if (selectedDayIndex != 0)
            listview.setSelection(selectedDayIndex + 1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Live data is enabled here and disabled in onPause, so live updates only reach this
        // screen while it is in the foreground.
        enableLiveData(appSingleton.getCurrentDeviceMacAddress(this));

        // Update the view
        addLiveData(AppSingleton.getInstance().getCurrentDeviceLiveFitnessData());
    }

    private void setupChart(View view)
    {
        mChart = (BarChart) view.findViewById(R.id.barchart);

        // scaling can now only be done on x- and y-axis separately
        mChart.setMaxVisibleValueCount(7);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.TOP);
        xl.setSpaceBetweenLabels(0);
        xl.setTextSize(10);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setTextColor(getResources().getColor(R.color.white));
        xl.setAxisLineWidth(1f);


        mChart.getAxisLeft().setDrawGridLines(false);
        
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        mChart.getAxisRight().setEnabled(false);

        // custom y axis
        YAxis y = mChart.getAxisLeft();
        y.setTextColor(getResources().getColor(R.color.white));
        // Two y-axis labels with non-forced spacing keep the small header chart uncluttered.
        y.setLabelCount(2, false);
        y.setDrawGridLines(true);
        y.setGridLineWidth(1f);
        y.setGridColor(getResources().getColor(R.color.t_white2));
        y.setDrawAxisLine(false);
        // Distance bars hold raw stored distance, so the formatter is told whether to present it
        // in imperial units. The other metrics use the large-number formatter.
        if (FITNESS_VALUE == DISTANCE)
        {
            y.setValueFormatter(new DistanceValueFormatter(AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial));
        }
        
        else
            y.setValueFormatter(new LargeValueFormatter());

        TextView tvHint = (TextView) view.findViewById(R.id.tvHint);
        // The hint is hidden for every metric. The STEPS case still sets its text and icon before
        // hiding it.
        switch (FITNESS_VALUE)
        {
            case STEPS:
                tvHint.setText(getString(R.string.step_hint));
                tvHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.steps_gray,0,0,0);
                tvHint.setVisibility(View.GONE);
                break;
            case DISTANCE:
                tvHint.setVisibility(View.GONE);
                break;
            case CALORIES:
                tvHint.setVisibility(View.GONE);
                break;
            case ACTIVE_MINUTES:
                tvHint.setVisibility(View.GONE);
                break;
        }

        // Tapping the chart opens the details screen for the same metric.
        mChart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ActivityFitnessSummary.this, ActivityFitnessDetails.class);
                intent.putExtra(FITNESS, FITNESS_VALUE);
                startActivity(intent);
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For a position currently on screen, returns the existing child view by its offset from the
     * first visible position. Otherwise asks the adapter to build a new view that is not attached
     * to the list. For example, with positions 10 to 15 visible, pos 12 gives child 2.
     */
    public View getViewByPosition(int pos, StickyHeaderListView listView)
    {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition +
                listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition)
        {
            return listView.getAdapter().getView(pos, null, listView);
        }
        else
        {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Same visible-or-build logic as getViewByPosition, but it builds a sticky header view through
     * the adapter when the position is off screen.
     */
    public View getHeaderViewByPosition(int pos, StickyHeaderListView listView)
    {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition +
                listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition)
        {
            return listView.getAdapter().getHeaderView(pos, null, listView);
        }
        else
        {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Reloads after a history download. Because getEndTime now returns the oldest loaded day, and
     * readFitness appends without clearing, the new day entries are added after the existing ones.
     */
    public void onFitnessDownloaded(DownloadFitnessHistorySuccessEvent event)
    {
        readFitness(getStartTime(), getEndTime());
    }

    /**
     * Queries stored records between the two times and merges them into one entry per calendar
     * day. The walk runs from today backwards, and days with no record get an empty placeholder.
     * It then refreshes the list and chart.
     */
    private void readFitness(long startTime, long endTime)
    {
        RemoteFitnessHistoryTableHelper tableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(this);
        // This runs after the caller has already evaluated getStartTime() for startTime. On the
        // first call, startTime therefore uses the field's initial 0. The day count below calls
        // getStartTime() again, so it sees the refreshed value.
        earliestDate = tableHelper.getEarliestFitnessHistoryRecordTimestamp();
        Cursor cursor = tableHelper.getFitnessHistory(startTime, endTime);
        List<FitnessHistory> fitnessHistories = new ArrayList<>();
        // Cursor columns are read by position: 0 record date, 1 steps, 2 distance, 3 calories, 4
        // active minutes.
        while (cursor.moveToNext())
        {
            FitnessHistory item = new FitnessHistory();
            item.recordDate = cursor.getLong(0);
            item.steps = cursor.getInt(1);
            item.distanceWalked = cursor.getInt(2);
            item.calories = cursor.getInt(3);
            item.activeMins = cursor.getInt(4);
            fitnessHistories.add(item);
        }
        // The cursor is closed once its rows are copied, so nothing below holds a database handle.
        cursor.close();


        // The + 1 includes both end days. For example, a span of 2 days yields 3 entries.
        int count = TimeUtils.getDateDifference(this, getStartTime(), endTime) + 1;
        long currentTime = TimeUtils.getStartOfToday(this);

        // Index of the next unmatched query row. It only advances when that row's day equals
        // currentTime, so rows must arrive newest first with at most one per day. For example,
        // rows for today and for two days ago, over 3 days, give [today's row, empty yesterday,
        // row from two days ago].
        int index = 0;
        for (int i = 0; i < count; ++i)
        {
            // Once every query row is used, the remaining older days get empty entries stamped
            // with their date.
            if (index > fitnessHistories.size() - 1)
            {
                FitnessHistory item = new FitnessHistory();
                item.recordDate = currentTime;
                fitnessData.add(item);
            }

            else
            {
                FitnessHistory item = fitnessHistories.get(index);
                if (currentTime == TimeUtils.getStartOfDay(this, item.recordDate))
                {

                    fitnessData.add(item);
                    ++index;
                }

                else
                {
                    FitnessHistory localItem = new FitnessHistory();
                    localItem.recordDate = currentTime;
                    fitnessData.add(localItem);
                }
            }

            // Steps currentTime back one calendar day through the calendar rather than by
            // subtracting a fixed number of milliseconds.
            Calendar calendar = TimeUtils.getCalendar(this);
            calendar.setTimeInMillis(currentTime);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            currentTime = calendar.getTimeInMillis();
        }

        adapter.notifyDataSetChanged();
        inflateChart();
    }

    /**
     * Builds the bar data from the first seven entries in fitnessData, which are today and the six
     * days before it. The method needs at least seven entries once the list is not empty.
     */
    private void inflateChart()
    {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        // With no entries, the chart keeps its no-data text and the "today" label is hidden.
        if (fitnessData.size() <= 0)
        {
            tvToday.setVisibility(View.GONE);
            return;
        }

        else
        {
            tvToday.setVisibility(View.VISIBLE);
        }

        int itemCount = 7;
        // The bars are reversed so the oldest day is on the left. i = 0 reads index 6 (six days
        // ago) and i = 6 reads index 0 (today).
        for (int i = 0; i < itemCount; ++i)
        {
            int value = fitnessData.get(itemCount - i - 1).steps;
            switch (FITNESS_VALUE)
            {
                case STEPS:
                    value = fitnessData.get(itemCount - i - 1).steps;
                    break;
                case DISTANCE:
                    value = fitnessData.get(itemCount - i - 1).distanceWalked;
                    break;
                case CALORIES:
                    value = fitnessData.get(itemCount - i - 1).calories;
                    break;
                case ACTIVE_MINUTES:
                    value = fitnessData.get(itemCount - i - 1).activeMins;
                    break;
            }
            // Bar values are the raw stored numbers, so distance bars use the stored distance
            // unit, not kilometres or miles.
            BarEntry entry = new BarEntry(value, i);

            // A bar that meets or beats the goal gets a star drawable. For example, 10500 steps
            // against a 10000-step goal is starred.
            if (value >= goalValue){
                entry.setDrawableID(R.drawable.star);
            }
            entries.add(entry);
            // Each x label is the weekday of the day its bar shows, so labels stay aligned with
            // their bars.
            xVals.add(TimeUtils.formatWeekDay(this, fitnessData.get(itemCount - i - 1).recordDate));
        }

        BarDataSet set1 = new BarDataSet(entries, "Data Set");
        set1.setColor(getResources().getColor(R.color.t_white));
        set1.setHighLightAlpha(255);
        set1.setRes(getResources());
        set1.setHighLightColor(getResources().getColor(R.color.white));
        set1.setBarShadowColor(getResources().getColor(R.color.t_white2));
        set1.setDrawValues(false);
        set1.setBarSpacePercent(40f);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        set1.setDrawValues(false);

        BarData data = new BarData(xVals, dataSets);
        // Setting new data replaces the previous chart contents. invalidate() then forces a redraw
        // with the updated values.
        mChart.setData(data);
        mChart.setDescription("");
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(false);
        mChart.setDrawHighlightArrow(false);
        mChart.invalidate();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        disableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
    }

    /**
     * Returns the earlier of the oldest stored record and the start of the month 12 months back.
     * The list therefore always reaches at least 12 months into the past, and further if older
     * records exist.
     */
    private long getStartTime()
    {
        long time = TimeUtils.getStartOfToday(this);
        long long12Months = TimeUtils.getPastMonthStart(this, time, 12);
        return earliestDate < long12Months ? earliestDate : long12Months;
    }

    /**
     * Before any data is loaded this is the end of today. After that it is the record date of the
     * last, and oldest, entry in fitnessData.
     */
    private long getEndTime()
    {
        long endTime = 0;

        if (fitnessData.size() > 0)
            endTime = fitnessData.get(fitnessData.size()-1).recordDate;
        else
            endTime = TimeUtils.getEndOfToday(this);
        return endTime;
    }

    /**
     * Serves fitnessData to the sticky list. Each row shows one day's value, and each header shows
     * the total for the week containing that row. Positions map straight to fitnessData indices,
     * with 0 being today.
     */
    public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter
    {
        private LayoutInflater inflater;

        public MyAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return fitnessData.size();
        }

        @Override
        public Object getItem(int i)
        {
            return fitnessData.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The position serves as the id. It is stable only until fitnessData is reordered or
            // reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder holder = null;
            // Cell views are reused through a ViewHolder stored in the tag, so the view lookups
            // happen only once per inflated cell.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.cell_fitness, viewGroup, false);
                holder.tvValue = (TextView) view.findViewById(R.id.tvValue);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
                holder.imgStar = (ImageView)view.findViewById(R.id.imgStar);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Converts the stored value for display and shows the star when it meets the goal. The
            // star check compares raw stored values with mGoals, and no star logic runs if mGoals
            // is null.
            float value = fitnessData.get(i).steps;
            switch (FITNESS_VALUE)
            {
                case STEPS:
                    value = fitnessData.get(i).steps;
                    if (mGoals != null && fitnessData.get(i).steps >= mGoals.steps)
                        holder.imgStar.setVisibility(View.VISIBLE);
                    else
                        holder.imgStar.setVisibility(View.GONE);
                    break;
                case DISTANCE:
                    // metres to miles or kilometres
                    value = isImperial ? fitnessData.get(i).distanceWalked * 0.000621371f : fitnessData.get(i).distanceWalked / 1000f;
                    if (mGoals != null && fitnessData.get(i).distanceWalked >= mGoals.distance)
                        holder.imgStar.setVisibility(View.VISIBLE);
                    else
                        holder.imgStar.setVisibility(View.GONE);
                    break;
                case CALORIES:
                    value = fitnessData.get(i).calories;
                    if (mGoals != null && fitnessData.get(i).calories >= mGoals.calories)
                        holder.imgStar.setVisibility(View.VISIBLE);
                    else
                        holder.imgStar.setVisibility(View.GONE);
                    break;
                case ACTIVE_MINUTES:
                    value = fitnessData.get(i).activeMins;
                    if (mGoals != null && fitnessData.get(i).activeMins >= mGoals.activeMinutes)
                        holder.imgStar.setVisibility(View.VISIBLE);
                    else
                        holder.imgStar.setVisibility(View.GONE);
                    break;
            }

            holder.tvValue.setText(Utilities.formatFitness(value) + "");
            holder.tvUnit.setText(unit);
            holder.tvDate.setText(TimeUtils.formatDaily(ActivityFitnessSummary.this, fitnessData.get(i).recordDate));
            return view;
        }

        /**
         * Builds the week header and its total. The header sums every row in the same week as row
         * i, which reaches toward the newest end for days after row i in the week and toward the
         * oldest end for days before it.
         */
        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup)
        {
            HeaderViewHolder holder = null;

            if(view == null)
            {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.cell_fitness_header, viewGroup, false);
                holder.text = (TextView) view.findViewById(R.id.tvTitle);
                holder.value = (TextView) view.findViewById(R.id.tvValue);
                view.setTag(holder);
            }
            else
            {
                holder = (HeaderViewHolder) view.getTag();
            }

            String text = TimeUtils.formatWeekly2(ActivityFitnessSummary.this, fitnessData.get(i).recordDate);
            long firstDayOfThisWeek = fitnessData.get(i).recordDate;
            // Rows later in the week sit at smaller indices, so the distance to the week's end is
            // subtracted. For example, a distance of 4 at i = 3 gives start -1, which the clamp
            // below raises to 0.
            int start = i - TimeUtils.getDateDifference(ActivityFitnessSummary.this, firstDayOfThisWeek, TimeUtils.getEndDayOfWeek(ActivityFitnessSummary.this, new Date(fitnessData.get(i).recordDate)).getTime());
            // Rows earlier in the week sit at larger indices, so the distance from the week's
            // start is added. For example, a distance of 2 at i = 3 gives end 5, so rows 0 to 5
            // are summed.
            int end = i + TimeUtils.getDateDifference(ActivityFitnessSummary.this,
                    TimeUtils.getStartDayOfWeek(ActivityFitnessSummary.this, fitnessData.get(i).recordDate).getTime(),
                    fitnessData.get(i).recordDate);

            // A week that runs past today has no rows before index 0. The loop also stops at the
            // list size for weeks cut off by the oldest loaded day.
            if (start < 0)
                start = 0;
            float sum = 0;
            for (int index = start; index <= end && index < fitnessData.size(); ++index)
            {
                float value = fitnessData.get(index).steps;
                switch (FITNESS_VALUE)
                {
                    case STEPS:
                        value = fitnessData.get(index).steps;
                        break;
                    case DISTANCE:
                        // Uses the same metre conversion as getView, so the week total is in the
                        // same unit as its rows.
                        value = isImperial ? fitnessData.get(index).distanceWalked * 0.000621371f : fitnessData.get(index).distanceWalked / 1000f;
                        break;
                    case CALORIES:
                        value = fitnessData.get(index).calories;
                        break;
                    case ACTIVE_MINUTES:
                        value = fitnessData.get(index).activeMins;
                        break;
                }

                sum += value;
            }

            holder.text.setText(text);
            holder.value.setText(Utilities.formatFitness(sum) + " " + unit);
            return view;
        }

        /**
         * Rows share a sticky header when their ids match. The id is the week string from
         * formatWeekly3, read as a base-36 number, so that string may contain only base-36 digits
         * or parseLong throws NumberFormatException.
         */
        @Override
        public long getHeaderId(int i)
        {
            long headerId = Long.parseLong(TimeUtils.formatWeekly3(ActivityFitnessSummary.this, fitnessData.get(i).recordDate), 36);
            return headerId;
        }

        class HeaderViewHolder
        {
            TextView value, text;
        }
    }

    class ViewHolder
    {
        TextView tvValue, tvDate, tvUnit;
        ImageView imgStar;
    }

    public void onEventMainThread(LowBatteryEvent event)
    {
        // runOnUiThread runs the notice at once on the UI thread, or posts it there from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ViewsUtils.notifyUser(ActivityFitnessSummary.this, R.string.low_battery_message);
            }
        });
    }

    /**
     * Shows the goal message carried by the event. event is final so the Runnable can capture it.
     */
    public void onEventMainThread(final HitGoalsEvent event)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewsUtils.notifyUser(ActivityFitnessSummary.this, event.getMessage());
            }
        });
    }

    public void onEventMainThread(LiveFitnessDataReceivedEvent event)
    {
        // Events are ignored unless the current device is among the connected devices. The live
        // data is stored and the screen is redrawn only for the current
        // device.
        if (!appSingleton.getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDevice(this).mAddress))
            return;

        if (TextUtils.equals(event.getAddress(), AppSingleton.getInstance().getCurrentDevice(this).mAddress))
        {
            // The latest values are cached in the singleton, so onResume can redraw them after the
            // screen returns to the foreground.
            appSingleton.setCurrentDeviceLiveFitnessData(this, event.getNabuFitnessDetailsData());

            // Update the view
            addLiveData(event.getNabuFitnessDetailsData());
        }
    }

    /**
     * Merges live device totals into today's entry at index 0, then redraws the chart and list. If
     * the list is empty, a new entry is inserted at index 0.
     */
    private void addLiveData(NabuFitnessDetails nabuFitnessDetails)
    {
        FitnessHistory historyData = null;
        if (fitnessData.size() > 0)
            historyData = fitnessData.get(0);
        else
            historyData = new FitnessHistory();

        int latestValue = 0;
        // A null reading counts as 0, so it never replaces stored data.
        if (nabuFitnessDetails != null)
            latestValue = nabuFitnessDetails.steps + nabuFitnessDetails.distanceWalked +
                    nabuFitnessDetails.calories + nabuFitnessDetails.activeMinutes;

        // Adds all four metrics into one number as a rough test of whether the device has
        // progressed. For example, stored 1000 + 800 + 50 + 10 = 1860 is replaced by live 1200 +
        // 900 + 60 + 12 = 2172.
        int oldValue = historyData.steps + historyData.distanceWalked + historyData.calories +
                historyData.activeMins;

        // The live value must be non-zero and larger than the stored value, and the last live
        // timestamp must fall after the start of today. That last check keeps yesterday's device
        // totals out of today's entry.
        if (latestValue != 0 && latestValue > oldValue && AppSingleton.getInstance().getLastLiveTimeStamp() > TimeUtils.getStartOfToday(this))
        {
            historyData.activeMins = nabuFitnessDetails.activeMinutes;
            historyData.steps = nabuFitnessDetails.steps;
            historyData.calories = nabuFitnessDetails.calories;
            historyData.distanceWalked = nabuFitnessDetails.distanceWalked;
            // When the list is not empty, historyData is already the object at index 0. Removing
            // it and re-inserting it keeps it in the same slot with its updated fields.
            if (fitnessData.size() > 0)
                fitnessData.remove(0);
            fitnessData.add(0, historyData);
        }

        // Both redraws run even when nothing changed, which keeps the chart and list in step with
        // the cached live data passed in from onResume.
        inflateChart();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(TryAutoLoginFailedEvent event)
    {
        // The failure is always logged. The user is only prompted when the event carries a
        // registration key.
        Logger.e("ActivityFitnessSummary: Try auto login failed. " + event.getMessage());
        if (!TextUtils.isEmpty(event.getRegistrationKey()))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    ViewsUtils.notifyUser(ActivityFitnessSummary.this, R.string.try_auto_login_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ActivityFitnessSummary.this, ActivitySplash.class);
                            // CLEAR_TOP brings an existing splash screen forward and removes the
                            // activities above it. finish() then closes this screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });
        }
    }
}

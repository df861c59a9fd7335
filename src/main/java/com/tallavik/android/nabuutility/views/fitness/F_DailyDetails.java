/*
 * Shows one day of a single fitness metric (steps, distance, calories or active minutes) as 96
 * bars, one per 15-minute slot, with the day's total and a star when the goal is reached.
 * newInstance puts the day start and metric code in the arguments, and onCreate derives the day
 * end from them. onActivityCreated configures the chart, then calls readFitnessHistory and
 * inflate. readFitnessHistory fills fitnessList, colors and total, and inflate turns these into
 * chart data and the goal value. A custom marker shows each bar's value, intensity and time range,
 * and updateLiveData overlays current device values when the day is today. When an old day has no
 * slot data, a server download is scheduled one second later, and onStop cancels it.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.github.mikephil.charting.formatter.DistanceValueFormatter;
import com.github.mikephil.charting.formatter.IntValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.custom_ui.NabuMarkerView;
import com.tallavik.synapsesdk.FitnessUnit;

import java.util.ArrayList;
import java.util.List;

public class F_DailyDetails extends Fragment {
    /**
     * Metric codes passed through the FITNESS argument. Every switch in the class branches on
     * them, and any other value leaves the defaults in place: a live value of 0, no goal value,
     * and no bar colors.
     */
    public final static int STEPS = 1;
    public final static int DISTANCE = 2;
    public final static int CALORIES = 3;
    public final static int ACTIVE_MINUTES = 4;
    /**
     * Bundle key for the metric code. It is public and not final, so newInstance and onCreate only
     * agree while nobody reassigns it.
     */
    public static String FITNESS = "FITNESS";
    private static final String START_TIME = "param1";
    private long startTime;
    /**
     * Derived in onCreate from startTime. Together the two bound both database queries and the
     * server download.
     */
    private long endTime;
    /**
     * Stays STEPS when the fragment is created without arguments.
     */
    private int FITNESS_VALUE = STEPS;

    @BindView(R.id.barchart) BarChart mChart;
    @BindView(R.id.tvTotal) TextView tvTotal;
    @BindView(R.id.tvDate) TextView tvDate;
    @BindView(R.id.btnExpand) ImageButton btnExpand;
    @BindView(R.id.imgStar) ImageView imgStar;

    /**
     * Holds either nothing or exactly 96 entries, one per 15 minutes from startTime. Bar x
     * indexes, marker lookups and colors are all positions in this list.
     */
    List<Fitness> fitnessList;
    Goals goal;
    float goalValue;
    /**
     * One color per entry of fitnessList, in the same order. It must exist before
     * readFitnessHistory reaches colors.clear(), which happens only when slot rows exist.
     */
    List<Integer> colors;
    NabuMarkerView mv;

    /**
     * Posts the delayed download on the main thread and is also used to cancel it.
     */
    Handler verifyHandler;
    /**
     * Sum for the day of the chosen metric from the history table, in stored units. Distance is
     * converted only when shown.
     */
    float total = 0;
    /**
     * Unit label the marker appends to a bar value, chosen in onActivityCreated.
     */
    String unit = "";

    public F_DailyDetails() {
        // Required empty public constructor
    }

    /**
     * milis is the start of the day to show, since slots are laid out from it. fitness_value is
     * one of the metric codes.
     */
    public static F_DailyDetails newInstance(long milis, int fitness_value) {
        F_DailyDetails fragment = new F_DailyDetails();
        Bundle args = new Bundle();
        args.putLong(START_TIME, milis);
        args.putInt(FITNESS, fitness_value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startTime = getArguments().getLong(START_TIME);
            // Both values are read only here, so later argument changes have no effect.
            endTime = TimeUtils.getEndOfDay(getActivity(), startTime);
            FITNESS_VALUE = getArguments().getInt(FITNESS);
        }
    }

    /**
     * For any day other than today, rereads the database and rebuilds the chart. For today,
     * compares the current device reading with the stored total and the goal, using unconverted
     * values as total does, while showing the converted figure. Example: a metric setting with
     * 2500 stored is compared as 2500 and shown as 2.5.
     */
    public void updateLiveData()
    {
        // Exact equality, so today is recognised only when startTime is exactly the start of
        // today.
        if (startTime != TimeUtils.getStartOfToday(getActivity()))
        {
            updateUI();
            return;
        }

        // Live data recorded before today belongs to an earlier day and is ignored.
        if (AppSingleton.getInstance().getLastLiveTimeStamp() < TimeUtils.getStartOfToday(getActivity()))
            return;

        NabuFitnessDetails liveFitnessDetails = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();
        float liveValue = 0;
        float liveMeters = 0;
        switch (FITNESS_VALUE)
        {
            case STEPS:
                liveValue = liveFitnessDetails.steps;
                break;
            case DISTANCE:
                liveValue = liveFitnessDetails.distanceWalked;
                liveMeters = liveValue;
                FitnessUnit heightFitnessUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
                if (heightFitnessUnit == FitnessUnit.Imperial)
                    liveValue *= 0.000621371f; //Convert from meters to mile
                else
                    liveValue /= 1000; //Convert to km
                break;
            case CALORIES:
                liveValue = liveFitnessDetails.calories;
                break;
            case ACTIVE_MINUTES:
                liveValue = liveFitnessDetails.activeMinutes;
                break;
        }
        // Text changes only when the live value is at least the stored total, so a lagging device
        // reading never lowers the shown total.
        if ((FITNESS_VALUE == DISTANCE ? liveMeters : liveValue) >= total)
            tvTotal.setText(getString(R.string.total) + Utilities.formatFitness(liveValue));
        // Unlike inflate, this both shows and hides the star.
        if ((FITNESS_VALUE == DISTANCE ? liveMeters : liveValue) >= goalValue)
            imgStar.setVisibility(View.VISIBLE);
        else
            imgStar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_daily_details, container, false);
        // Fills the @BindView fields and wires the btnExpand click. The returned unbinder is not
        // kept.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before readFitnessHistory below, which clears and fills it.
        colors = new ArrayList<>();

        // Shown until inflate writes the real total. inflate returns before that when there are no
        // slots, so zero stays unless updateLiveData replaces it.
        tvTotal.setText(getString(R.string.total) + Utilities.formatFitness((0)));
        tvTotal.setVisibility(View.VISIBLE);

        mChart.setDescription("");
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(true);
        mChart.setDrawHighlightArrow(false);

        verifyHandler = new Handler(Looper.getMainLooper());
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText(getString(R.string.no_measurement));
        mChart.setSelected(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getLegend().setEnabled(false); // Hide the legend
        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        tvDate.setText(TimeUtils.formatDateForDaily2(getActivity(), startTime));

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setTextSize(10f);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setTextSize(14f);
        xl.setTextColor(getResources().getColor(R.color.black));
        mChart.getAxisRight().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.black));
        leftAxis.setTextSize(9f);
        leftAxis.setLabelCount(2, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setValueFormatter(new LargeValueFormatter());

        if (FITNESS_VALUE == DISTANCE)
        {
            FitnessUnit heightFitnessUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
            // Bar values stay in stored distance units, and the formatter only receives the
            // imperial flag.
            leftAxis.setValueFormatter(new DistanceValueFormatter(heightFitnessUnit == FitnessUnit.Imperial));

        }
        else
        {
            leftAxis.setValueFormatter(new IntValueFormatter());
        }
        leftAxis.setGridColor(getResources().getColor(R.color.text_dark_gray));

        // readFitnessHistory must run first, because inflate reads the fitnessList, colors and
        // total it sets.
        readFitnessHistory();
        inflate();

        // Only the marker reads unit, so setting it after inflate is in time.
        switch (FITNESS_VALUE)
        {
            case STEPS:
                unit = getString(R.string.steps); break;
            case DISTANCE:
                FitnessUnit heightFitnessUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
                if (heightFitnessUnit == FitnessUnit.Imperial)
                    unit = getString(R.string.miles);
                else
                    unit = getString(R.string.km);
                break;
            case CALORIES:
                unit = getString(R.string.calories); break;
            case ACTIVE_MINUTES:
                unit = getString(R.string.min); break;
        }
        // refreshContent sets currentIndex, and getXOffset then uses it to keep the bubble inside
        // the chart.
        mv = new NabuMarkerView(getActivity(), R.layout.custom_marker_view_black) {

            int currentIndex;
            // callbacks every time the MarkerView is redrawn, can be used to update the
            // content (user-interface)
            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                currentIndex = e.getXIndex();
                RelativeLayout layout = (RelativeLayout) mv.findViewById(R.id.rlbase);
                // Nine bars from either edge the bubble would overflow, so its background flips.
                // With 96 slots, indexes 0–8 use the right-pointing shape and 87–95 the
                // left-pointing one.
                if (currentIndex < 9) //Out of left side boundary
                    layout.setBackgroundResource(R.drawable.marker_view_black_right);
                else if (currentIndex >= fitnessList.size() - 9) // out of right side boundary
                    layout.setBackgroundResource(R.drawable.marker_view_black_left);
                else
                    layout.setBackgroundResource(R.drawable.marker_view_black);

                float yvalue = e.getVal();

                View tvIntense = mv.findViewById(R.id.tvIntense);
                View tvModerate = mv.findViewById(R.id.tvModerate);
                View tvLight = mv.findViewById(R.id.tvLight);

                tvIntense.setVisibility(View.GONE);
                tvModerate.setVisibility(View.GONE);
                tvLight.setVisibility(View.GONE);

                // Uses the same thresholds as the bar colors in readFitnessHistory, tested on
                // unconverted values. ACTIVE_MINUTES shows no intensity label.
                switch (FITNESS_VALUE) {
                    case STEPS:
                        if (yvalue < 600) {
                            tvLight.setVisibility(View.VISIBLE);
                        } else if (yvalue <= 1300) {
                            tvModerate.setVisibility(View.VISIBLE);
                        } else if (yvalue > 0) {
                            tvIntense.setVisibility(View.VISIBLE);
                        }
                        break;
                    case DISTANCE:
                        if (yvalue < 400) {
                            tvLight.setVisibility(View.VISIBLE);
                        } else if (yvalue <= 900) {
                            tvModerate.setVisibility(View.VISIBLE);
                        } else if (yvalue > 0) {
                            tvIntense.setVisibility(View.VISIBLE);
                        }
                        break;
                    case CALORIES:
                        if (yvalue < 60) {
                            tvLight.setVisibility(View.VISIBLE);
                        } else if (yvalue <= 100) {
                            tvModerate.setVisibility(View.VISIBLE);
                        } else if (yvalue > 0) {
                            tvIntense.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Converted only after the intensity test, because the thresholds are in stored
                // units.
                if (FITNESS_VALUE == DISTANCE)
                {
                    FitnessUnit heightFitnessUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
                    if (heightFitnessUnit == FitnessUnit.Imperial)
                        yvalue *= 0.000621371f; //Convert from meters to mile
                    else
                        yvalue /= 1000; //Convert to km
                }

                int index = e.getXIndex();
                TextView tvContent = (TextView) findViewById(R.id.tvContent);
                tvContent.setText(Utilities.formatFitness(yvalue)+" "+unit);
                TextView tvDate = (TextView) findViewById(R.id.tvDate);
                // The slot runs from its timestamp to 900000 ms (15 minutes) later. Example: a
                // slot stamped 08:00 shows 08:00 - 08:15.
                tvDate.setText(TimeUtils.formatClock(getActivity(), fitnessList.get(index).recordTimeStamp) + " - " + TimeUtils.formatClock(getActivity(), fitnessList.get(index).recordTimeStamp+900000));
            }

            @Override
            public int getXOffset() {
                // this will center the marker-view horizontally
                int offset = -(getWidth() / 2);
                // Near the edges the bubble is anchored by the inherited xoffset instead of being
                // centred, matching the background chosen in refreshContent.
                if (currentIndex < 9)//Out of left side boundary
                    offset = - xoffset;
                else if (currentIndex >= fitnessList.size() - 9)// out of right side boundary
                    offset = - getWidth() + xoffset;

                return offset;
            }

            @Override
            public int getYOffset() {
                // this will place the marker-view above the selected bar
                return -getHeight();
            }
        };
        mChart.setMarkerView(mv);

        // Runs after the chart is built, so a live total for today overrides the stored one.
        updateLiveData();
        // Downloads only for a day whose getDateDifference from today exceeds 15 and that has no
        // slot rows, one second after setup. The fetched data is not reread here.
        if (TimeUtils.getDateDifference(getActivity(), startTime, TimeUtils.getStartOfToday(getActivity())) > 15 && fitnessList.size() == 0) {
            verifyHandler.postDelayed(validatorRunnable, 1000);
        }
    }

    /**
     * Reads 15-minute detail rows as timestamp, steps, distance, calories and active minutes
     * (columns 0–4), pads them into 96 slots and assigns one color per slot. The padding assumes
     * the rows come in ascending timestamp order.
     */
    private void readFitnessHistory() {
        DbModule dbModule = DbModule.getInstance();
        Cursor historyCursor = dbModule.provideFitnessDetailsTableHelper(getActivity()).getFitnessDetails(startTime, endTime);
        List<Fitness> sevenFitnessList = new ArrayList<>();
        fitnessList = new ArrayList<>();
        while (historyCursor.moveToNext()) { //We read all records of FitnessDetails 1 record/15 min
            Fitness newCursor = new Fitness();
            newCursor.recordTimeStamp = historyCursor.getLong(0);
            newCursor.steps = historyCursor.getInt(1);
            newCursor.distance = historyCursor.getInt(2);
            newCursor.calories = historyCursor.getInt(3);
            newCursor.activeMins = historyCursor.getInt(4);
            sevenFitnessList.add(newCursor);
        }
        historyCursor.close();
        // Runs before the empty check, so total is refreshed even when there are no detail rows.
        loadFitnessHistory();
        // With no rows, fitnessList stays empty and colors keep their previous contents.
        if (sevenFitnessList.size() == 0) {
            return;
        }
        long recordtimestamp = startTime;
        int index = 0;

        //This code is to fill missing records, making one record per 15 minutes (96 records per day).
        for (int i = 0; i < 96; i++) {
            try {
                // A row fills the current slot when its timestamp is less than 15 minutes past the
                // slot start; otherwise a zero placeholder goes in and the row waits. Example: a
                // row at T+30min meets slot 0 (30 min) and slot 1 (15 min) as placeholders and
                // lands in slot 2 (0 min). A row stamped before its slot gives a negative
                // difference and is placed there too. Rows left after 96 slots are dropped.
                if (sevenFitnessList.get(index).recordTimeStamp - recordtimestamp < 900000) //Record falls into this slot
                {
                    fitnessList.add(sevenFitnessList.get(index));
                    index++;
                } else {
                    Fitness newFitness = new Fitness();
                    newFitness.recordTimeStamp = recordtimestamp;
                    fitnessList.add(newFitness);
                }
            } catch (IndexOutOfBoundsException e) {
                Fitness newFitness = new Fitness();
                newFitness.recordTimeStamp = recordtimestamp;
                fitnessList.add(newFitness);
            }
            // Advances 900000 ms, one slot.
            recordtimestamp += 15 * 60000;
        }

        //This code check intensity to choose color for column.
        colors.clear();
        for (Fitness myFitness : fitnessList) {
            switch (FITNESS_VALUE) {
                case STEPS:
                    float step = myFitness.steps;
                    if (step < 600) {
                        colors.add(getResources().getColor(R.color.light));
                    } else if (step <= 1300) {
                        colors.add(getResources().getColor(R.color.moderate));
                    } else {
                        colors.add(getResources().getColor(R.color.intense));
                    }
                    break;
                case DISTANCE:
                    float distance = myFitness.distance;
                    if (distance < 400) {
                        colors.add(getResources().getColor(R.color.light));
                    } else if (distance <= 900) {
                        colors.add(getResources().getColor(R.color.moderate));
                    } else {
                        colors.add(getResources().getColor(R.color.intense));
                    }
                    break;
                case CALORIES:
                    float calories = myFitness.calories;
                    if (calories < 60) {
                        colors.add(getResources().getColor(R.color.light));
                    } else if (calories <= 100) {
                        colors.add(getResources().getColor(R.color.moderate));
                    } else {
                        colors.add(getResources().getColor(R.color.intense));
                    }
                    break;
                case ACTIVE_MINUTES:
                    // Every active-minutes bar gets the intense color whatever its value.
                    float minute = myFitness.activeMins;
                    colors.add(getResources().getColor(R.color.intense));
                    break;
            }
        }
    }

    /**
     * Sums all history rows in the day range for each metric as ints, then keeps only the chosen
     * metric in total.
     */
    private void loadFitnessHistory()
    {
        DbModule dbModule = DbModule.getInstance();

        Cursor record_cursor = dbModule.provideFitnessHistoryTableHelper(getActivity()).getFitnessHistory(startTime, endTime);
        int steps = 0, distance = 0, calories = 0, activeMins = 0;
        while (record_cursor.moveToNext()) {
            steps += record_cursor.getInt(1);
            distance += record_cursor.getInt(2);
            calories += record_cursor.getInt(3);
            activeMins += record_cursor.getInt(4);
        }
        record_cursor.close();
        switch(FITNESS_VALUE)
        {
            case STEPS:
                total = steps;
                break;
            case DISTANCE:
                total = distance;
                break;
            case CALORIES:
                total = calories;
                break;
            case ACTIVE_MINUTES:
                total = activeMins;
                break;
        };
    }

    private void downloadFitness() {
        ServerTaskUtils serverTaskUtils = ServerTaskUtils.getInstance();
        // Only requests the fetch. Nothing in this class rereads the database once it finishes.
        serverTaskUtils.downloadFitnessData(getActivity(), startTime, endTime);
    }

    Runnable validatorRunnable = new Runnable() {
        @Override
        public void run() {
            downloadFitness();
        }
    };

    @OnClick({R.id.btnExpand})
    public void close() {
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a download still waiting out its one-second delay, so it cannot run after the
        // fragment stops.
        verifyHandler.removeCallbacks(validatorRunnable);
    }

    /**
     * Used by updateLiveData for days other than today, to reload both the slots and the total
     * from the database.
     */
    private void updateUI() {
        readFitnessHistory();
        inflate();
    }


    private void inflate() {
        // goalValue is read before the early return, so updateLiveData sees the current goal even
        // when there are no slots.
        goal = AppSingleton.getInstance().getUserGoals(getActivity());
        switch (FITNESS_VALUE)
        {
            case STEPS:
                goalValue = goal.steps;
                break;
            case DISTANCE:
                goalValue = goal.distance;
                break;
            case CALORIES:
                goalValue = goal.calories;
                break;
            case ACTIVE_MINUTES:
                goalValue = goal.activeMinutes;
                break;
        }
        // The goal is already set, but with no slots the chart keeps its no-data text and the
        // total text is left unchanged.
        if (fitnessList.size() <= 0) return;
        ArrayList<String> myxVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        //Set fitness data value to y axis

        for (int i = 0; i < fitnessList.size(); i++) {
            float temp = 0;
            switch (FITNESS_VALUE) {
                case STEPS:
                    temp = fitnessList.get(i).steps;
                    break;
                case DISTANCE:
                    temp = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit() == FitnessUnit.Imperial ? fitnessList.get(i).distance: fitnessList.get(i).distance;
                    break;
                case CALORIES:
                    temp = fitnessList.get(i).calories;
                    break;
                case ACTIVE_MINUTES:
                    temp = fitnessList.get(i).activeMins;
                    break;
            }
            yVals.add(new BarEntry(temp, i));
            // Labels every eighth slot (every 2 hours) and the last one, with the slot's end time.
            // Example: slot 0 shows startTime+15min, slot 8 startTime+2h15min and slot 95
            // startTime+24h.
            if (i % 8 == 0 || i == 95)
                myxVals.add(TimeUtils.formatHour2(getActivity(), fitnessList.get(i).recordTimeStamp + 15 * 60 * 1000));
            else
                myxVals.add("");
        }
        if (FITNESS_VALUE == DISTANCE)
        {
            FitnessUnit fitnessUnit = AppSingleton.getInstance().getSDKUserData(getActivity()).GetHeightFitnessUnit();
            // Converts the stored total for display, while comparisons elsewhere keep the raw
            // value. Example: 5000 shows as 5 km, or about 3.11 as 5000 × 0.000621371 miles.
            if (fitnessUnit == FitnessUnit.Imperial)
                tvTotal.setText(getString(R.string.total) + Utilities.formatFitness(total*0.000621371f));
            else
                tvTotal.setText(getString(R.string.total) + Utilities.formatFitness(total/1000f));
            tvTotal.setVisibility(View.VISIBLE);
        }
        else
        {
            tvTotal.setVisibility(View.VISIBLE);
            tvTotal.setText(getString(R.string.total) + Utilities.formatFitness(total));
        }
        BarDataSet set = new BarDataSet(yVals, "Data Set");
        set.setColor(getResources().getColor(R.color.primary));
        set.setHighLightAlpha(255);
        set.setHighLightColor(getResources().getColor(R.color.primary));
        set.setBarShadowColor(getResources().getColor(R.color.primary_dark));
        set.setDrawValues(false);
        // When present, the per-slot colors replace the single primary color.
        if (colors.size() > 0)
            set.setColors(colors);

        set.setBarSpacePercent(40f);
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set); // add the datasets
        set.setDrawValues(false);
        // create a data object with the dataSets
        BarData data = new BarData(myxVals, dataSets);
        // set data
        mChart.setData(data);
        mChart.invalidate();

        // Only shows the star and never hides it. Hiding is left to updateLiveData.
        if (total >= goalValue)
            imgStar.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one day of a single fitness metric (steps, distance, calories or active minutes) as a bar
 * chart of 96 quarter-hour slots, plus a headline total and a goal star. onCreate reads the day
 * start and metric from the intent and sets up the chart. It then reads the local database
 * (readFitnessHistory, which calls loadFitnessHistory for the day total), draws the chart with
 * inflate, and asks the server for that day's data; a download-success event repeats the read and
 * draw. When today is shown, live device snapshots can raise the headline through updateLiveData,
 * which sets hasLiveData so that inflate keeps the live figure.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.github.mikephil.charting.highlight.Highlight;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessDetailsSuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.NabuMarkerView;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;
import com.tallavik.synapsesdk.FitnessUnit;

import java.util.ArrayList;
import java.util.List;

public class ActivityFitnessDay extends BaseBLEActivity
{
    /**
     * One bar per 15-minute slot; the x index of each bar equals its position in fitnessList.
     */
    @BindView(R.id.barchart)
    BarChart mChart;

    @BindView(R.id.btnExpand)
    ImageButton btnExpand;

    @BindView(R.id.tvDate)
    TextView tvDate;

    @BindView(R.id.tvUnit)
    TextView tvUnit;

    @BindView(R.id.tvValue)
    TextView tvValue;

    @BindView(R.id.imgStar)
    ImageView imgStar;

    /**
     * Rebuilt by readFitnessHistory: empty when the day has no detail rows, otherwise exactly 96
     * entries starting at startDay and spaced 15 minutes apart.
     */
    List<Fitness> fitnessList;

    /**
     * Start of the shown day in milliseconds, from the START_DAY extra (0 if absent); it is
     * compared with the start of today to decide whether live data applies.
     */
    private long startDay = 0;
    /**
     * End of the shown day; it bounds both database queries and the server download.
     */
    private long endTime = 0;

    Goals goal;

    /**
     * When true, inflate labels only every eighth slot and the final slot instead of every slot.
     */
    boolean isLandscape = false;
    boolean hasLiveData = false;
    /**
     * Metric codes passed in the FITNESS extra and stored in FITNESS_VALUE, which picks the branch
     * in every switch below.
     */
    public final static int STEPS = 1;
    public final static int DISTANCE = 2;
    public final static int CALORIES = 3;
    public final static int ACTIVE_MINUTES = 4;
    public static String START_DAY = "START_DAY";
    public static String FITNESS = "FITNESS";
    private int FITNESS_VALUE = STEPS;
    /**
     * Day total from the history table in raw stored units; distance is converted only for
     * display, by dividing by 1000 or multiplying by the metres-to-miles factor.
     */
    float total;
    /**
     * Goal for the chosen metric, kept in the same raw units as total, so the two are compared
     * directly.
     */
    float goalValue;
    String unit;
    NabuMarkerView mv;
    /**
     * One bar colour per fitnessList slot, filled by readFitnessHistory from the intensity bands.
     */
    List<Integer> colors;
    int intenseColor;
    int moderateColor;
    int lightColor;

    /**
     * Stops live streaming for the current device while hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
    }

    /**
     * Ignores live events unless the current device is in the connected list.
     */
    public void onEventMainThread(LiveFitnessDataReceivedEvent event) {
        if(!appSingleton.getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDevice(this).mAddress))
        {
            return;
        }
        // The live snapshot is cached only for the current device. The screen only updates when
        // today is shown.
        if (TextUtils.equals(event.getAddress(), AppSingleton.getInstance().getCurrentDevice(this).mAddress)) {
            appSingleton.setCurrentDeviceLiveFitnessData(this, event.getNabuFitnessDetailsData());
            NabuFitnessDetails data = event.getNabuFitnessDetailsData();
            if (startDay == TimeUtils.getStartOfToday(this)) {
                updateLiveData(data);
            }

        }
    }

    /**
     * Shows a live figure only when it is at least the stored total, so a lagging snapshot never
     * lowers the headline. For example, with total 5000 steps, a live value of 5200 replaces the
     * text and a value of 4800 leaves it as it is.
     */
    private void updateLiveData(NabuFitnessDetails data) {
        if (data == null)
            return;

        // A snapshot last stamped before midnight belongs to an earlier day and is ignored.
        if(AppSingleton.getInstance().getLastLiveTimeStamp() < TimeUtils.getStartOfToday(this)) return;

        float value = 0;

        switch (FITNESS_VALUE) {
            case STEPS:
                value = data.steps;
                if (value >= total) tvValue.setText(Utilities.formatFitness(value));
                break;
            case DISTANCE:
                float distanceWalked = data.distanceWalked;
                // Both sides are converted with the same factor, so the comparison matches the raw
                // one. For example, a metric display with distanceWalked 3000 and total 2500
                // compares 3.0 with 2.5 and shows 3.
                float distanceToCompare = 0f;
                if (AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                    value = distanceWalked * 0.000621371f;
                    distanceToCompare = ((float) total) * 0.000621371f;
                }
                else{
                    value = distanceWalked/1000;
                    distanceToCompare = ((float) total)/1000;
                }
                if (value >= distanceToCompare) tvValue.setText(Utilities.formatFitness(value));
                break;
            case CALORIES:
                value = data.calories;
                if (value >= total) tvValue.setText(Utilities.formatFitness(value));
                break;
            case ACTIVE_MINUTES:
                value = data.activeMinutes;
                if (value >= total) tvValue.setText(Utilities.formatFitness(value));
                break;
        }
        // The star is tested on unconverted distance because goalValue is in raw units. Unlike
        // inflate, this check can also hide the star.
        if ((FITNESS_VALUE == DISTANCE ? data.distanceWalked : value) >= goalValue) imgStar.setVisibility(View.VISIBLE);
        else imgStar.setVisibility(View.GONE);

        tvUnit.setText(unit);
        // When the live figure was shown, inflate leaves tvValue to it instead of the stored total.
        hasLiveData = (FITNESS_VALUE == DISTANCE ? data.distanceWalked : value) >= total;
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
    }

    /**
     * The order matters here: setContentView comes before ButterKnife.bind so the bound views
     * exist, and unit and goalValue are set before readFitnessHistory, because loadFitnessHistory
     * may call updateLiveData, which reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        colors = new ArrayList<>();
        intenseColor = getResources().getColor(R.color.intense);
        moderateColor = getResources().getColor(R.color.moderate);
        lightColor = getResources().getColor(R.color.light);

        setContentView(R.layout.a_fitness_day);
        ButterKnife.bind(this);
        // endTime is derived from startDay, so startDay must be read first.
        startDay = getIntent().getLongExtra(START_DAY, 0);
        endTime = TimeUtils.getEndOfDay(this,startDay);
        tvDate.setText(TimeUtils.formatDateForDaily2(this,startDay));
        // Falls back to STEPS when the FITNESS key is missing from the extras.
        FITNESS_VALUE = getIntent().getExtras().getInt(FITNESS, STEPS);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText(getString(R.string.no_measurement));
        mChart.setSelected(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getLegend().setEnabled(false);  // Hide the legend
        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));

        // The goal is read once per screen creation; a change made elsewhere is not picked up
        // until the activity is recreated.
        goal = AppSingleton.getInstance().getUserGoals(this);

        switch (FITNESS_VALUE) {
            case STEPS:
                unit = getString(R.string.steps);
                getSupportActionBar().setTitle(R.string.steps);
                goalValue = goal.steps;
                break;
            case DISTANCE:
                if (AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                    unit = getString(R.string.miles);

                } else {
                    unit = getString(R.string.km);

                }
                goalValue = goal.distance;
                getSupportActionBar().setTitle(R.string.distance);
                break;
            case CALORIES:
                unit = getString(R.string.calories);
                getSupportActionBar().setTitle(R.string.calories);
                goalValue = goal.calories;
                break;
            case ACTIVE_MINUTES:
                unit = getString(R.string.min);
                getSupportActionBar().setTitle(R.string.active_minutes);
                goalValue = goal.activeMinutes;
                break;
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setTextSize(10);
        // Skipping 94 labels draws every 95th label, so with 96 slots only index 0 and index 95
        // get x labels.
        xAxis.setLabelsToSkip(94);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(14f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(getResources().getColor(R.color.black));
        mChart.getAxisRight().setEnabled(false);
        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setTextColor(getResources().getColor(R.color.black));
        yAxis.setTextSize(9);
        // Forces exactly six evenly spaced y labels, from the axis minimum to its maximum.
        yAxis.setLabelCount(6, true);
        yAxis.setDrawGridLines(true);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The distance axis formatter receives the unit flag, since the bars themselves hold raw
        // distance.
        if(FITNESS_VALUE == DISTANCE)
        {
            yAxis.setValueFormatter(new DistanceValueFormatter(AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial));
        }
        else {
            yAxis.setValueFormatter(new IntValueFormatter());
        }
        yAxis.setDrawAxisLine(false);
        yAxis.setGridColor(getResources().getColor(R.color.divider));
        yAxis.setEnabled(true);
        yAxis.setRawInterval(true);
        // With no top padding, the tallest bar reaches the top of the chart.
        yAxis.setSpaceTop(0);

        // Local data is drawn at once; downloadFitness then triggers a second read and draw when
        // its success event arrives.
        readFitnessHistory();
        inflate();
        downloadFitness();

        // Marker bubble whose background and horizontal offset depend on the bar index, so that it
        // stays on screen near the edges. The first 16 and last 16 slots (four hours at each end)
        // get a side-pointing bubble instead of a centred one.
        mv = new NabuMarkerView(this, R.layout.custom_marker_view_black) {
            int currentIndex;

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                currentIndex = e.getXIndex();
                RelativeLayout rl = (RelativeLayout) mv.findViewById(R.id.rlbase);
                // For example, index 10 picks the right-pointing background, and getXOffset
                // returns -xoffset so the bubble extends to the right of the bar.
                if (currentIndex < 16) {
                    rl.setBackgroundResource(R.drawable.marker_view_black_right);
                } else if (currentIndex >= fitnessList.size() - 16) {
                    rl.setBackgroundResource(R.drawable.marker_view_black_left);
                } else {
                    rl.setBackgroundResource(R.drawable.marker_view_black);
                }
                int index = e.getXIndex();
                TextView tvContent = (TextView) findViewById(R.id.tvContent);
                float value = e.getVal();
                View intense = mv.findViewById(R.id.tvIntense);
                View moderate = mv.findViewById(R.id.tvModerate);
                View light = mv.findViewById(R.id.tvLight);
                intense.setVisibility(View.GONE);
                moderate.setVisibility(View.GONE);
                light.setVisibility(View.GONE);

                // The bands match the colours in readFitnessHistory. Steps below 600 are light and
                // 600 to 1300 are moderate; anything above that is intense, since the value is
                // then positive. ACTIVE_MINUTES has no case, so all three labels stay hidden.
                switch (FITNESS_VALUE){
                    case STEPS:
                        if (value < 600)
                            light.setVisibility(View.VISIBLE);
                        else if (value <= 1300)
                            moderate.setVisibility(View.VISIBLE);
                        else if (value > 0)
                            intense.setVisibility(View.VISIBLE);
                        break;
                    case DISTANCE:
                        if (value < 400)
                            light.setVisibility(View.VISIBLE);
                        else if (value <= 900)
                            moderate.setVisibility(View.VISIBLE);
                        else if (value > 0)
                            intense.setVisibility(View.VISIBLE);
                        break;
                    case CALORIES:
                        if (value < 60)
                            light.setVisibility(View.VISIBLE);
                        else if (value <= 100)
                            moderate.setVisibility(View.VISIBLE);
                        else if (value > 0)
                            intense.setVisibility(View.VISIBLE);
                        break;
                }

                // Distance is converted only after the band check, because the thresholds apply to
                // raw values.
                if (FITNESS_VALUE == DISTANCE) {
                    if (AppSingleton.getInstance().getSDKUserData(ActivityFitnessDay.this).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                        value *= 0.000621371f;
                    }
                    else{
                        value /= 1000f;
                    }
                }
                tvContent.setText(Utilities.formatFitness(value) + " " + unit);
                TextView tvDate = (TextView) findViewById(R.id.tvDate);
                // Shows the slot's time range, from its timestamp to 15 minutes later.
                tvDate.setText(TimeUtils.formatClock(ActivityFitnessDay.this,fitnessList.get(index).recordTimeStamp) + " - " + TimeUtils.formatClock(ActivityFitnessDay.this,fitnessList.get(index).recordTimeStamp + 15 * 60 * 1000));
            }

            @Override
            public int getXOffset() {
                // this will center the marker-view horizontally
                int offset = -(getWidth() / 2);
                // The default offset centres the bubble; edge slots shift it so it does not run
                // off either side.
                if (currentIndex < 16) {
                    offset = -(xoffset);
                } else if (currentIndex >= fitnessList.size() - 16) {
                    offset = -getWidth() + xoffset;
                }
                return offset;
            }
        };
        mChart.setMarkerView(mv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes with RESULT_CANCELED and returns no result data.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests server data for exactly the shown day's range; the result comes back as a
     * DownloadFitnessDetailsSuccessEvent.
     */
    private void downloadFitness() {
        ServerTaskUtils.getInstance().downloadFitnessData(this,startDay,endTime);
    }

    /**
     * Re-reads the database, which the download has presumably filled, and redraws; hasLiveData
     * persists, so a live headline is kept.
     */
    public void onEventMainThread(final DownloadFitnessDetailsSuccessEvent event) {
        readFitnessHistory();
        inflate();
    }

    /**
     * Only a failure that carries a non-empty registration key prompts the user. Confirming the
     * prompt returns to the splash screen with FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
     */
    public void onEventMainThread(final TryAutoLoginFailedEvent event) {
        if(!TextUtils.isEmpty(event.getRegistrationKey()))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewsUtils.notifyUser(ActivityFitnessDay.this, R.string.try_auto_login_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ActivityFitnessDay.this,ActivitySplash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });

        }
    }

    /**
     * Reads detail rows (columns 0 to 4: timestamp, steps, distance, calories, active minutes) and
     * spreads them over 96 quarter-hour slots. loadFitnessHistory runs before the empty check, so
     * total is refreshed even when there are no detail rows; in that case fitnessList and colors
     * are left as they were.
     */
    private void readFitnessHistory() {
        Cursor cursor = DbModule.getInstance().provideFitnessDetailsTableHelper(this).getFitnessDetails(startDay, endTime);
        List<Fitness> tempList = new ArrayList<>();
        fitnessList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Fitness fitness = new Fitness();
            fitness.recordTimeStamp = cursor.getLong(0);
            fitness.steps = cursor.getInt(1);
            fitness.distance = cursor.getInt(2);
            fitness.calories = cursor.getInt(3);
            fitness.activeMins = cursor.getInt(4);
            tempList.add(fitness);
        }
        cursor.close();
        loadFitnessHistory();
        if (tempList.size() == 0) return;
        long currentTime = startDay;
        int j = 0;
        long fifteenMinutes = 15 * 60 * 1000;
        // Each pass adds exactly one entry. The next unused row fills the slot if it starts less
        // than 15 minutes after the slot start; otherwise a placeholder stamped with the slot
        // start is added. Rows are consumed strictly in cursor order. For example, rows at 00:05
        // and 00:50 fill slot 0 (00:00) and slot 3 (00:45), while slots 1 and 2 become
        // placeholders. Rows left over after 96 slots are dropped.
        for (int i = 0; i < 24 * 4; i++) {
            try {
                if (tempList.get(j).recordTimeStamp - currentTime < fifteenMinutes) {
                    fitnessList.add(tempList.get(j));
                    j++;
                    currentTime += fifteenMinutes;
                } else {
                    Fitness fitness = new Fitness();
                    fitness.recordTimeStamp = currentTime;
                    fitnessList.add(fitness);
                    currentTime += fifteenMinutes;
                }
            } catch (IndexOutOfBoundsException e) {
                Fitness fitness = new Fitness();
                fitness.recordTimeStamp = currentTime;
                fitnessList.add(fitness);
                currentTime += fifteenMinutes;
            }
        }

        // Colours are computed per slot with the same thresholds as the marker view; active
        // minutes always get the intense colour.
        colors.clear();
        int steps = 0;
        int distance = 0;
        int calories = 0;
        int minutes = 0;
        for(Fitness fitness : fitnessList)
        {
            switch (FITNESS_VALUE){
                case STEPS:
                    steps = fitness.steps;
                    if(steps < 600) colors.add(getResources().getColor(R.color.light));
                    else if(steps <= 1300) colors.add(getResources().getColor(R.color.moderate));
                    else colors.add(getResources().getColor(R.color.intense));
                    break;
                case DISTANCE:
                    distance = fitness.distance;
                    if(distance < 400) colors.add(getResources().getColor(R.color.light));
                    else if(distance <= 900) colors.add(getResources().getColor(R.color.moderate));
                    else colors.add(getResources().getColor(R.color.intense));
                    break;
                case CALORIES:
                    calories = fitness.calories;
                    if(calories < 60) colors.add(getResources().getColor(R.color.light));
                    else if(calories <= 100) colors.add(getResources().getColor(R.color.moderate));
                    else colors.add(getResources().getColor(R.color.intense));
                    break;
                case ACTIVE_MINUTES:
                    minutes = fitness.activeMins;
                    colors.add(getResources().getColor(R.color.intense));
                    break;
            }
        }
    }

    /**
     * Sums columns 1 to 4 of every history row in the day range into total for the chosen metric.
     * When the day is today, it then applies the cached live snapshot, so the headline can start
     * at the live figure.
     */
    private void loadFitnessHistory() {
        Cursor cursor = DbModule.getInstance().provideFitnessHistoryTableHelper(this).getFitnessHistory(startDay, endTime);
        int steps = 0, distance = 0, calories = 0, minutes = 0;
        while (cursor.moveToNext()) {
            steps += cursor.getInt(1);
            distance += cursor.getInt(2);
            calories += cursor.getInt(3);
            minutes += cursor.getInt(4);
        }
        cursor.close();
        switch (FITNESS_VALUE) {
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
                total = minutes;
                break;
        }
        if (startDay == TimeUtils.getStartOfToday(this)) {
            updateLiveData(AppSingleton.getInstance().getCurrentDeviceLiveFitnessData());
        }
    }

    /**
     * Opens the landscape view for the same day and metric. The day is passed under
     * Constants.EXTRA_START_TIME and the metric under the landscape class's FITNESS key.
     */
    @OnClick(R.id.btnExpand)
    public void onExpand() {
        Intent intent = new Intent(this, ActivityFitnessDay_Land.class);
        intent.putExtra(Constants.EXTRA_START_TIME, startDay);
        intent.putExtra(ActivityFitnessDay_Land.FITNESS, FITNESS_VALUE);
        startActivity(intent);
    }


    /**
     * With no slots and no live figure, only "0" and the unit are shown and the chart is left
     * alone. Otherwise each slot becomes one bar, labelled with the hour at which the slot ends.
     */
    private void inflate() {
        if(fitnessList.size() <= 0 && !hasLiveData)
        {
            tvUnit.setText(unit);
            tvValue.setText("0");
            return;
        }
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < fitnessList.size(); i++) {
            float value = fitnessList.get(i).steps;

            switch (FITNESS_VALUE) {
                case STEPS:
                    value = fitnessList.get(i).steps;
                    break;
                case DISTANCE:
                    // Both branches give the raw stored distance; unit conversion on the axis is
                    // left to the DistanceValueFormatter set in onCreate.
                    value = AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial ? fitnessList.get(i).distance : fitnessList.get(i).distance;
                    break;
                case CALORIES:
                    value = fitnessList.get(i).calories;
                    break;
                case ACTIVE_MINUTES:
                    value = fitnessList.get(i).activeMins;
            }

            yVals.add(new BarEntry(value, i));
            if (!isLandscape)
                xVals.add(TimeUtils.formatHour(this, fitnessList.get(i).recordTimeStamp + 15 * 60 * 1000));
            else {
                // In landscape, labels appear at every eighth slot (every two hours) and at slot
                // 95; the other slots get empty strings, so xVals still holds one entry per bar.
                if (i % 8 == 0 || i == 24 * 4 - 1)
                    xVals.add(TimeUtils.formatHour2(this, fitnessList.get(i).recordTimeStamp + 15 * 60 * 1000));
                else xVals.add("");
            }

            tvUnit.setText(unit);
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals, "Data Set");
        set1.setColor(getResources().getColor(R.color.primary));
        set1.setHighLightAlpha(255);
        set1.setHighLightColor(getResources().getColor(R.color.primary));
        set1.setBarShadowColor(getResources().getColor(R.color.primary_dark));
        set1.setDrawValues(false);
        // Intensity colours replace the single primary colour only when readFitnessHistory has
        // produced some.
        if(colors.size() > 0)
            set1.setColors(colors);
        set1.setBarSpacePercent(40f);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        set1.setDrawValues(false);
        BarData data = new BarData(xVals, dataSets);
        mChart.setData(data);
        mChart.setDescription("");
        mChart.setScaleEnabled(false);
        mChart.setHighlightEnabled(true);
        mChart.setDrawHighlightArrow(false);
        // Scrolls to the last slot, which matters only if the chart is scrolled or zoomed.
        mChart.moveViewToX(xVals.size() - 1);
        mChart.invalidate();
        // Here the star is only ever shown, never hidden; a live total that passes the goal shows
        // it from updateLiveData.
        if (total >= goalValue)
            imgStar.setVisibility(View.VISIBLE);


        // The stored total is written only when no live figure has been shown, so a higher live
        // value is not overwritten by a redraw.
        if (!hasLiveData) {
            if (FITNESS_VALUE == DISTANCE) {
                if (AppSingleton.getInstance().getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                    tvValue.setText(Utilities.formatFitness(total * 0.000621371f));
                }
                else
                {
                    tvValue.setText(Utilities.formatFitness(total/1000f));
                }
            } else {
                tvValue.setText(Utilities.formatFitness(total));
            }
        }
        tvUnit.setText(unit);
    }
}

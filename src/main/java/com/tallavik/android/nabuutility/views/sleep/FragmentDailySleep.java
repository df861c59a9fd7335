/*
 * Shows one day's sleep records as a strip of equal-height bars colored by sleep state. onCreate
 * reads the day start from the arguments. onActivityCreated styles the chart, reads the stored
 * SleepDetails from that start to the end of its day and passes them to updateDailySleepGraph.
 * That method rebuilds the bars along with the shared totalSleep state list, total and
 * sleepStartTime, which a custom marker reads to label a touched bar. For an older day with
 * nothing stored, a delayed server download runs, and its success event, received while resumed,
 * reloads and redraws the graph.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepDetailsSuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.custom_ui.NabuMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentDailySleep extends Fragment {
    /**
     * Bundle key under which newInstance stores the day start and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    @BindView(R.id.tvStart)
    TextView tvStart;
    @BindView(R.id.tvEnd)
    TextView tvEnd;
    @BindView(R.id.tvCurrentDate)
    TextView tvCurrentDate;
    @BindView(R.id.tvSleepDuration)
    TextView tvSleepDuration;
    @BindView(R.id.barchart)
    BarChart mChart;
    @BindView(R.id.tvNoMeasurement)
    TextView tvNoMeasurement;
    /**
     * Day start, 0 when no arguments were supplied; dividing by 1000 for event matching and by
     * 60000 for gap minutes both treat it as milliseconds.
     */
    private long startTime;
    NabuMarkerView mv;
    /**
     * Number of bars built by the last graph update, gap bars included; the marker uses it to
     * decide whether a bar sits near either chart edge.
     */
    int total = 0;
    /**
     * One entry per bar in bar order: -1 for a gap minute, otherwise the state value from the
     * record data, so its index matches the bar's x index.
     */
    List<Integer> totalSleep = new ArrayList<>();
    /**
     * Start of the first record shown; the marker reads bar index n as n minutes after it.
     */
    long sleepStartTime;
    List<SleepDetails> data;
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests the server's sleep data for the whole displayed day; posted from onActivityCreated
     * and removed in onStop.
     */
    Runnable validatorRunnable = new Runnable() {
        @Override
        public void run() {
            ServerTaskUtils.getInstance().downloadSleepData(getActivity(), startTime, TimeUtils.getEndOfDay(getActivity(), startTime));
        }
    };

    /**
     * The day start goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment, so use this factory rather than the constructor.
     */
    public static FragmentDailySleep newInstance(long startTime) {
        FragmentDailySleep fragment = new FragmentDailySleep();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, startTime);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentDailySleep() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default text, overwritten only by a graph update whose records add up to a positive
        // duration.
        tvSleepDuration.setText("0" + getString(R.string.hour_abbr) + " 0" + getString(R.string.min_abbr));
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);

        mChart.setDoubleTapToZoomEnabled(false);
        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(0);
        xl.setTextSize(10f);
        xl.setLabelsToSkip(3);
        xl.setDrawAxisLine(false);
        xl.setDrawGridLines(false);
        xl.setTextColor(getResources().getColor(R.color.white));
        xl.setTextSize(14);
        xl.setAxisLineWidth(1f);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setGridBackgroundColor(getResources().getColor(R.color.white));
        mChart.setDescriptionColor(getResources().getColor(R.color.white));
        mChart.getAxisRight().setEnabled(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setLabelCount(2, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.t_white2));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setTextSize(14);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);

        data = new ArrayList<>();
        data.clear();
        data = DbModule.getInstance().provideSleepDetailsTableHelper(getActivity()).getSleepDetails(startTime, TimeUtils.getEndOfDay(getActivity(), startTime));
        updateDailySleepGraph(data);
        tvCurrentDate.setText(TimeUtils.formatDailyForSleep(getActivity(), startTime));
        // Marker shown over a touched bar; getXOffset reuses the currentIndex and the same edge
        // thresholds that refreshContent used to pick the background.
        mv = new NabuMarkerView(getActivity(), R.layout.custom_marker_view_black) {
            int currentIndex;

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                currentIndex = e.getXIndex();
                RelativeLayout rlMarkerBase = (RelativeLayout) mv.findViewById(R.id.rlbase);
                // Bars in the first or last ninth get an inward-pointing background: with total
                // 90, total/9 is 10, so indexes 0-9 use the right-hand one, 80-89 the left-hand
                // one, the rest the centered one.
                if (currentIndex < total / 9) {
                    rlMarkerBase.setBackgroundResource(R.drawable.marker_view_black_right);

                } else if (currentIndex >= (total - total / 9)) {
                    rlMarkerBase.setBackgroundResource(R.drawable.marker_view_black_left);
                } else {
                    rlMarkerBase.setBackgroundResource(R.drawable.marker_view_black);
                }

                TextView tvContent = (TextView) findViewById(R.id.tvContent);
                tvContent.setAllCaps(true);
                TextView tvDate = (TextView) findViewById(R.id.tvDate);
                // State of the touched bar from the parallel list; -1 gap bars and any value other
                // than 0, 1 or 2 are labelled active.
                int type = totalSleep.get(currentIndex);
                if (type == 1) {
                    tvContent.setText(getString(R.string.restless));
                } else if (type == 0) {
                    tvContent.setText(getString(R.string.asleep));
                } else if (type == 2) {
                    tvContent.setText(getString(R.string.awake));
                } else {
                    tvContent.setText(getString(R.string.active_cap));
                }

                // Span of the run of equal states holding the bar, one minute per index: for
                // states [0,0,1,1,1,0] and index 3 the run covers indexes 2 to 5, so the text runs
                // from sleepStartTime plus 2 to plus 5 minutes.
                String measureAt = TimeUtils.formatClock(getActivity(), sleepStartTime + getSameValueBeginIndex(currentIndex) * 60L * 1000L) + " - " + TimeUtils.formatClock(getActivity(), sleepStartTime + getSameValueEndIndex(currentIndex) * 60L * 1000L);

                tvDate.setText(measureAt);
            }

            @Override
            public int getXOffset() {
                // Keeps the marker inside the chart: near the left edge it starts 33 px left of
                // the bar, near the right edge it ends 33 px past it, elsewhere it is centered.
                if (currentIndex < total / 9) {
                    return -33;
                } else if (currentIndex >= (total - total / 9)) {
                    return -getWidth() + 33;
                }
                return -(getWidth() / 2);
            }

            @Override
            public int getYOffset() {
                return -getHeight();
            }
        };

        mChart.setMarkerView(mv);
        mChart.setTouchEnabled(true);
        mChart.setNoDataText(getString(R.string.no_measurement));
        // Only when getDateDifference from startTime to today's start exceeds 15 and nothing is
        // stored for the day; onStop removes the request if it has not yet run.
        if (TimeUtils.getDateDifference(getActivity(), startTime, TimeUtils.getStartOfToday(getActivity())) > 15 && data.size() == 0) {
            mHandler.postDelayed(validatorRunnable, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(validatorRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are delivered only while resumed, so a download finishing while paused triggers
        // no reload.
        BleEventBus.getInstance().register(this, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleEventBus.getInstance().unregister(this);
    }

    public void onEventMainThread(DownloadSleepDetailsSuccessEvent event) {
        // Only the download for this day counts: the event's start is compared with startTime
        // divided by 1000.
        if (event.getStartTime() == (startTime / 1000)){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the 500 ms delay; the reload is
                    // skipped then.
                    if (getActivity() == null)
                        return;
                    data = DbModule.getInstance().provideSleepDetailsTableHelper(getActivity()).getSleepDetails(startTime, TimeUtils.getEndOfDay(getActivity(), startTime));
                    updateDailySleepGraph(data);
                }
            },500);
        }
    }

    /**
     * Walks backward to the first bar of the run of equal values, returning 0 when the run reaches
     * the start; for [2,0,0,0] and index 3 the result is 1.
     */
    public int getSameValueBeginIndex(int index) {
        int currentValue = totalSleep.get(index);
        for (int i = index; i >= 0; i--) {
            if (totalSleep.get(i) != currentValue) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Walks forward and returns the index just past the run, or totalSleep.size() when the run
     * reaches the last bar; for [0,1,1] and index 1 the result is 3.
     */
    public int getSameValueEndIndex(int index) {
        int currentValue = totalSleep.get(index);
        for (int i = index; i >= 0 && i < totalSleep.size(); i++) {
            if (totalSleep.get(i) != currentValue) {
                return i;
            }
        }
        return totalSleep.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startTime = getArguments().getLong(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_daily_sleep, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private void updateDailySleepGraph(List<SleepDetails> eventSleep) {
        if (getActivity() == null)
            return;
        // With no records the chart keeps whatever it showed before, or its no-data text, and the
        // duration text is left as it was.
        if (eventSleep.size() < 1) {
            tvStart.setVisibility(View.GONE);
            tvEnd.setVisibility(View.GONE);
            return;
        }

        SleepDetails lastSleep = eventSleep.get(eventSleep.size() - 1), firstSleep = eventSleep.get(0);
        // Bar 0 of the rebuilt chart corresponds to this time, and the marker's clock spans are
        // measured from it.
        sleepStartTime = firstSleep.startTime;
        tvStart.setText(TimeUtils.formatClock(getActivity(), firstSleep.startTime));
        tvEnd.setText(TimeUtils.formatClock(getActivity(), lastSleep.endTime));
        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Local sum of record durations, which shadows the list field of the same name; that field
        // is reached through this.totalSleep below.
        long totalSleep = 0;
        long lastEndTime = firstSleep.startTime;
        total = 0;
        this.totalSleep.clear();
        int colorRest = getResources().getColor(R.color.rest);
        int colorRestless = getResources().getColor(R.color.restless);
        int colorAwake = getResources().getColor(R.color.awake);
        int colorNoData = getResources().getColor(R.color.transparent);
        for (int i = 0; i < eventSleep.size(); i++) {
            SleepDetails sleep = eventSleep.get(i);
            totalSleep += sleep.endTime - sleep.startTime;
            // one transparent bar per minute of gap between records
            int noDataCount = (int) ((sleep.startTime - lastEndTime) / 60000L);
            for (int j = 0; j < noDataCount; j++) {
                // Previous end 22:00:00 and next start 22:02:30 give 150000 / 60000 = 2
                // transparent bars, dropping the leftover 30 seconds; overlapping records give
                // none. Every bar has value 1, so only color separates states.
                yVals.add(new BarEntry(1, total));
                xVals.add("");
                colors.add(colorNoData);
                total++;
                this.totalSleep.add(-1);
            }
            List<Integer> chartDatas = sleep.getData();
            for (int j = 0; j < chartDatas.size(); j++) {
                // One bar per value in the record's data, colored 1 restless, 0 rest, 2 awake; the
                // value also goes into the state list at the same index.
                int type = chartDatas.get(j);
                BarEntry barEntry = new BarEntry(1, total);
                if (type == 1) {
                    colors.add(colorRestless);
                } else if (type == 0) {
                    colors.add(colorRest);
                } else if (type == 2) {
                    colors.add(colorAwake);
                }
                yVals.add(barEntry);
                this.totalSleep.add(type);
                total++;
                xVals.add("");
            }
            lastEndTime = sleep.endTime;
        }
        BarDataSet set1;
        set1 = new BarDataSet(yVals, "Data Set");
        set1.setColor(getResources().getColor(R.color.primary));
        set1.setHighLightAlpha(255);
        set1.setDrawValues(false);
        set1.setBarSpacePercent(0);

        if (colors.size() > 0) {
            set1.setColors(colors);
        }
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        set1.setDrawValues(false);
        BarData data = new BarData(xVals, dataSets);
        mChart.setDescription("");
        mChart.setScaleEnabled(false);
        mChart.setData(data);
        mChart.setHighlightEnabled(false);
        mChart.setDrawHighlightArrow(false);
        mChart.invalidate();
        // Shown only for a positive sum; otherwise the earlier duration text stays.
        if (totalSleep > 0L) {
            tvSleepDuration.setText(TimeUtils.convertToHourFormat2(getActivity(), totalSleep));
        }
    }
}

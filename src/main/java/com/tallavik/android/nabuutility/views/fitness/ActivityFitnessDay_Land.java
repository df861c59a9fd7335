/*
 * Shows one page of daily details per day for a single fitness metric, from an earliest date up to
 * today, and opens on the day given in the launching intent. onCreate reads the metric and start
 * time from the intent, sets the page count from the earliest date and fills the pager, with the
 * last page being today. Live fitness data is switched on in onResume and off in onPause.
 * Event-bus callbacks for live data or finished downloads call notifyDataSetChanged, which reaches
 * every live page through getItemPosition so it can refresh itself.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessDetailsSuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.custom_ui.CustomViewPager;

import java.util.Calendar;

public class ActivityFitnessDay_Land extends BaseBLEActivity {
    @BindView(R.id.viewpager)
    CustomViewPager viewPager;

    /**
     * Metric codes that arrive through the FITNESS intent extra and pick the action bar title in
     * onCreate.
     */
    public final static int STEPS = 1;
    public final static int DISTANCE = 2;
    public final static int CALORIES = 3;
    public final static int ACTIVE_MINUTES = 4;
    public static String FITNESS = "FITNESS";
    ScreenSlidePagerAdapter mAdapter;
    /**
     * Placeholder page count; onCreate replaces it before the adapter is created, and both
     * page-to-date mappings depend on it.
     */
    int size = 100;
    /**
     * Start of the day to show first, read from the EXTRA_START_TIME extra.
     */
    long startTime;

    /**
     * onCreate overwrites this with the FITNESS extra, and an absent extra gives 0, which matches
     * no title case.
     */
    private int FITNESS_VALUE = STEPS;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // Tells the caller nothing was chosen before closing.
            setResult(RESULT_CANCELED);
            finish(); // close this activity and return to the previous activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disableLiveData in onPause, so live data only flows for the current device
        // while this screen is in the foreground.
        enableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
    }
    @Override
    protected void onPause() {
        super.onPause();
        disableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
    }

    public void onEventMainThread(LiveFitnessDataReceivedEvent event) {
        // Ignores the event unless the current device is in the connected list and the event came
        // from that same address.
        if(!AppSingleton.getInstance().getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDevice(this).mAddress)) return;
        if (!TextUtils.equals(event.getAddress(), AppSingleton.getInstance().getCurrentDevice(this).mAddress)) return;
        AppSingleton.getInstance().setCurrentDeviceLiveFitnessData(this, event.getNabuFitnessDetailsData());
        // With getItemPosition returning the default, pages are refreshed in place rather than
        // rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the earlier of the oldest stored history record and the point
     * TimeUtils.getPastMonthStart gives for 12 months before today, so the pager always reaches at
     * least that far back.
     */
    private long getEarliestDate() {
        long maxDay = DbModule.getInstance().provideFitnessHistoryTableHelper(this).getEarliestFitnessHistoryRecordTimestamp();
        long maxDayAgo = TimeUtils.getPastMonthStart(this,TimeUtils.getStartOfToday(this),12);
        return maxDay < maxDayAgo ? maxDay : maxDayAgo;
    }

    /**
     * Start of today moved back by the given number of days. The adapter calls it with size - 1 -
     * position, so with size 31, position 30 gives today and position 0 gives 30 days ago.
     */
    private long getEarliestDate(int days) {
        Calendar calendar = TimeUtils.getCalendar(this);
        calendar.setTimeInMillis(TimeUtils.getStartOfToday(this));
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_activity_fitness_day__land);
        ButterKnife.bind(this);
        startTime = getIntent().getLongExtra(Constants.EXTRA_START_TIME, 0);
        // Adds one so both the earliest day and today get a page; a 30-day difference gives 31
        // pages.
        size = TimeUtils.getDateDifference(this,getEarliestDate(),TimeUtils.getStartOfToday(this)) + 1;
        FITNESS_VALUE = getIntent().getIntExtra(FITNESS, 0);
        // Instantiate a PagerAdapter for the ViewPager.
        mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Days between the requested start and today, turned into a page index counted back from
        // the last page. With size 31 and a start two days ago, the pager opens on page 28.
        int date = TimeUtils.getDateDifference(this,startTime,TimeUtils.getStartOfToday(this));
        viewPager.setCurrentItem(size - 1 - date, true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // On every scroll callback the custom pager is given the id of the bar chart view.
                viewPager.setChildId(R.id.barchart);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Only codes 1 to 4 set a title; any other value leaves the action bar title unchanged.
        switch (FITNESS_VALUE) {
            case STEPS:
                getSupportActionBar().setTitle(R.string.steps);
                break;
            case DISTANCE:
                getSupportActionBar().setTitle(R.string.distance);
                break;
            case CALORIES:
                getSupportActionBar().setTitle(R.string.calories);
                break;
            case ACTIVE_MINUTES:
                getSupportActionBar().setTitle(R.string.active_minutes);
                break;
        }
    }




    /**
     * A finished download triggers the same in-place refresh as live data.
     */
    public void onEventMainThread(DownloadFitnessDetailsSuccessEvent event) {
        Log.e("on Download Success", "Success");
        mAdapter.notifyDataSetChanged();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built for the start of its own day, counted back from today by the
            // page's distance from the last page.
            return F_DailyDetails.newInstance(getEarliestDate(size - 1 - position), FITNESS_VALUE);
        }

        @Override
        public int getCount() {
            return size;
        }
        @Override
        public int getItemPosition(Object object) {
            // Assumes every page object is an F_DailyDetails. It refreshes its live data and then
            // returns the default position, so the existing fragment is kept.
            F_DailyDetails frg = (F_DailyDetails) object;
            if (frg != null) {
                frg.updateLiveData();
            }
            return super.getItemPosition(object);
        }
    }
}

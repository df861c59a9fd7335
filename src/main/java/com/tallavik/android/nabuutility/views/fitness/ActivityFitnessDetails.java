/*
 * Shows one fitness metric over four fixed ranges, one week, one month, three months and one year,
 * as swipeable tabs whose fragments all receive the metric taken from the launching intent. The
 * activity registers on the BLE event bus in onCreate and unregisters in onDestroy. While
 * registered, a failed auto-login that comes with a registration key opens a dialog, and
 * confirming it returns the user to the splash screen.
 */
package com.tallavik.android.nabuutility.views.fitness;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.SlidingTabLayout;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;

import java.util.List;

public class ActivityFitnessDetails extends BaseActivity {
    private static final int WEEKLY = 1;
    private static final int MONTHLY = 2;
    private static final int THREE_MONTH = 3;
    private static final int YEARLY = 4;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;

    ScreenSlidePagerAdapter adapter;

    /**
     * Metric codes passed through the FITNESS extra to every range fragment.
     */
    public final static int STEPS = 1;
    public final static int CALORIES = 3;
    public final static int DISTANCE = 2;
    public final static int ACTIVE_MINUTES = 4;
    public final static int SLEEP = 5;

    public static String FITNESS = "FITNESS";

    List<FitnessHistory> fitnessData = null;


    private int FITNESS_VALUE = STEPS;
    /**
     * Number of tabs; the position checks in the adapter cover exactly indices 0 to 3.
     */
    final int size = 4;
    BleEventBus mBleEventBus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBleEventBus = BleEventBus.getInstance();
        // Registration here is undone in onDestroy, so events are delivered for the whole life of
        // the activity.
        mBleEventBus.register(this, 1);
        setContentView(R.layout.a_fitness_details);
        ButterKnife.bind(this);
        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The limit is higher than the four pages, so every page stays alive once it has been
        // created.
        mViewPager.setOffscreenPageLimit(7);
        // The tab strip is told there are four tabs, matching the adapter's count.
        mSlidingTabLayout.setViewPager(mViewPager, size);
        // The intent must carry extras because getExtras() is used directly; if the FITNESS key is
        // missing, the metric defaults to STEPS.
        FITNESS_VALUE = getIntent().getExtras().getInt(FITNESS, STEPS);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                // Every tab's indicator uses the same white colour.
                return (getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class tears down, so no event reaches a destroyed activity.
        mBleEventBus.unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(TryAutoLoginFailedEvent event) {
        Logger.e("Try auto login failed. " + event.getMessage());
        // Without a registration key, the failure is only logged and no dialog appears.
        if(TextUtils.isEmpty(event.getRegistrationKey()))
            return;
        // The dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewsUtils.notifyUser(ActivityFitnessDetails.this, R.string.try_auto_login_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ActivityFitnessDetails.this, ActivitySplash.class);
                        // CLEAR_TOP brings an existing splash screen back to the top of the stack;
                        // this activity then finishes itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match the fragment order in getItem; any other position falls back to the
            // one-week title.
            if (position == 0)
                return getString(R.string.one_week);
            else if (position == 1) {
                return getString(R.string.one_month);
            } else if (position == 2) {
                return getString(R.string.three_month);
            } else if (position == 3) {
                return getString(R.string.one_year);
            }
            return getString(R.string.one_week);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3, or any other index past 2, gets the yearly fragment.
            if (position == 0)
                return F_WeeklyDetails.newInstance(FITNESS_VALUE);
            else if (position == 1) {
                return F_MonthlyDetails.newInstance(FITNESS_VALUE);
            } else if (position == 2) {
                return F_ThreeMonthDetails.newInstance(FITNESS_VALUE);
            }
            return F_YearlyDetails.newInstance(FITNESS_VALUE);
        }

        @Override
        public int getCount() {
            return size;
        }
    }
}

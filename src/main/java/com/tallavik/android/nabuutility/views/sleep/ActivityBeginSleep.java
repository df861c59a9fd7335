/*
 * Runs a live sleep timer. onCreate records the start time, and while the screen is visible a
 * main-looper Handler ticks the elapsed-minute display once per minute, aligned to whole minutes
 * from the start. The awake button stops the ticks and trims the end time to whole minutes. It
 * then shows the summary and, for at least one minute, saves the interval with AsyncMergeSleep. On
 * a successful merge with network available, the listener queues FitnessUploadService. Back is
 * ignored until the awake button has been pressed.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncMergeSleep;
import com.tallavik.android.nabu.controller.services.FitnessUploadService;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityBeginSleep extends BaseActivity {
    @BindView(R.id.rlSleep)
    View                                    rlSleep;
    @BindView(R.id.rlSummary)
    View                                    rlSummary;
    @BindView(R.id.tvSleepTime)
    TextView                                tvSleepTime;
    @BindView(R.id.tvSummaryTime)
    TextView                                tvSummaryTime;

    /**
     * Milliseconds in one minute. Used as the divisor for whole-minute counts and as the tick
     * period.
     */
    public static final int ONE_MIN = 1 * 60 * 1000;
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Set in onCreate and cleared by the awake button. It decides whether onResume restarts
     * ticking and whether back is allowed.
     */
    boolean isSleeping = false;
    AsyncMergeSleep asyncMergeSleep = null;
    Handler mHanlder;

    /**
     * Queues FitnessUploadService under job id 44 only when the merge succeeded and the network is
     * connected. Any exception from enqueueing is printed and swallowed, so a failed queue does
     * not crash the screen.
     */
    AsyncMergeSleep.MergeSleepListener mergeSleepListener = new AsyncMergeSleep.MergeSleepListener() {
        @Override
        public void onMergeSleepFinished(boolean isSuccess) {
            if (isSuccess && Utility.isNetworkConnected(ActivityBeginSleep.this)) {
                Intent intent = new Intent(ActivityBeginSleep.this, FitnessUploadService.class);
                try {
                    JobIntentService.enqueueWork(getApplicationContext(), FitnessUploadService.class, 44, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_begin_sleep);

        ButterKnife.bind(this);
        mHanlder = new Handler(Looper.getMainLooper());

        // startCalendar stays fixed for the session. endCalendar is re-read on resume, advanced by
        // each tick and finally set on wake.
        startCalendar = TimeUtils.getCalendar(this);
        endCalendar = TimeUtils.getCalendar(this);

        tvSleepTime.setText("0 " + getString(R.string.min));
        isSleeping = true;
    }

    @OnClick(R.id.btnAwake)
    public void onAwakeBtnClicked() {
        endCalendar = TimeUtils.getCalendar(this);

        if (startCalendar == null || endCalendar == null) {
            Toast.makeText(this, getString(R.string.sleep_could_not_be_logged), Toast.LENGTH_SHORT).show();
            isSleeping = false;
            return;
        }

        // The millisecond difference is cast to int and then integer-divided, so partial minutes
        // are dropped. For example, 150,000 ms gives 2.
        int sleepTotalMin = (int) (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / ONE_MIN;
        // Snaps the end to start plus whole minutes, so the saved range holds no partial minute.
        // For example, a start at 22:00:10 and a wake at 22:02:40 give an end of 22:02:10.
        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + sleepTotalMin * ONE_MIN);

        isSleeping = false;
        // Stops the ticks so the summary keeps the final value.
        mHanlder.removeCallbacks(mRunnable);
        rlSummary.setVisibility(View.VISIBLE);
        updateSleepMin();

        // Under one minute, nothing is saved and only a toast is shown.
        if (sleepTotalMin >= 1) {
            asyncMergeSleep = new AsyncMergeSleep(new WeakReference<Context>(this),
                    startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(),
                    1, mergeSleepListener);
            asyncMergeSleep.execute();
        } else {
            Toast.makeText(this, getString(R.string.only_sleep_time_exceeding_minute_will_be_recorded), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btnViewSummary)
    public void onViewSummaryClicked() {
        // Returns RESULT_OK so the caller can refresh.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        if (isSleeping) {
            endCalendar = TimeUtils.getCalendar(this);

            // Milliseconds already spent in the current minute since the start. For example,
            // 90,000 ms elapsed leaves 30,000, so the first tick fires after 30,000 ms and lands
            // on a whole-minute boundary.
            int minutSec = (int)((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) % ONE_MIN);

            mHanlder.postDelayed(mRunnable, ONE_MIN - minutSec);
            updateSleepMin();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ticks stop while the screen is hidden. onResume re-reads the clock and reschedules, so
        // no minutes are lost.
        if (mRunnable != null)
            mHanlder.removeCallbacks(mRunnable);

        super.onPause();
    }

    /**
     * Adds exactly one minute instead of reading the clock, then reschedules itself. Accuracy
     * relies on the onResume alignment.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            endCalendar.add(Calendar.MINUTE, 1);
            updateSleepMin();

            mHanlder.postDelayed(mRunnable, ONE_MIN);
        }
    };

    public void updateSleepMin() {
        // Skips the update while any calendar or the bound text view is null.
        if (startCalendar == null || endCalendar == null || tvSleepTime == null)
            return;

        int sleepTotalMin = (int) (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / ONE_MIN;
        tvSleepTime.setText(sleepTotalMin + " " + getString(R.string.min));
        tvSummaryTime.setText(sleepTotalMin + " " + getString(R.string.min));
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the timer runs. After waking, it returns RESULT_OK.
        if (isSleeping) {
            return;
        }

        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

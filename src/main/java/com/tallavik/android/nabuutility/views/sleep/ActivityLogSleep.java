/*
 * Form for entering or editing one sleep interval. By default the start is 23:00 on the previous
 * day and the end is now, capped at 10:00. Intent extras can supply the times, and supplying both
 * switches to edit mode. Time pickers change the hour and minute, and the start picker moves the
 * start's date to keep it before the end. Saving runs AsyncMergeSleep, passing the old times in
 * edit mode. Its listener dismisses the progress dialog, queues the upload service when online,
 * and finishes with RESULT_OK.
 */
package com.tallavik.android.nabuutility.views.sleep;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.JobIntentService;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncMergeSleep;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.FitnessUploadService;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityLogSleep extends BaseActivity {
    @BindView(R.id.tvStartTitle)
    TextView                            tvStartTitle;
    @BindView(R.id.tvStartTime)
    TextView                            tvStartTime;
    @BindView(R.id.tvEndTitle)
    TextView                            tvEndTitle;
    @BindView(R.id.tvEndTime)
    TextView                            tvEndTime;

    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Stay 0 unless the intent supplies them. They are passed to AsyncMergeSleep only in edit
     * mode.
     */
    long oldStartTime = 0;
    long oldEndTime = 0;
    boolean isEdit = false;
    boolean is24Hour = false;

    SimpleDateFormat timeFormater;
    DateFormat dateFormat;
    AsyncMergeSleep asyncMergeSleep = null;
    private MisoService misoService;

    ProgressDialog progressDialog;

    /**
     * Ignores isSuccess. The dialog is always dismissed and the screen always finishes with
     * RESULT_OK, and the upload is queued whenever the network is connected.
     */
    AsyncMergeSleep.MergeSleepListener mergeSleepListener = new AsyncMergeSleep.MergeSleepListener() {
        @Override
        public void onMergeSleepFinished(boolean isSuccess) {
            progressDialog.dismiss();
            if (Utility.isNetworkConnected(ActivityLogSleep.this)) {
                Intent intent = new Intent(ActivityLogSleep.this, FitnessUploadService.class);
                try {
                    JobIntentService.enqueueWork(getApplicationContext(), FitnessUploadService.class, 44, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_log_sleep);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ButterKnife.bind(this);

        dateFormat = Utilities.getDateFormat();
        is24Hour = android.text.format.DateFormat.is24HourFormat(this);
        // Follows the system 12/24-hour setting, for both display and the pickers.
        if (is24Hour) {
            timeFormater = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormater = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        UserDataV7 userData = AppSingleton.getInstance().getSDKUserData(this);
        // The user's time zone is applied only to the display formatter, not to the calendars the
        // pickers edit.
        if (userData != null && userData.GetTimezone() != null) {
            try {
                TimeZone timeZone = TimeZone.getTimeZone(userData.GetTimezone());
                timeFormater.setTimeZone(timeZone);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        startCalendar = TimeUtils.getCalendar(this);
        // Default start is 23:00:00.000 on the day before today.
        startCalendar.set(Calendar.HOUR_OF_DAY, 23);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.add(Calendar.DAY_OF_MONTH, -1);

        endCalendar = TimeUtils.getCalendar(this);
        // Default end is now, except from 11:00 onward, when it becomes 10:00 today. For example,
        // 14:35 becomes 10:00, while 08:20 and 10:45 stay as they are.
        if (endCalendar.get(Calendar.HOUR_OF_DAY) > 10) {
            endCalendar.set(Calendar.HOUR_OF_DAY, 10);
            endCalendar.set(Calendar.MINUTE, 0);
        }
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // Times passed in by the caller; edit mode when both start and end are given
        if (getIntent() != null && getIntent().hasExtra(Constants.EXTRA_START_TIME)) {
            // The fallback value is never used, because hasExtra was checked first.
            oldStartTime = getIntent().getLongExtra(Constants.EXTRA_START_TIME, startCalendar.getTimeInMillis());
            startCalendar.setTimeInMillis(oldStartTime);
            if (getIntent().hasExtra(Constants.EXTRA_END_TIME)) {
                oldEndTime = getIntent().getLongExtra(Constants.EXTRA_END_TIME, endCalendar.getTimeInMillis());
                endCalendar.setTimeInMillis(oldEndTime);
                // Seconds are zeroed so the minute-level picker comparisons and the equality check
                // line up.
                endCalendar.set(Calendar.SECOND, 0);
                endCalendar.set(Calendar.MILLISECOND, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);

                setTitle(getString(R.string.edit_sleep));

                isEdit = true;
            } else {
                // With only a start extra, only its date is used. For example, a start on the 5th
                // gives a start of 23:00 on the 4th and an end of 10:00 on the 5th.
                startCalendar.set(Calendar.HOUR_OF_DAY, 23);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MILLISECOND, 0);
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                endCalendar.set(Calendar.HOUR_OF_DAY, 10);
                startCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        updateUI();
    }

    /**
     * Refreshes all four labels. It is called after every change to either calendar.
     */
    private void updateUI() {
        tvStartTitle.setText(getStartTimeTitle());
        tvStartTime.setText(timeFormater.format(startCalendar.getTime()));
        tvEndTitle.setText(getEndTimeTitle());
        tvEndTime.setText(timeFormater.format(endCalendar.getTime()));
    }

    @OnClick(R.id.rlStartTime)
    public void onStartTimeClicked() {
        int hour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int min = startCalendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.CalendarDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute change here. The lines below choose the start's date
                // relative to the end.
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minute);

                // reference time: the end time, one day back if start and end are on different days
                Calendar tempCal = TimeUtils.getCalendar(ActivityLogSleep.this);
                tempCal.setTimeInMillis(endCalendar.getTimeInMillis());
                if (startCalendar.get(Calendar.DAY_OF_MONTH) != endCalendar.get(Calendar.DAY_OF_MONTH)) {
                    tempCal.add(Calendar.DAY_OF_MONTH, -1);
                }

                // A start at or before the reference moves forward by the whole days between it
                // and the end. For example, with the end at 07:00 on the 5th, picking 01:00 gives
                // a first start of 01:00 on the 4th. The gap of 30 h makes dayDiff 1, so the start
                // becomes 01:00 on the 5th.
                if (startCalendar.getTimeInMillis() <= tempCal.getTimeInMillis()) {
                    long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
                    int dayDiff = (int) diff / (24 * 3600 * 1000);
                    startCalendar.add(Calendar.DAY_OF_MONTH, dayDiff);
                } else if (startCalendar.getTimeInMillis() > TimeUtils.getStartOfDay(ActivityLogSleep.this, endCalendar.getTimeInMillis())) {
                    // minus 1 day
                    startCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                // Keeps the interval non-empty by pushing the end one minute past an equal start.
                if (startCalendar.getTimeInMillis() == endCalendar.getTimeInMillis())
                    endCalendar.add(Calendar.MINUTE, 1);

                updateUI();
            }
        }, hour, min, is24Hour);
        dialog.setTitle(Utilities.getClockFormat().format(startCalendar.getTime()));
        dialog.show();
    }

    @OnClick(R.id.rlEndTime)
    public void onEndTimeClicked() {
        int hour = endCalendar.get(Calendar.HOUR_OF_DAY);
        int min = endCalendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, R.style.CalendarDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the end's hour and minute change, on its current date. Start and end are
                // not reordered here.
                endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endCalendar.set(Calendar.MINUTE, minute);
                updateUI();
            }
        }, hour, min, is24Hour);
        dialog.setTitle(Utilities.getClockFormat().format(endCalendar.getTime()));
        dialog.show();
    }

    @OnClick(R.id.btnSave)
    public void onSaveBtn() {
        // An indeterminate dialog shown until the merge listener runs or back is pressed.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.save_sleep), true);

        // Edit mode passes the original range so the stored entry can be replaced. A new entry
        // passes 1 instead.
        if (isEdit) {
            asyncMergeSleep = new AsyncMergeSleep(new WeakReference<Context>(this),
                    startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(),
                    oldStartTime, oldEndTime, mergeSleepListener);
        } else {
            asyncMergeSleep = new AsyncMergeSleep(new WeakReference<Context>(this),
                    startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(),
                    1, mergeSleepListener);
        }

        asyncMergeSleep.execute();
    }

    /**
     * If the end is after the start of today, the start is labelled yesterday or today. Otherwise
     * it is labelled the previous day or the same day, relative to the end's day.
     */
    private String getStartTimeTitle() {
        if (endCalendar.getTimeInMillis() > TimeUtils.getStartOfToday(this)) {
            if (startCalendar.getTimeInMillis() < TimeUtils.getStartOfToday(this)) {
                return getString(R.string.yesterday_cap);
            }
            return getString(R.string.today_cap);
        } else {
            if (startCalendar.getTimeInMillis() < TimeUtils.getStartOfDay(this, endCalendar.getTimeInMillis())) {
                return getString(R.string.previous_day_cap);
            }
            return getString(R.string.same_day_cap);
        }
    }

    /**
     * An end after the start of today shows as today. An earlier end shows its formatted date.
     */
    private String getEndTimeTitle() {
        if (endCalendar.getTimeInMillis() > TimeUtils.getStartOfToday(this)) {
            return getString(R.string.today_cap);
        } else {
            return dateFormat.format(endCalendar.getTime());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);

        // Back during a save cancels the merge task and dismisses the dialog. The result stays
        // RESULT_CANCELED.
        if (asyncMergeSleep != null && progressDialog != null && progressDialog.isShowing()) {
            asyncMergeSleep.cancel(true);
            progressDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button finishes with RESULT_CANCELED.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

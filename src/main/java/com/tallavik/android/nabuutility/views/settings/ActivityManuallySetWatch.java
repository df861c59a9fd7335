/*
 * Shows the watch's main-clock date, time and zone and its world-clock zone, lets the user edit
 * them, and writes them back to the connected device. On create it requests both clocks and shows
 * a wait dialog, which the first main-time reply closes, or a 7-second fallback does. The shared
 * calendar holds the watch time as an instant in the watch zone. Replies, pickers and the timer
 * task all change it, and the timer moves it forward every repeatDelay ms for the time label. Save
 * sends the preferences, the main clock from calendar, and the world clock from the same instant
 * seen in the world zone. The activity finishes when the device leaves the connected list or its
 * connection drops.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.device.events.MainTimeReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.TimePreferenceReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.WorldTimeReceivedEvent;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityManuallySetWatch extends BaseSettingActivity {

    @BindView(R.id.tvWatchDate)
    TextView tvWatchDate;
    @BindView(R.id.tvWatchTime)
    TextView tvWatchTime;
    @BindView(R.id.tvTimeFormatStatus)
    TextView tvTimeFormatStatus;
    @BindView(R.id.tvWatchTimeZone)
    TextView tvWatchTimeZone;
    @BindView(R.id.tvWorldTime)
    TextView tvWorldTime;
    @BindView(R.id.btnSave)
    Button btnSave;
    @BindView(R.id.pgBar)
    ProgressBar pgBar;
    /**
     * Index 0 holds the 12-hour label and index 1 the 24-hour label; setting WatchTimeFormat 1
     * maps to index 0 and 2 maps to index 1.
     */
    String[] clockFormatOption;
    DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
    DateFormat tf12 = new SimpleDateFormat("hh:mm a");
    DateFormat tf24 = new SimpleDateFormat("HH:mm");
    /**
     * Shared by the reply handlers, the pickers, save and the timer task, all on the UI thread;
     * its zone is the watch zone once the main time arrives.
     */
    Calendar calendar = Calendar.getInstance();
    private String watchTimeZone;
    private String worldTimeZone;
    /**
     * Used both as the timer period and as the number of milliseconds added to calendar on each
     * tick.
     */
    private int repeatDelay = 1000;
    private final int WorldTimeZoneRequestCode = 100;
    private final int WatchTimeZoneRequestCode = 200;
    /**
     * Absolute gap in ms between the phone clock and calendar, reset after each deliberate change;
     * the timer task compares against it to detect lag.
     */
    long timeDiff;
    Timer timer;
    TimerTask timerTask;
    /**
     * Cleared in onPause; while false the timer still advances calendar but skips drift correction
     * and the label update.
     */
    boolean isForeground = true;
    ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manually_set_watch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ButterKnife.bind(this);
        clockFormatOption = new String[]{getString(R.string._12_hours), getString(R.string._24_hours)};
        // WatchTimeFormat 1 selects the 12-hour label and any other value selects the 24-hour
        // label.
        int timeFormatIndex = mSettings.WatchTimeFormat == 1 ? 0 : 1;
        tvTimeFormatStatus.setText(clockFormatOption[timeFormatIndex]);
        // Stays disabled until enableSave finds every label filled.
        btnSave.setEnabled(false);
        progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.please_wait));
        progressBar.setCancelable(true);
        progressBar.setCanceledOnTouchOutside(false);
        // Replies come back as MainTimeReceivedEvent and WorldTimeReceivedEvent through the
        // onEventMainThread handlers below.
        readWorldClock(mCurrentDevice.mAddress);
        readMainClock(mCurrentDevice.mAddress);
        progressBar.show();
        // Fallback that closes the wait dialog after 7000 ms when no main-time reply has closed
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.dismiss();
            }
        }, 7000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Leaves the screen when the device dropped off the connected list while this activity was
        // in the background.
        if (!appSingleton.getConnectedDevice().contains(mCurrentDevice.mAddress))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, since the timer task touches views and calendar.
        if (timer != null)
            timer.cancel();
        if (progressBar != null)
            progressBar.dismiss();
    }

    @OnClick(R.id.rlSetWatchTime)
    public void onWatchTimeClick() {
        showTimePicker();
    }

    @OnClick(R.id.rlSetWatchDate)
    public void onWatchDateClick() {
        showDatePicker();
    }

    @OnClick(R.id.rlTimeFormat)
    public void onTimeFormatClick() {
        showTimeFormat();
    }

    @OnClick(R.id.rlSetWorldTime)
    public void onWorldTimeClick() {
        Intent intent = new Intent(this, ActivityTimeZonePicker.class);
        intent.putExtra("GMT", worldTimeZone);
        intent.putExtra("TITLE", getString(R.string.world_time_send_time_zone));
        startActivityForResult(intent, WorldTimeZoneRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on confirmed picks and only while the device is still connected.
        if (resultCode == RESULT_OK)
            if (appSingleton.getConnectedDevice().contains(mCurrentDevice.mAddress)) {
                if (requestCode == WorldTimeZoneRequestCode) {
                    worldTimeZone = data.getStringExtra("GMT");
                    tvWorldTime.setText(worldTimeZone);
                } else if (requestCode == WatchTimeZoneRequestCode) {
                    watchTimeZone = data.getStringExtra("GMT");
                    tvWatchTimeZone.setText(watchTimeZone);
                    // Removing the space turns a label such as "GMT +05:30" into "GMT+05:30", a
                    // custom ID that TimeZone.getTimeZone accepts.
                    TimeZone timeZone = TimeZone.getTimeZone(watchTimeZone.replace(" ", ""));
                    // The wall-clock fields are read before the zone change and then put back, so
                    // the shown time stays the same while the instant moves. For example, 10:00 in
                    // GMT+01:00 stays 10:00 in GMT+03:00, which is two hours earlier.
                    try {
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int sec = calendar.get(Calendar.SECOND);
                        int date = calendar.get(Calendar.DATE);
                        int month = calendar.get(Calendar.MONTH);
                        int year = calendar.get(Calendar.YEAR);
                        calendar.setTimeZone(timeZone);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, min);
                        calendar.set(Calendar.SECOND, sec);
                        calendar.set(Calendar.DATE, date);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.YEAR, year);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Makes the shifted instant the new reference, so the timer task does not
                    // treat the jump as drift.
                    timeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
                }
                enableSave();
            }
    }

    @OnClick(R.id.rlSetWatchTimeZone)
    public void onWatchTimeZoneClick() {
        Intent intent = new Intent(this, ActivityTimeZonePicker.class);
        intent.putExtra("GMT", watchTimeZone);
        intent.putExtra("TITLE", getString(R.string.watch_time_zone));
        startActivityForResult(intent, WatchTimeZoneRequestCode);
    }

    public void onEventMainThread(MainTimeReceivedEvent response) {
        if (progressBar != null) {
            progressBar.dismiss();
        }
        int hour = response.getHour();
        int min = response.getMin();
        int second = response.getSecond();
        int date = response.getDate();
        int month = response.getMonth();
        int year = response.getYear();
        // Builds the same label form used by the picker: sign "+", 5 hours and 30 minutes give
        // "GMT +05:30".
        watchTimeZone = String.format("GMT %s%02d:%02d", response.getTZSign(), response.getTZHours(), response.getTZMins());
        tvWatchTimeZone.setText(watchTimeZone);

        TimeZone timeZone = TimeZone.getTimeZone(watchTimeZone.replace(" ", ""));
        // The zone is set before the fields, so the watch's hour, minute and date are read as wall
        // time in the watch zone.
        calendar.setTimeZone(timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.DATE, date);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        timeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());

        // A separate calendar in the default zone, used only to format the date label.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(year, month, date);
        tvWatchDate.setText(df.format(calendar1.getTime()));
        // Schedules the first tick after 60 - second milliseconds (15 ms when second is 45), then
        // one every repeatDelay ms.
        reScheduleTimer(60 - second);
    }

    public void onEventMainThread(WorldTimeReceivedEvent response) {
        // Only the zone is kept from the world-clock reply; setWorldTime later derives the world
        // time from calendar.
        worldTimeZone = String.format("GMT %s%02d:%02d", response.getTZSign(), response.getTZHours(), response.getTZMins());
        Logger.e("String offset " + worldTimeZone);
        tvWorldTime.setText(worldTimeZone);
    }

    public void onEventMainThread(TimePreferenceReceivedEvent response) {
        mSettings.WatchChime = response.getChime() ? 1 : 0;
        // Watch format 0 becomes setting 1 (12-hour) and any other value becomes 2; onSaveClicked
        // applies the reverse mapping.
        mSettings.WatchTimeFormat = response.getTimeFormat() == 0 ? 1 : 2;
        saveSettings();
        int timeFormatIndex = mSettings.WatchTimeFormat == 1 ? 0 : 1;
        tvTimeFormatStatus.setText(clockFormatOption[timeFormatIndex]);
    }

    private void showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(this, R.style.CalendarDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year1,
                                  int month1, int dayOfMonth) {
                // Changes only the date and keeps the time of day and the zone.
                calendar.set(year1, month1, dayOfMonth);
                // Formats in the watch zone so the label shows the date just picked.
                df.setTimeZone(calendar.getTimeZone());
                tvWatchDate.setText(df.format(calendar.getTime()));
                // Resets the drift reference, or the next tick would read the date jump as lag and
                // add it again.
                timeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
                enableSave();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    private void showTimeFormat() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Preselects the row that matches the current setting, using the same 1 to index 0 mapping
        // as onCreate.
        int checkedItem = mSettings.WatchTimeFormat == 1 ? 0 : 1;
        alertDialog.setSingleChoiceItems(clockFormatOption,
                checkedItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvTimeFormatStatus.setText(clockFormatOption[which]);
                        // Changes the setting in memory only; it is stored and sent when Save is
                        // pressed.
                        mSettings.WatchTimeFormat = which == 0 ? 1 : 2;
                        dialog.dismiss();
                        enableSave();
                    }
                });
        alertDialog.show();
    }

    @OnClick(R.id.btnSave)
    public void onSaveClicked() {
        // Reduces the year to two digits by parsing it as "yyyy" and formatting it as "yy"; a year
        // ending in 07 gives the int 7.
        SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy", Locale.UK);
        try {
            Date theDate = shortFormat.parse(String.valueOf(calendar.get(Calendar.YEAR)));
            shortFormat = new SimpleDateFormat("yy", Locale.UK);
            int year = Integer.valueOf(shortFormat.format(theDate));
            // Calendar months run 0 to 11, so 1 is added to send 1 to 12.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this sends 0 to 6.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // Stores the time format the user may have changed in the dialog.
            saveSettings();

            // The watch preference uses 0 for 12-hour and 1 for 24-hour mode
            int timeFormat = mSettings.WatchTimeFormat == 1 ? 0 : 1;
            // Sends the automatic-sync flag, the phone's date format, the chosen clock format and
            // the chime flag together.
            writeWatchSettingPreference(mCurrentDevice.mAddress, mSettings.AutomaticTimeSync == 1, Utility.getDateFormat(this), timeFormat, mSettings.WatchChime == 1);
            // The main clock gets calendar's wall-clock fields with the watch zone.
            writeMainClockTime(mCurrentDevice.mAddress, year, month, day, hour, min, second, dayOfWeek, calendar.getTimeZone());
            setWorldTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        btnSave.setEnabled(false);
        Toast.makeText(this, R.string.saved_to_watch, Toast.LENGTH_LONG).show();
    }

    private void setWorldTime() {
        // Copies the instant, not the fields, so changing the zone afterwards recomputes the wall
        // time: 10:00 at GMT+01:00 reads 12:00 in GMT+03:00.
        Calendar clone = Calendar.getInstance();
        clone.setTimeInMillis(calendar.getTimeInMillis());
        // worldTimeZone must already hold a label, either from the world-clock reply or the
        // picker. Save becomes enabled only when the world label is filled.
        clone.setTimeZone(TimeZone.getTimeZone(worldTimeZone.replace(" ", "")));
        SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy", Locale.UK);
        try {
            Date theDate = shortFormat.parse(String.valueOf(clone.get(Calendar.YEAR)));
            shortFormat = new SimpleDateFormat("yy", Locale.UK);
            int year = Integer.valueOf(shortFormat.format(theDate));
            int month = clone.get(Calendar.MONTH) + 1;
            int day = clone.get(Calendar.DAY_OF_MONTH);
            int hour = clone.get(Calendar.HOUR_OF_DAY);
            int min = clone.get(Calendar.MINUTE);
            int second = clone.get(Calendar.SECOND);
            int dayOfWeek = clone.get(Calendar.DAY_OF_WEEK) - 1;

            writeWorldClockTime(mCurrentDevice.mAddress, year, month, day, hour, min, second, dayOfWeek, clone.getTimeZone());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void showTimePicker() {
        // The picker opens on the phone's current time, not on calendar.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, R.style.CalendarDialogTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedMinute);
                // Seconds are zeroed so the watch starts the chosen minute at :00.
                calendar.set(Calendar.SECOND, 0);
                timeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
                // Restarts ticking one period after the new time, with a fresh drift reference set
                // just above.
                reScheduleTimer(repeatDelay);
                enableSave();
            }
        }, hour, min, mSettings.WatchTimeFormat == 2);
        mTimePicker.show();
    }

    private void enableSave() {
        // The time label is filled only by the timer task, so Save stays disabled until the first
        // tick has run.
        if (TextUtils.isEmpty(tvWatchTimeZone.getText().toString())
                || TextUtils.isEmpty(tvWorldTime.getText().toString())
                || TextUtils.isEmpty(tvTimeFormatStatus.getText().toString())
                || TextUtils.isEmpty(tvWatchTime.getText())) {
            return;
        }
        btnSave.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Advances the displayed watch clock every tick and corrects it when it falls behind
    private class myTimerTask extends TimerTask {
        public void run() {
            // Advances calendar on the UI thread by one tick even in the background,
            // so the clock keeps pace.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Advances by one period before the foreground check, so the clock keeps
                        // pace while the screen is hidden.
                        calendar.add(Calendar.MILLISECOND, repeatDelay);
                        if (!isForeground)
                            return;
                        long newTimeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
                        // Fires when the gap has grown by more than 1000 ms, for example after
                        // late ticks. With timeDiff 5000 and newTimeDiff 7500, calendar moves
                        // forward 2500 ms and the gap becomes the new reference.
                        if (timeDiff - newTimeDiff < -1000) {
                            calendar.add(Calendar.MILLISECOND, (int) Math.abs(newTimeDiff - timeDiff));
                            timeDiff = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
                        }
                        // Formatting in the watch zone makes the label show the watch's wall time
                        // rather than the phone's.
                        if (!TextUtils.isEmpty(watchTimeZone)) {
                            TimeZone tz = TimeZone.getTimeZone(watchTimeZone.replace(" ", ""));
                            tf12.setTimeZone(tz);
                            tf24.setTimeZone(tz);
                        }
                        if (isForeground) {
                            if (mSettings.WatchTimeFormat == 1) {
                                tvWatchTime.setText(tf12.format(calendar.getTime()));
                            } else tvWatchTime.setText(tf24.format(calendar.getTime()));
                        }
                    }
                });
        }
    }

    public void reScheduleTimer(int delay) {
        // Cancels the previous timer so only one task ticks calendar; a cancelled Timer cannot be
        // reused, so a new one is built.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new myTimerTask();
        timer.schedule(timerTask, delay, repeatDelay);
    }

    public void onEventMainThread(GattConnectionStateChangedEvent response) {
        // Leaves the screen on a disconnect state, whichever device the event came from.
        if (response.getNewState() == BluetoothGatt.STATE_DISCONNECTED) {
            finish();
        }
    }
}

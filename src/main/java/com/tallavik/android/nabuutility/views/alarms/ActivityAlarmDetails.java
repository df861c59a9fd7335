/*
 * Shows one alarm of the current device for creating or editing it. onCreate takes the alarm from
 * the shared settings list at the index given in the intent, or makes a new alarm whose index is
 * the end of that list. updateUI then copies its on/off state, time and repeat days into the bound
 * views. Ordinary alarms use a repeat switch with seven day toggles, while watch alarms offer a
 * choice between every day and one day a week, held in isWeekly and lastWeeklySelected. Save
 * writes the view state back, persists the settings and finishes; delete removes the alarm and
 * renumbers the rest instead.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Setter;
import butterknife.ViewCollections;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.Alarm;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class ActivityAlarmDetails extends BaseSettingActivity {

    /**
     * Setters for ViewCollections.set, which apply one value to every view in a list; the index
     * argument is not used.
     */
    static final Setter<View, Boolean> SET_ENABLE = new Setter<View, Boolean>() {
        @Override
        public void set(View view, Boolean hide, int index) {
            // The boolean goes straight to setEnabled, so true enables the view whatever the
            // parameter is called.
            view.setEnabled(hide);
        }
    };
    static final Setter<ToggleButton, Boolean> SET_CHECKED = new Setter<ToggleButton, Boolean>() {
        @Override
        public void set(ToggleButton tv, Boolean value, int index) {
            tv.setChecked(value);
        }
    };
    static final Setter<ToggleButton, Integer> SET_BACKGROUND = new Setter<ToggleButton, Integer>() {
        @Override
        public void set(ToggleButton tv, Integer resId, int index) {
            tv.setBackgroundResource(resId);
        }
    };

    @BindView(R.id.swAlarm)
    SwitchCompat swAlarm;
    @BindView(R.id.tvClock)
    TextView tvClock;

    @BindView(R.id.swRepeats)
    SwitchCompat swRepeats;
    @BindView(R.id.tvLegend)
    TextView tvLegend;
    @BindView(R.id.rdRepeatEveryWeek)
    RadioButton rdRepeatWeekly;
    @BindView(R.id.rdRepeatEveryday)
    RadioButton rdRepeatEveryday;
    /**
     * Seven day toggles ordered Sunday to Saturday; position i matches Repeat[i] both when loading
     * and when saving.
     */
    @BindViews({
            R.id.tbSun,
            R.id.tbMon,
            R.id.tbTue,
            R.id.tbWed,
            R.id.tbThu,
            R.id.tbFri,
            R.id.tbSat
    }) List<ToggleButton> repeatViews;

    /**
     * Day toggles for watch alarms, in the same Sunday-first order; the handlers keep exactly one
     * of them checked and store its position in lastWeeklySelected.
     */
    @BindViews({
            R.id.tbSun2,
            R.id.tbMon2,
            R.id.tbTue2,
            R.id.tbWed2,
            R.id.tbThu2,
            R.id.tbFri2,
            R.id.tbSat2
    }) List<ToggleButton> repeatWeekly;

    @BindView(R.id.llSilentAlarm)
    LinearLayout llSilentAlarm;
    @BindView(R.id.llWatchAlarm)
    LinearLayout llWatchAlarm;

    /**
     * -1 means the intent gave no index; onCreate then replaces it with the list size for a new
     * alarm.
     */
    private int alarmIndex = -1;
    boolean isEdit = false;
    /**
     * Cleared while the code changes views itself, so the listeners that check it skip events that
     * come from those changes.
     */
    boolean isUserAction = true;
    boolean is24Hour = false;
    boolean isWatchAlarm = false;
    boolean isWeekly = false;
    /**
     * Day position 0 to 6, Sunday first, used when a watch alarm repeats weekly.
     */
    int lastWeeklySelected = 0;

    Alarm mAlarm;
    Calendar mCalendar;
    SimpleDateFormat timeFormater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_alarm_details);
        ButterKnife.bind(this);

        mCalendar = Calendar.getInstance();
        if (getIntent()!=null && getIntent().hasExtra("EXTRA_ALARM_INDEX")){
            alarmIndex = getIntent().getIntExtra("EXTRA_ALARM_INDEX", -1);
        }
        if (alarmIndex < 0) {
            isEdit = false;
            if (mSettings!=null) {
                // The new alarm takes the next free position; with two stored alarms its index is
                // 2. Without settings the index stays -1.
                alarmIndex = mSettings.Alarms.List.size();
            }
            mAlarm = new Alarm();
            mAlarm.Index = alarmIndex;
        } else {
            // A non-negative index is used as a position in the settings list. With no settings or
            // an empty list, a blank alarm is used and isEdit stays false.
            if (mSettings != null && mSettings.Alarms.List!=null && mSettings.Alarms.List.size()>0) {
                isEdit = true;
                mAlarm = mSettings.Alarms.List.get(alarmIndex);
            } else {
                Logger.e("Settings is null");
                mAlarm = new Alarm();
            }
        }

        // A new alarm keeps the current time of day as its starting value.
        if (isEdit) {
            mCalendar.set(Calendar.HOUR_OF_DAY, mAlarm.Hour);
            mCalendar.set(Calendar.MINUTE, mAlarm.Minute);
        }

        // The first three alarms of a watch model are watch alarms
        if (mCurrentDevice.mModel.equals("04")) {
            if (mAlarm.Index < 3) {
                isWatchAlarm = true;

                // Indices 0 to 2 map to the titles numbered 1 to 3. For a watch alarm the repeat
                // switch and silent section are hidden and the watch section is shown instead.
                switch (mAlarm.Index) {
                    case 0:
                        setTitle(getString(R.string.watch_alarm)+" "+getString(R.string._1));
                        break;
                    case 1:
                        setTitle(getString(R.string.watch_alarm)+" "+getString(R.string._2));
                        break;
                    case 2:
                        setTitle(getString(R.string.watch_alarm)+" "+getString(R.string._3));
                        break;
                    default:
                        setTitle(getString(R.string.watch_alarm)+" "+getString(R.string._1));
                        break;
                }

                swRepeats.setVisibility(View.GONE);
                llSilentAlarm.setVisibility(View.GONE);
                llWatchAlarm.setVisibility(View.VISIBLE);
                tvLegend.setText(R.string.watch_alarm_use_watch_beep);
            }
        }

        // Enables the day toggles only on user toggles; updateUI sets their state itself.
        swRepeats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isUserAction)
                    ViewCollections.set(repeatViews, SET_ENABLE, isChecked);
            }
        });

        // Follows the system 12/24-hour setting. The chosen pattern formats both the clock label
        // and the title of the time dialog.
        is24Hour = DateFormat.is24HourFormat(this);
        if (is24Hour) {
            timeFormater = new SimpleDateFormat("HH:mm",Locale.getDefault());
        } else {
            timeFormater = new SimpleDateFormat("hh:mm a",Locale.getDefault());
        }

        // Must run after timeFormater is set, because getTimeString depends on it.
        updateUI();
    }

    private void updateUI() {
        if (mAlarm != null) {
            isUserAction = false;
            // A Status of 1 means on; any other value shows the switch off.
            swAlarm.setChecked(mAlarm.Status == 1);
            tvClock.setText(getTimeString());

            // Only an edited alarm loads its repeat days; a new alarm keeps the layout defaults.
            if (isEdit && !isWatchAlarm) {
                boolean enable = false;
                // The repeat switch turns on if any day is set. For example, Repeat
                // {0,1,0,0,0,0,0} checks Monday and the switch.
                for (int i = 0; i < 7; i++) {
                    boolean val = mAlarm.Repeat[i] == 1;
                    repeatViews.get(i).setChecked(val);
                    if (val) {
                        enable = true;
                    }
                }
                swRepeats.setChecked(enable);
                ViewCollections.set(repeatViews, SET_ENABLE, enable);
            } else if (isEdit && isWatchAlarm) {
                // total counts the set days, and lastWeeklySelected ends on the last set day. From
                // 1 to 6 days means weekly, while 0 or 7 keeps the every-day layout. For example,
                // {0,0,0,1,0,0,0} gives a total of 1 and weekly on Wednesday.
                int total = 0;

                for (int i = 0; i < 7; i++) {
                    total += mAlarm.Repeat[i];
                    if (mAlarm.Repeat[i] == 1)
                        lastWeeklySelected = i;
                }

                if (total > 0 && total < 7)
                    isWeekly = true;

                if (isWeekly) {
                    rdRepeatEveryday.setChecked(false);
                    rdRepeatWeekly.setChecked(true);

                    ViewCollections.set(repeatWeekly, SET_BACKGROUND, R.drawable.check_weekdays);
                    ViewCollections.set(repeatWeekly, SET_CHECKED, false);
                    repeatWeekly.get(lastWeeklySelected).setChecked(true);
                }
            }
            // Reapplies the enabled state after the views are filled and before user events count
            // again.
            updateUIEnable(swAlarm.isChecked());
            isUserAction = true;
        }
    }

    private void updateUIEnable(boolean enable) {
        tvClock.setEnabled(enable);
        swRepeats.setEnabled(enable);
        // Day toggles are usable only while both the alarm and its repeat switch are on.
        ViewCollections.set(repeatViews, SET_ENABLE, enable && swRepeats.isChecked());
        ViewCollections.set(repeatWeekly, SET_ENABLE, enable);
        rdRepeatEveryday.setEnabled(enable);
        rdRepeatWeekly.setEnabled(enable);

        if (enable) {
            tvClock.setTextColor(getResources().getColor(R.color.black));
            rdRepeatEveryday.setTextColor(getResources().getColor(R.color.black));
            rdRepeatWeekly.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvClock.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            rdRepeatEveryday.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            rdRepeatWeekly.setTextColor(getResources().getColor(R.color.text_dark_gray2));
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnCheckedChanged(R.id.swAlarm)
    public void onSWAlarmCheckedChanged(boolean isChecked) {
        // Skips the change event that updateUI causes while it sets swAlarm.
        if (isUserAction) {
            isUserAction = false;
            updateUIEnable(isChecked);
            isUserAction = true;
        }
    }

    @OnClick(R.id.llClock)
    public void onClockClick() {
        // The dialog opens at the time held in mCalendar. Picking a time updates only mCalendar
        // and the label; the alarm itself changes on save.
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int min = mCalendar.get(Calendar.MINUTE);

        TimePickerDialog dialog = new TimePickerDialog(this, R.style.CalendarDialogTheme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mCalendar.set(Calendar.MINUTE, minute);
                        tvClock.setText(getTimeString());
                    }
        }, hour, min ,is24Hour);
        // The dialog title shows the current time, not the alarm time.
        dialog.setTitle(timeFormater.format(new Date()));
        dialog.show();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnCheckedChanged({R.id.rdRepeatEveryWeek, R.id.rdRepeatEveryday})
    public void onRepeatDaillyClicked(boolean checked) {
        // Both radio buttons share this handler and checked is not read. Each user change flips
        // isWeekly and sets both buttons to match. Because isUserAction is cleared, the events
        // those setChecked calls cause are ignored.
        if (isUserAction) {
            isUserAction = false;
            if (isWeekly) {
                isWeekly = false;

                rdRepeatWeekly.setChecked(false);
                rdRepeatEveryday.setChecked(true);

                // The background of the weekday toggles shows which mode is active.
                ViewCollections.set(repeatWeekly, SET_BACKGROUND, R.drawable.repeat_weekdays_selected);
            } else {
                isWeekly = true;

                rdRepeatEveryday.setChecked(false);
                rdRepeatWeekly.setChecked(true);

                ViewCollections.set(repeatWeekly, SET_BACKGROUND, R.drawable.check_weekdays);
            }
            isUserAction = true;
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnClick(R.id.rllEveryday)
    public void onRepeatDailySubClicked() {
        isUserAction = false;
        // Tapping the every-day row switches modes only out of weekly mode, and only while the
        // controls are enabled.
        if (isWeekly && rdRepeatEveryday.isEnabled()) {
            isWeekly = false;
            rdRepeatEveryday.setChecked(true);
            rdRepeatWeekly.setChecked(false);

            ViewCollections.set(repeatWeekly, SET_BACKGROUND, R.drawable.repeat_weekdays_selected);
        }
        isUserAction = true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnClick({R.id.tbSun2, R.id.tbMon2, R.id.tbTue2, R.id.tbWed2, R.id.tbThu2, R.id.tbFri2, R.id.tbSat2})
    public void onRepeatWeeklyClicked(ToggleButton view) {
        isUserAction = false;
        // Tapping a day while in every-day mode first switches to weekly mode.
        if (!isWeekly) {
            isWeekly = true;
            rdRepeatEveryday.setChecked(false);
            rdRepeatWeekly.setChecked(true);
            ViewCollections.set(repeatWeekly, SET_BACKGROUND, R.drawable.check_weekdays);
        }

        // Clears every day and then checks the tapped one, so only one weekly day stays selected.
        ViewCollections.set(repeatWeekly, SET_CHECKED, false);
        lastWeeklySelected = repeatWeekly.indexOf(view);
        view.setChecked(true);

        isUserAction = true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @OnClick(R.id.btnSave)
    public void onSaveClicked() {
        // Nothing is saved when either the alarm or the settings are missing.
        if (mAlarm != null && mSettings != null) {
            mAlarm.Index = alarmIndex;
            mAlarm.Status = swAlarm.isChecked()? 1 : 0;
            mAlarm.Hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            mAlarm.Minute = mCalendar.get(Calendar.MINUTE);
            mAlarm.IsSynced = 0;
            // For a watch alarm, weekly mode sets only lastWeeklySelected; for example, 5 gives
            // {0,0,0,0,0,1,0}, which is Friday. Every-day mode sets all seven days.
            if (isWatchAlarm) {
                if (isWeekly) {
                    mAlarm.Repeat = new int[] {0, 0, 0, 0, 0, 0, 0};
                    mAlarm.Repeat[lastWeeklySelected] = 1;
                } else {
                    mAlarm.Repeat = new int[] {1, 1, 1, 1, 1, 1, 1};
                }
            } else {
                // Writes into the existing Repeat array in place, one entry per day toggle.
                if (swRepeats.isChecked()) {
                    for (int i=0; i<repeatViews.size(); i++) {
                        mAlarm.Repeat[i] = repeatViews.get(i).isChecked() ? 1 : 0;
                    }
                } else {
                    mAlarm.Repeat = new int[] {0, 0, 0, 0, 0, 0, 0};
                }
            }

            // An edited alarm is already the object held in the list, so only a new one is
            // appended.
            if (!isEdit)
                mSettings.Alarms.List.add(mAlarm);

            // Persists the whole settings object and then sets the alarm-sync flag to true for
            // this device.
            BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, true);
            SharedPrefUtils.saveAlarmSync(this, mCurrentDevice.mDeviceId, true);

            finish();
        }
    }

    private String getTimeString() {
        return timeFormater.format(mCalendar.getTime());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Show menu only if it is edit
        if (isEdit && !isWatchAlarm)
            getMenuInflater().inflate(R.menu.menu_activity_notification_details_x, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.delete_notification:
                if (isEdit)
                    deleteAlarm(mAlarm);
                // Rebuilds the menu; deleteAlarm has already called finish.
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deleteAlarm(Alarm alarm){
        // Removes the shown alarm rather than the parameter. It then renumbers the remaining
        // alarms so each Index equals its list position, and marks each one unsynced. Deleting
        // index 1 of three, for example, turns the old index 2 into 1.
        mSettings.Alarms.List.remove(mAlarm);
        for (int i = 0; i < mSettings.Alarms.List.size(); i++){
            mSettings.Alarms.List.get(i).Index = i;
            mSettings.Alarms.List.get(i).IsSynced = 0;
        }
        BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, true);
        SharedPrefUtils.saveAlarmSync(this, mCurrentDevice.mDeviceId, true);

        finish();
    }
}

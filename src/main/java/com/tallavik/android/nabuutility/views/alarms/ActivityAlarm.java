/*
 * Shows the alarms stored in the current device's settings as a list and lets the user add, open,
 * toggle or delete them, then pushes the changes to the device through a sync step. onCreate loads
 * the alarm notification config, which holds three wheel colour slots and a vibration pattern,
 * from the database, and for model "04" requests alarms 0 to 2 from the device. onResume reloads
 * settings, seeds three default alarms for model "04" when the list is empty, and starts a sync if
 * the stored alarm-sync flag is set. Edits change mSettings.Alarms.List, save it through
 * BandSettingsFactory and call requestSync, which writes at once or first connects. The
 * onEventMainThread handlers then finish or reset the sync banner, and isAlarmSynced together with
 * each alarm's IsSynced decides which rows show the syncing label.
 */
package com.tallavik.android.nabuutility.views.alarms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.Alarm;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.device.events.AlarmReadProcessSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmWriteFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmWriteSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TaskCancelledEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.OnWheelScrollListener;
import com.tallavik.android.nabuutility.views.custom_ui.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityAlarm extends BaseSettingActivity {

    /**
     * Rows shown by the adapter; updateUI assigns mSettings.Alarms.List itself here, so toggles
     * and deletions made on these entries act directly on the settings object that is later saved.
     */
    List<Alarm> alarmList = new ArrayList<>(2);

    ListAdapter adapter;

    /**
     * Long-press menu labels, where position 0 toggles, 1 edits and 2 deletes, matching the switch
     * in showAlarmDetailsDialog; alarmOff is offered for an alarm whose Status is 1.
     */
    String[] alarmOff;
    String[] alarmOn;

    @BindView(R.id.lvAlarm)
    ListView lvList;

    @BindView(R.id.rlMain)
    RelativeLayout rlMain;
    @BindView(R.id.imgSilentAlarm)
    ImageView imgEmptyAlarm;
    @BindView(R.id.tvEmpty)
    TextView tvEmptyAlarm;
    @BindView(R.id.imgVibration)
    ImageView imgVibration;
    @BindView(R.id.btnAdd)
    Button btnAdd;

    @BindView(R.id.llAlarmBase)
    LinearLayout llAlarmBase;
    @BindView(R.id.slot_1)
    WheelView wv1;
    @BindView(R.id.slot_2)
    WheelView wv2;
    @BindView(R.id.slot_3)
    WheelView wv3;

    @BindView(R.id.imgSync)
    ImageView imgSync;
    @BindView(R.id.pgSync)
    ProgressBar pgSync;
    @BindView(R.id.llSync)
    View llSync;

    /**
     * Config keyed by the package name ".alarm": colorCode holds the three wheel positions and
     * vibration holds the three-step pattern shown by the picker and the vibration icon.
     */
    NotificationItemConfig alarmConfig;
    int[] vibrationPattern = new int[3];

    SimpleDateFormat timeFormater;

    /**
     * False while a sync is in progress, and true after a successful write or when no sync is
     * pending. The failure and cancel handlers reset the banner only while it is false, and rows
     * show the syncing label only while it is false.
     */
    boolean isAlarmSynced = false;
    boolean is24Hour = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_alarm);
        ButterKnife.bind(this);

        // The default built here is replaced by a stored config that equals it, if one exists, so
        // saved colours and vibration survive restarts.
        alarmConfig = new NotificationItemConfig(".alarm", getString(R.string.alarms));
        alarmConfig = getNotificationItemConfigFromDB(this, alarmConfig);

        // Each wheel gets the same four colour dots plus the scroll listener; the stored colorCode
        // entries are positions in that four-entry array.
        initWheel(wv1);
        initWheel(wv2);
        initWheel(wv3);

        wv1.setCurrentItem(alarmConfig.colorCode[0]);
        wv2.setCurrentItem(alarmConfig.colorCode[1]);
        wv3.setCurrentItem(alarmConfig.colorCode[2]);

        // The pattern follows the system clock setting: 14:05 shows as "14:05" when 24-hour time
        // is on, and as "02:05" with a locale AM/PM marker when it is off.
        is24Hour = DateFormat.is24HourFormat(this);
        if(is24Hour) {
            timeFormater = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        else {
            timeFormater = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        adapter = new ListAdapter();
        lvList.setAdapter(adapter);

        alarmOff = new String[]{
                getString(R.string.turn_alarm_off),
                getString(R.string.edit_alarm),
                getString(R.string.delete_alarm)
        };
        alarmOn = new String[]{
                getString(R.string.turn_alarm_on),
                getString(R.string.edit_alarm),
                getString(R.string.delete_alarm)
        };


        // For model "04", requests the three fixed slots, indexes 0 to 2, from the device; the
        // AlarmReadProcessSuccessEvent handler reloads settings from storage and redraws the list.
        if (mCurrentDevice != null) {
            if (mCurrentDevice.mModel.equals("04")){
                readAlarmByIndex(mCurrentDevice.mAddress, 0);
                readAlarmByIndex(mCurrentDevice.mAddress, 1);
                readAlarmByIndex(mCurrentDevice.mAddress, 2);
            }
        }
    }

    /**
     * Get the stored notification item config equal to the given one.
     *
     * @return the stored config, or the given config if none is stored.
     */
    private NotificationItemConfig getNotificationItemConfigFromDB(Context context, NotificationItemConfig localAlarmConfig) {
        // Linear scan over every stored config; the first one that equals the given config is
        // returned, so any later duplicates are ignored.
        List<NotificationItemConfig> notificationItemConfigs = DatabaseHelper.getInstance(context).queryAll(new NotificationItemConfig());
        for (NotificationItemConfig notificationItemConfig : notificationItemConfigs) {
            if (notificationItemConfig.equals(localAlarmConfig)) {
                return notificationItemConfig;
            }
        }
        return localAlarmConfig;
    }

    private void initWheel(WheelView wheelView) {
        int[] colorSet = new int[]{
                R.drawable.red_dot,
                R.drawable.blue_dot,
                R.drawable.green_dot,
                R.drawable.gray_dot
        };
        wheelView.setImageResource(colorSet);
        wheelView.addScrollingListener(scrolledListener);
    }

    /**
     * Saving only when a scroll finishes means a drag through several colours results in one
     * database save and one device write.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            updateWheelValue();
        }
    };

    private void updateWheelValue() {
        // Reads all three wheels, not just the one that moved, so the saved colour code always
        // matches every slot's current position.
        alarmConfig.colorCode = new int[]{wv1.getCurrentItem(), wv2.getCurrentItem(), wv3.getCurrentItem()};
        saveNotificationItemConfigsToDB(this, alarmConfig);
    }

    private void saveNotificationItemConfigsToDB(Context context, NotificationItemConfig alarmConfig) {
        // Saves locally first, then sends the config to the current device's address; the
        // vibration picker's OK button relies on this to reach the device.
        DatabaseHelper.getInstance(context).save(alarmConfig);
        writeAlarmVibrationSettings(mCurrentDevice.mAddress, alarmConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded each time the screen returns, so settings saved to storage while this screen
        // was paused are picked up before drawing.
        mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
        // Checked again here because the system 24-hour setting can change while the activity is
        // paused.
        is24Hour = DateFormat.is24HourFormat(this);
        if(is24Hour) {
            timeFormater = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        else {
            timeFormater = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        if (mCurrentDevice != null) {
            // A set flag means the device's alarms are out of date. deleteAlarm sets it and a
            // successful write clears it, so an interrupted sync is retried here; with no flag the
            // list counts as already synced.
            if (SharedPrefUtils.getAlarmSync(this, mCurrentDevice.mDeviceId)){
                requestSync();
            }
            else {
                isAlarmSynced = true;
            }
        }

        // Model "04" always lists three base alarms: when none are stored, slots 0 to 2 are
        // created switched off (Status 0) at hours 8, 9 and 10 and saved.
        if (TextUtils.equals(mCurrentDevice.mModel, "04") && mSettings.Alarms.List.size() == 0){
            // Default alarm
            Alarm alarm = new Alarm();
            alarm.Index = 0;
            alarm.Hour = 8;
            alarm.Status = 0;
            mSettings.Alarms.List.add(alarm);

            alarm = new Alarm();
            alarm.Index = 1;
            alarm.Hour = 9;
            alarm.Status = 0;
            mSettings.Alarms.List.add(alarm);

            alarm = new Alarm();
            alarm.Index = 2;
            alarm.Hour = 10;
            alarm.Status = 0;
            mSettings.Alarms.List.add(alarm);
            BandSettingsFactory.getInstance().saveSettings(this, mSettings, true);
        }

        updateUI();
        updateVibration();
    }

    @OnClick(R.id.lblSendTestNotification)
    public void sendTestNotification() {
        // Sends a test notification using the current alarm colours and vibration to the device
        // address AppSingleton reports.
        sendTestNotification(AppSingleton.getInstance().getCurrentDeviceMacAddress(this), alarmConfig);
    }

    @OnClick(R.id.imgVibration)
    public void onVibrationClick() {
        showVibrationPicker();
    }

    private void showVibrationPicker() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vibration_picker);
        final RadioGroup rgVibration = (RadioGroup) dialog.findViewById(R.id.rgVibration);
        RadioButton rbLll = (RadioButton) dialog.findViewById(R.id.rbLLL);
        RadioButton rbLsl = (RadioButton) dialog.findViewById(R.id.rbLSL);
        RadioButton rbSll = (RadioButton) dialog.findViewById(R.id.rbSLL);
        RadioButton rbSls = (RadioButton) dialog.findViewById(R.id.rbSLS);
        RadioButton rbSss = (RadioButton) dialog.findViewById(R.id.rbSSS);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOK);

        // Preselects the radio button matching the stored pattern; any pattern other than the five
        // known ones falls back to LLL.
        if (alarmConfig.vibration[0] == 0 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 0) {
            rbLll.setChecked(true);
        } else if (alarmConfig.vibration[0] == 0 && alarmConfig.vibration[1] == 2 && alarmConfig.vibration[2] == 0) {
            rbLsl.setChecked(true);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 0) {
            rbSll.setChecked(true);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 2) {
            rbSls.setChecked(true);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 2 && alarmConfig.vibration[2] == 2) {
            rbSss.setChecked(true);
        } else {
            rbLll.setChecked(true);
        }

        // Each change only previews the pattern on the device through a new config; alarmConfig
        // stays unchanged until OK. colorCode is the same array object as alarmConfig's, not a
        // copy.
        rgVibration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int[] vibration = getVibrationFromRadioButton(checkedId);

                NotificationItemConfig config = new NotificationItemConfig(alarmConfig.packageName, alarmConfig.appName);
                config.colorCode = alarmConfig.colorCode;
                config.vibration = vibration;
                config.isEnable = true;
                sendTestVibrationSettings(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityAlarm.this), config);
            }
        });

        // Cancel drops the selection; a pattern already previewed on the device is neither stored
        // nor shown on the icon.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // OK commits the checked pattern, refreshes the icon and saves, and the save also sends to
        // mCurrentDevice. For the ".alarm" config the settings are also sent to the address
        // AppSingleton reports.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] vibration = getVibrationFromRadioButton(rgVibration.getCheckedRadioButtonId());
                alarmConfig.vibration = vibration;
                updateVibration();
                saveNotificationItemConfigsToDB(ActivityAlarm.this, alarmConfig);
                dialog.dismiss();

                if (alarmConfig.packageName.equals(".alarm")) {
                    writeAlarmVibrationSettings(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityAlarm.this), alarmConfig);
                }
            }
        });
        dialog.show();
    }

    /**
     * Maps a radio id to a three-step pattern. An unknown id, including -1 from
     * getCheckedRadioButtonId when nothing is checked, yields {0, 0, 0}.
     */
    private int[] getVibrationFromRadioButton(int checkedId) {
        int[] vibration = new int[]{0, 0, 0};

        switch (checkedId) {
            case R.id.rbLLL:
                vibration = new int[]{0, 0, 0};
                break;
            case R.id.rbLSL:
                vibration = new int[]{0, 2, 0};
                break;
            case R.id.rbSLL:
                vibration = new int[]{2, 0, 0};
                break;
            case R.id.rbSLS:
                vibration = new int[]{2, 0, 2};
                break;
            case R.id.rbSSS:
                vibration = new int[]{2, 2, 2};
                break;
        }
        return vibration;
    }

    /**
     * Uses the same five patterns as the picker, each mapped to its icon; any other pattern shows
     * the LLL icon.
     */
    private void updateVibration() {
        if (alarmConfig.vibration[0] == 0 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_lll);
        } else if (alarmConfig.vibration[0] == 0 && alarmConfig.vibration[1] == 2 && alarmConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_lsl);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 0) {
            imgVibration.setImageResource(R.drawable.vibration_sll);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 0 && alarmConfig.vibration[2] == 2) {
            imgVibration.setImageResource(R.drawable.vibration_sls);
        } else if (alarmConfig.vibration[0] == 2 && alarmConfig.vibration[1] == 2 && alarmConfig.vibration[2] == 2) {
            imgVibration.setImageResource(R.drawable.vibration_sss);
        } else {
            imgVibration.setImageResource(R.drawable.vibration_lll);
        }
    }

    public void updateUI() {
        // Does nothing until both the device and its settings are loaded; onResume and the event
        // handlers call it again later.
        if (mCurrentDevice == null || mSettings == null) {
            return;
        }
        alarmList = mSettings.Alarms.List;
        adapter.notifyDataSetChanged();
        // With alarms present, model "04" hides the add button once more than three exist: three
        // alarms keep it visible and four hide it. Only model "02" shows the colour-wheel block.
        if (alarmList.size() > 0) {
            tvEmptyAlarm.setVisibility(View.GONE);
            imgEmptyAlarm.setVisibility(View.GONE);
            if (mCurrentDevice.mModel.equals("04")
                    && alarmList.size() > 3
            ) {
                btnAdd.setVisibility(View.GONE);
            } else {
                btnAdd.setVisibility(View.VISIBLE);
            }
            if (mCurrentDevice.mModel.equals("02")) {
                llAlarmBase.setVisibility(View.VISIBLE);
            } else {
                llAlarmBase.setVisibility(View.GONE);
            }
            rlMain.setBackgroundResource(R.color.white);
        } else {
            // An empty list shows the placeholder, keeps the add button visible, hides the wheel
            // block and switches to the gradient background.
            tvEmptyAlarm.setVisibility(View.VISIBLE);
            imgEmptyAlarm.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            llAlarmBase.setVisibility(View.GONE);
            rlMain.setBackgroundResource(R.drawable.white_gradient);
        }
    }

    @OnClick(R.id.btnAdd)
    public void onAddClick(){
        newAlarm();
    }

    @OnItemClick(R.id.lvAlarm)
    public void onDeviceClicked(int position) {
        // Passes the alarm's stored Index rather than the list position, so the details screen
        // finds the alarm by that index.
        Intent intent = new Intent(this, ActivityAlarmDetails.class);
        intent.putExtra("EXTRA_ALARM_INDEX", alarmList.get(position).Index);
        startActivity(intent);
    }

    @OnItemLongClick(R.id.lvAlarm)
    public boolean onLongClick(int position) {
        showAlarmDetailsDialog(alarmList.get(position));
        return true;
    }

    private void newAlarm() {
        // The limit is 8 alarms, or 11 for model "04"; for example, with 11 stored on "04" the
        // user gets the limit message instead.
        int maxAlarmPerWatch = 8;

        if (TextUtils.equals(mSettings.Model, "04")){
            maxAlarmPerWatch = 11;
        }

        if (mSettings.Alarms.List.size() < maxAlarmPerWatch) {
            // The first add for each model group opens a tutorial and sets that group's learned
            // flag before starting it, so later adds go straight to the details screen. "04" and
            // other models share ActivityAlarmTutorial1 but keep separate flags.
            if (TextUtils.equals(mSettings.Model, "02")) {
                if (SharedPrefHelper.getBooleanData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_X")) {
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmDetails.class));
                } else {
                    SharedPrefHelper.saveData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_X", true);
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmTutorialX1.class));
                }
            } else if (TextUtils.equals(mSettings.Model, "04")){
                if (SharedPrefHelper.getBooleanData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_WATCH")) {
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmDetails.class));
                } else {
                    SharedPrefHelper.saveData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_WATCH", true);
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmTutorial1.class));
                }
            }
            else {
                if (SharedPrefHelper.getBooleanData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_R")) {
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmDetails.class));
                } else {
                    SharedPrefHelper.saveData(ActivityAlarm.this, "HAS_USER_LEARNED_ALARM_NABU_R", true);
                    startActivity(new Intent(ActivityAlarm.this, ActivityAlarmTutorial1.class));
                }
            }
        } else {
            ViewsUtils.notifyUser(ActivityAlarm.this, getString(R.string.add_alarm_reach_limit_message));
        }
    }

    private void requestSync() {
        // Decides between writing now and connecting first, based on whether this address is in
        // AppSingleton's connected list.
        boolean isConnected = AppSingleton.getInstance().getConnectedDevice().contains(mCurrentDevice.mAddress);

        // Enters the in-progress state before any device call: a spinner replaces the icon and the
        // row is disabled so taps cannot start overlapping syncs.
        isAlarmSynced = false;
        llSync.setVisibility(View.VISIBLE);
        pgSync.setVisibility(View.VISIBLE);
        imgSync.setVisibility(View.GONE);
        llSync.setEnabled(false);

        if (isConnected){
            writeAlarm(mCurrentDevice.mAddress, mSettings);
        }
        else {
            if (Utility.isBluetoothEnable(this)){
                connectToDevice(mCurrentDevice.mAddress, mCurrentDevice.getServiceUuid());
            }
            else {
                // With Bluetooth off there is nothing to try, so the row goes back to its tappable
                // retry icon and the user is told why.
                pgSync.setVisibility(View.GONE);
                imgSync.setVisibility(View.VISIBLE);
                llSync.setEnabled(true);
                ViewsUtils.notifyUser(this, R.string.device_bluetooth_is_not_enabled_);
            }
        }
    }

    @OnClick(R.id.llSync)
    public void onSyncClicked() {
        requestSync();
    }

    public void onEventMainThread(AlarmWriteSuccessEvent event) {
        Logger.d("Sync alarmConfig Success.");
        // Events with index below 7 are ignored. Only an index of 7 or more for this device's
        // address completes the sync, so an event with index 3, for example, returns here.
        if (event.getIndex() < 7){
            return;
        }
        if (TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress)) {
            // Marks every listed alarm synced, hides the banner, saves settings and clears the
            // pending-sync flag, so onResume will not sync again.
            for (Alarm alarm : alarmList) {
                alarm.IsSynced = 1;
            }
            isAlarmSynced = true;
            llSync.setVisibility(View.GONE);
            BandSettingsFactory.getInstance().saveSettings(this, mCurrentDevice.mDeviceId, mSettings, false);
            SharedPrefUtils.saveAlarmSync(this, mCurrentDevice.mDeviceId, false);
            updateUI();
        }
    }

    public void onEventMainThread(AlarmWriteFailedEvent event) {
        Logger.d("Sync alarmConfig failed.");
        if (TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress)) {
            // The retry state returns only while a sync is still outstanding, so a failure
            // arriving after success leaves the banner hidden.
            if (!isAlarmSynced){
                pgSync.setVisibility(View.GONE);
                imgSync.setVisibility(View.VISIBLE);
                llSync.setEnabled(true);
            }
        }
    }

    public void onEventMainThread(TaskCancelledEvent event) {
        // A cancelled task for this device is handled like a write failure: the spinner is
        // replaced by the enabled retry icon.
        if (TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress)) {
            if (!isAlarmSynced) {
                Logger.d("On Connection failed");
                pgSync.setVisibility(View.GONE);
                imgSync.setVisibility(View.VISIBLE);
                llSync.setEnabled(true);
            }
        }
    }

    public void onEventMainThread(AlarmReadProcessSuccessEvent event) {
        // Replaces mSettings with a fresh load from storage and redraws; the event's contents are
        // not used.
        mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_a_alarm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            newAlarm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAlarmDetailsDialog(final Alarm alarm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        // Status 1 offers "turn off", any other status offers "turn on". For model "04", indexes 0
        // to 2 lose the delete entry, so a tap on them can only give 0 or 1.
        String[] listItem = alarm.Status == 1 ? alarmOff : alarmOn;
        // The first three watch alarms cannot be deleted
        if (TextUtils.equals(mCurrentDevice.mModel, "04")
                && alarm.Index < 3){
            listItem = new String[]{
                    listItem[0],
                    listItem[1]
            };
        }
        builder.setItems(listItem,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0: {
                                // Flips Status between 1 and 0, marks this alarm unsynced, saves,
                                // then starts a sync and redraws so the row shows the syncing
                                // label.
                                if (alarm.Status == 1) {
                                    alarm.Status = 0;
                                } else {
                                    alarm.Status = 1;
                                }
                                alarm.IsSynced = 0;
                                BandSettingsFactory.getInstance().saveSettings(ActivityAlarm.this, mCurrentDevice.mDeviceId, mSettings, true);
                                requestSync();
                                updateUI();
                                break;
                            }
                            case 1: {
                                Intent intent = new Intent(ActivityAlarm.this, ActivityAlarmDetails.class);
                                intent.putExtra("EXTRA_ALARM_INDEX", alarm.Index);
                                startActivity(intent);
                                break;
                            }
                            case 2: {
                                deleteAlarm(alarm);
                                break;
                            }
                            default: {
                            }
                        }
                    }
                });
        // The dialog title is the alarm time in the current 12- or 24-hour format.
        builder.setTitle(getTimeString(alarm));
        builder.show();
    }

    private void deleteAlarm(final Alarm alarm) {
        ViewsUtils.notifyUser(ActivityAlarm.this, "", getString(R.string.delete_alarm_message), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {

            @Override
            public void onPositiveButtonClicked() {
                // After confirmation, removes the alarm and renumbers the rest 0 to n-1. Deleting
                // index 1 from indexes 0,1,2,3, for example, leaves 0,1,2.
                mSettings.Alarms.List.remove(alarm);
                for (int i = 0; i < mSettings.Alarms.List.size(); i++) {
                    mSettings.Alarms.List.get(i).Index = i;
                    // Every remaining alarm is marked unsynced, since renumbering can change each
                    // slot on the device.
                    mSettings.Alarms.List.get(i).IsSynced = 0;
                }
                BandSettingsFactory.getInstance().saveSettings(ActivityAlarm.this, mCurrentDevice.mDeviceId, mSettings, true);
                // Sets the pending-sync flag before syncing, so a sync that does not finish is
                // retried by the next onResume.
                SharedPrefUtils.saveAlarmSync(ActivityAlarm.this, mCurrentDevice.mDeviceId, true);
                requestSync();
                updateUI();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Asks BandSettingsFactory to sync settings with the server before the superclass tears
        // the activity down.
        BandSettingsFactory.getInstance().syncSettingsWithServer(this);
        super.onDestroy();
    }

    /**
     * Reads alarmList directly, so its rows follow whatever list updateUI last assigned. The click
     * handlers index alarmList by position and do not use getItem or getItemId.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarmList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row's holder from its view tag; a new row is inflated and its
            // holder stored in the tag once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.cell_alarm, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            Alarm alarm = alarmList.get(position);
            if (alarm != null) {
                // On model "04", indexes 0 to 2 are labelled as watch alarms 1 to 3 with the alarm
                // icon; every other alarm is shown as a silent alarm.
                if (alarm.Index == 0 && TextUtils.equals(mCurrentDevice.mModel, "04")){
                    holder.imgType.setImageResource(R.drawable.alarmicon_alarm);
                    holder.tvName.setText(getString(R.string.watch_alarm) + " " + getString(R.string._1));
                }
                else if (alarm.Index == 1 && TextUtils.equals(mCurrentDevice.mModel, "04")){
                    holder.imgType.setImageResource(R.drawable.alarmicon_alarm);
                    holder.tvName.setText(getString(R.string.watch_alarm) + " " + getString(R.string._2));
                }
                else if (alarm.Index == 2 && TextUtils.equals(mCurrentDevice.mModel, "04")){
                    holder.imgType.setImageResource(R.drawable.alarmicon_alarm);
                    holder.tvName.setText(getString(R.string.watch_alarm) + " " + getString(R.string._3));
                }
                else {
                    holder.imgType.setImageResource(R.drawable.signal);
                    holder.tvName.setText(R.string.silent_alarm);
                }

                holder.tvTime.setText(getTimeString(alarm));

                holder.tbAlarm.setChecked(alarm.Status == 1);

                String repeatString = getRepeatStatus(alarm.Repeat);
                // With repeat text the row shows it with the repeat icon. Otherwise the row
                // compares the alarm's time today with now: at 10:30 an 8:00 alarm reads tomorrow
                // and an 11:00 alarm reads today.
                if (!TextUtils.isEmpty(repeatString)) {
                    holder.tvRepeat.setText(repeatString);
                    holder.tvRepeat.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_repeat, 0, 0, 0);
                } else {
                    holder.tvRepeat.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    Calendar calendar = Calendar.getInstance();
                    long current = calendar.getTimeInMillis();
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.Hour);
                    calendar.set(Calendar.MINUTE, alarm.Minute);
                    calendar.set(Calendar.SECOND, 0);
                    long alarmTime = calendar.getTimeInMillis();
                    if (alarmTime < current) {
                        holder.tvRepeat.setText(getString(R.string.tomorrow));
                    } else {
                        holder.tvRepeat.setText(getString(R.string.today));
                    }
                }
                // The syncing label shows only for an alarm not yet synced while a sync is still
                // in progress.
                if (alarm.IsSynced == 0 && !isAlarmSynced) {
                    holder.tvSyncing.setVisibility(View.VISIBLE);
                } else {
                    holder.tvSyncing.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private String getRepeatStatus(int[] repeatDays) {
            // repeatDays runs from Sunday at 0 to Saturday at 6, where 1 means repeat; it needs at
            // least seven entries. All seven or none give the every-day text.
            int count = 0;
            StringBuilder sb = new StringBuilder();
            if (repeatDays[0] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[1] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[2] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[3] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[4] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[5] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_SHORT));
                sb.append(", ");
                count++;
            }
            if (repeatDays[6] == 1) {
                sb.append(DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_SHORT));
                count++;
            }
            if (count == 7 || count == 0) {
                return getString(R.string.every_day);
            } else {
                // Every day except Saturday appends ", ", so the text ends in a separator unless
                // Saturday is set. trim exposes the comma, and the substring then drops both
                // characters; {0,1,0,1,0,0,0} gives "Mon, Wed" in English.
                if (sb.toString().trim().endsWith(",")) {
                    return sb.substring(0, sb.length() - 2);
                } else {
                    return sb.toString();
                }
            }
        }
    }

    /**
     * One row's views, filled from the row's root view in the constructor and kept in the view tag
     * so recycled rows skip the lookups.
     */
    static class ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.tbAlarm)
        ToggleButton tbAlarm;
        @BindView(R.id.tvRepeat)
        TextView tvRepeat;
        @BindView(R.id.imgAlarmType)
        ImageView imgType;
        @BindView(R.id.tvSyncing)
        TextView tvSyncing;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }

    private String getTimeString(Alarm alarm){
        // Uses today's date with the alarm's hour and minute, so only the time part matters. It
        // needs timeFormater, which onCreate sets and onResume refreshes.
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, alarm.Hour);
        alarmTime.set(Calendar.MINUTE, alarm.Minute);
        return timeFormater.format(alarmTime.getTime());
    }
}

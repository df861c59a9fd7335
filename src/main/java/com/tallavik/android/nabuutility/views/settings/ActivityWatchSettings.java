/*
 * Shows and edits the connected watch's time settings: automatic time sync, hourly chime and the
 * world-time city. onResume loads the current device and its settings into inherited fields and
 * fills in a default city when none is saved. If the device is connected, it asks the device for
 * its time preferences and world clock behind a progress dialog. The replies arrive as events.
 * They copy the device's values into mSettings and the switches, or replace the city when the
 * device's offset differs. Switch changes are saved and written back to the device. Overlay views
 * grey out the rows that do not apply, and an error bar appears while the device is disconnected.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.City;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TimePreferenceReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.WorldTimeReceivedEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.util.List;

public class ActivityWatchSettings extends BaseSettingActivity {
    @BindView(R.id.swWatchTime)
    SwitchCompat swWatchTime;

    @BindView(R.id.swChime)
    SwitchCompat swChime;

    @BindView(R.id.rlSetWatchManually)
    RelativeLayout rlSetWatchManually;

    @BindView(R.id.tvWorldTimeStatus)
    TextView tvWorldTimeStatus;

    @BindView(R.id.rlError)
    RelativeLayout rlError;

    @BindView(R.id.tvErrorMessage)
    TextView tvErrorMessage;

    @BindView(R.id.imgError)
    ImageView imgError;

    @BindView(R.id.pgBar)
    ProgressBar pgBar;

    @BindView(R.id.vDisableWorldTime)
    View vDisableWorldTime;

    @BindView(R.id.vDisableSetWatchManually)
    View vDisableSetWatchManually;

    @BindView(R.id.vDisable)
    View vDisable;

    /**
     * A "please wait" dialog shown while device reads are pending; it is dismissed by the
     * time-preference reply, by a delayed timeout paired with each show, or in onDestroy.
     */
    ProgressDialog progressBar;

    /**
     * The city whose name and offset tvWorldTimeStatus shows, and whose offset string is compared
     * with the offset the watch reports.
     */
    City currentCity;

    /**
     * Work posted here runs on the UI thread, so it may touch views, but it can fire after the
     * activity has closed, which is why the posted runnables check isFinishing and isDestroyed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Set false while this code itself calls setChecked, so the switch listeners do not treat
     * those changes as user edits and write them back to the watch.
     */
    boolean isUserAction = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_watch_settings);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Keeps the display awake while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Seeds the switches from the stored settings without triggering writes; a stored value of
        // 1 means on and any other value off.
        isUserAction = false;
        swWatchTime.setChecked(mSettings.AutomaticTimeSync == 1);
        swChime.setChecked(mSettings.WatchChime == 1);
        // With auto sync on, the manual-set row is covered and world time is usable; with it off,
        // the reverse. The same pairing is repeated wherever the switch state changes.
        if (swWatchTime.isChecked()) {
            vDisableSetWatchManually.setVisibility(View.VISIBLE);
            vDisableWorldTime.setVisibility(View.GONE);
        } else {
            vDisableSetWatchManually.setVisibility(View.GONE);
            vDisableWorldTime.setVisibility(View.VISIBLE);
        }
        isUserAction = true;
        progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.please_wait));
        // The back key can cancel the dialog, but a touch outside it cannot.
        progressBar.setCancelable(true);
        progressBar.setCanceledOnTouchOutside(false);

        pgBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnCheckedChanged(R.id.swWatchTime)
    public void onWatchTimeCheckChange(boolean isChecked) {
        if (isUserAction) {
            mSettings.AutomaticTimeSync = isChecked ? 1 : 0;
            saveSettings();
            if (isChecked) {
                // Turning auto sync on also calls writeNabuTime for the device, before the
                // preference write below.
                writeNabuTime(mCurrentDevice.mAddress);
                vDisableSetWatchManually.setVisibility(View.VISIBLE);
                vDisableWorldTime.setVisibility(View.GONE);
            } else {
                vDisableSetWatchManually.setVisibility(View.GONE);
                vDisableWorldTime.setVisibility(View.VISIBLE);
            }

            // With auto sync on, the phone's time format is sent. Otherwise the stored format is
            // mapped back to the watch's code: a stored 1 gives 0 and any other value gives 1, the
            // reverse of the mapping in the time-preference handler.
            writeWatchSettingPreference(mCurrentDevice.mAddress, isChecked,
                    Utility.getDateFormat(this),
                    isChecked ? Utility.getTimeFormat(this) : mSettings.WatchTimeFormat == 1 ? 0 : 1, swChime.isChecked());
        }
    }

    @OnCheckedChanged(R.id.swChime)
    public void onChimeClicked(boolean isChecked) {
        if (isUserAction) {
            mSettings.WatchChime = isChecked ? 1 : 0;
            saveSettings();
            // Sends the whole preference set again with only the chime changed, choosing date and
            // time format the same way as onWatchTimeCheckChange.
            writeWatchSettingPreference(mCurrentDevice.mAddress, swWatchTime.isChecked(),
                    Utility.getDateFormat(this),
                    swWatchTime.isChecked() ? Utility.getTimeFormat(this) : mSettings.WatchTimeFormat == 1 ? 0 : 1, isChecked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from the manual-time or world-time pages uses
        // freshly loaded device settings.
        mCurrentDevice = AppSingleton.getInstance().getCurrentDevice(this);
        if (mCurrentDevice != null) {
            mSettings = BandSettingsFactory.getInstance().loadSettings(this, mCurrentDevice.mDeviceId);
            if (mSettings == null) {
                ViewsUtils.notifyUser(this, R.string.nabu_setting_not_found, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                // Returning here skips the city, the device reads and the error bar; the dialog's
                // button then finishes the activity.
                return;
            }

            City city = mSettings.getCity();
            // A missing city, or one with an empty time-zone id, is replaced by a fixed Singapore
            // city at +08:00, which is also saved into the settings.
            if (city == null || TextUtils.isEmpty(city.timeZoneID)) {
                currentCity = new City();
                currentCity.cityName = "Singapore";
                currentCity.countryISO = "SG";
                currentCity.countryName = "Singapore";
                currentCity.timezoneOffset = "+08:00";
                currentCity.timeZoneID = "Asia/Singapore";
                if (currentCity != null) {
                    tvWorldTimeStatus.setText(String.format("%s (%s)",
                            currentCity.cityName,
                            currentCity.timezoneOffset));
                    saveCityToNabuSetting(currentCity);
                }
            } else {
                // For a saved city the label shows the offset computed by TimeUtils rather than
                // the stored timezoneOffset text.
                currentCity = city;
                if (currentCity != null) {
                    tvWorldTimeStatus.setText(String.format("%s (%s)",
                            currentCity.cityName,
                            TimeUtils.getTimeZoneOffsetString(currentCity)));
                }
            }

            // Device reads are requested only while the device is in the connected list; otherwise
            // only the error bar below is updated.
            if (appSingleton.getConnectedDevice().contains(mCurrentDevice.mAddress)) {
                if (progressBar != null) progressBar.show();
                readWatchSettingPrefrence(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
                readWorldClock(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
                // Dismisses the dialog after 8 s even if no reply has come, unless the activity is
                // already closing.
                mHandler.postDelayed(() -> {
                    if (!isFinishing() && !isDestroyed() && progressBar != null)
                        progressBar.dismiss();
                }, 8000);

            }

            updateErrorUI();
        } else {
            ViewsUtils.notifyUser(this, R.string.nabu_not_found, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy avoids the leaked-window error Android reports for a
        // dialog still showing when its activity goes away.
        if (progressBar != null) progressBar.dismiss();
        super.onDestroy();
    }

    /**
     * When connected, hides the overlay and error bar. When not, shows the error message, the
     * error icon and vDisable, and hides the spinner that onErrorClicked may have shown.
     */
    private void updateErrorUI() {
        if (appSingleton.getConnectedDevice().contains(mCurrentDevice.mAddress)) {
            vDisable.setVisibility(View.GONE);
            rlError.setVisibility(View.GONE);
        } else {
            tvErrorMessage.setText(getString(R.string.connot_connect_to_nabu));
            rlError.setVisibility(View.VISIBLE);
            vDisable.setVisibility(View.VISIBLE);
            imgError.setVisibility(View.VISIBLE);
            pgBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rlSetWatchManually)
    public void onSetWatchManually() {
        Intent intent = new Intent(this, ActivityManuallySetWatch.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlWorldTime)
    public void onWorldTime() {
        Intent intent = new Intent(this, ActivityWorldTime.class);
        startActivity(intent);
    }

    /**
     * The device's values overwrite the stored ones: watch time-format code 0 is stored as 1 and
     * any other code as 2, so code 1 becomes 2. The switches are then updated with isUserAction
     * off, so nothing is written back.
     */
    public void onEventMainThread(TimePreferenceReceivedEvent event) {
        if (progressBar != null) progressBar.dismiss();
        mSettings.AutomaticTimeSync = event.isAutoSyncEnabled() ? 1 : 0;
        mSettings.WatchChime = event.getChime() ? 1 : 0;
        mSettings.WatchTimeFormat = event.getTimeFormat() == 0 ? 1 : 2;
        saveSettings();
        isUserAction = false;
        swWatchTime.setChecked(event.isAutoSyncEnabled());
        swChime.setChecked(event.getChime());
        if (event.isAutoSyncEnabled()) {
            vDisableSetWatchManually.setVisibility(View.VISIBLE);
            vDisableWorldTime.setVisibility(View.GONE);
        } else {
            vDisableSetWatchManually.setVisibility(View.GONE);
            vDisableWorldTime.setVisibility(View.VISIBLE);
        }
        isUserAction = true;
    }

    public void onEventMainThread(WorldTimeReceivedEvent event) {
        String tzSign = event.getTZSign();
        // Rebuilds the watch's offset as sign plus two-digit hours and minutes, so "+", 5 and 30
        // give "+05:30", in the same form as the city offset it is compared with.
        String offset = String.format("%s%02d:%02d", tzSign, event.getTZHours(), event.getTZMins());
        Logger.e("String offset " + offset);
        // When the offsets differ, an unknown city with id "GMT" plus the offset, such as
        // "GMT+05:30", is built, made current and saved; matching offsets leave everything
        // unchanged.
        if (!offset.equals(TimeUtils.getTimeZoneOffsetString(currentCity))) {
            tvWorldTimeStatus.setText(String.format("%s (%s%02d:%02d)",
                    getString(R.string.unknown_city),
                    tzSign,
                    event.getTZHours(),
                    event.getTZMins()));
            City city = new City();
            city.timezoneOffset = offset;
            city.cityName = getString(R.string.unknown_city);
            city.timeZoneID = "GMT" + offset;
            city.countryName = getString(R.string.unknown_country);
            city.countryISO = "";
            setCurrentCity(city);
            saveCityToNabuSetting(city);
        }
    }

    private void saveCityToNabuSetting(City city) {
        mSettings.setCity(city);
        saveSettings();
    }

    /**
     * Makes city current and keeps the stored list as the other cities. City is removed from the
     * list, and the previous current city is added back when it differs. The table is then
     * rewritten with that list, and the settings are saved with the current city.
     */
    private void setCurrentCity(City city) {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        List cities = db.queryAll(new City());

        cities.remove(city);
        if (!city.equals(currentCity)) {
            if (currentCity != null)
                cities.add(currentCity);

            currentCity = city;
        }

        if (city.countryISO.toLowerCase().equals("do")) {

        }

        db.deleteAll(new City());
        db.saveAll(cities);

        saveCityToNabuSetting(currentCity);
    }

    @OnClick(R.id.rlError)
    public void onErrorClicked() {
        // A visible spinner means a reconnect attempt is already under way, so further taps do
        // nothing until updateErrorUI hides it.
        if (pgBar.getVisibility() == View.GONE) {
            if (Utility.isBluetoothEnable(this)) {
                imgError.setVisibility(View.GONE);
                pgBar.setVisibility(View.VISIBLE);
                // The sync service is started only when the SYNC_IN_PROGRESS flag is not set; if
                // starting it throws, the error is printed and the spinner stays shown.
                if (!SharedPrefHelper.getBooleanData(this, "SYNC_IN_PROGRESS")) {
                    try {
                        ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), SyncService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                tvErrorMessage.setText(getString(R.string.blue_tooth_is_off));
            }
        }
    }

    public void onEventMainThread(AuthenticationSuccessEvent event) {
        // Waits 10 s after authentication before refreshing the error bar and reading the device
        // again, then dismisses the dialog 5 s later; both steps are skipped once the activity is
        // closing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    updateErrorUI();
                    if (progressBar != null) progressBar.show();
                    readWatchSettingPrefrence(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityWatchSettings.this));
                    readWorldClock(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityWatchSettings.this));
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed() && !isFinishing() && progressBar != null) {
                                progressBar.dismiss();
                            }
                        }
                    }, 5000);
                }
            }
        }, 10000);

    }

    public void onEventMainThread(GattConnectionStateChangedEvent event) {
        // On connect the error bar is refreshed at once, on disconnect after 1 s; any other state
        // is ignored.
        switch (event.getNewState()) {
            case BluetoothProfile.STATE_CONNECTED:
                updateErrorUI();
                break;

            case BluetoothProfile.STATE_DISCONNECTED:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateErrorUI();
                    }
                }, 1000);
                break;
        }
    }
}

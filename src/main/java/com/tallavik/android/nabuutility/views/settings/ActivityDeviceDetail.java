/*
 * Shows the current band's connection state, battery level, firmware, hardware and serial details,
 * and lets the user toggle background sync, open firmware update or unpair the band. updateUI
 * reads the current device and the settings inherited from BaseSettingActivity. When the band's
 * address is in the connected list, it asks the band for system info. The system-info handler
 * stores any new version data, refreshes the screen and then asks for the battery level, whose
 * handler fills in the percentage. Connection events change the status text while the screen is
 * shown. Unpairing passes a confirmation dialog and a network check before removeDevice tears down
 * the band's services and local record.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.service.BLEScanService;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DisconnectionedEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadSuccessEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskService;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.firmware_update.ActivityFirmwareUpdate;

public class ActivityDeviceDetail extends BaseSettingActivity {
    /**
     * Cleared while updateUI sets the switch from stored settings, so the change listener does not
     * treat that as a user toggle and save it back.
     */
    boolean isUserAction = true;

    @BindView(R.id.tvStatus)
    TextView tvStatus;

    @BindView(R.id.tvVersion)
    TextView tvFWVersion;

    @BindView(R.id.tvHWVersion)
    TextView tvHWVersion;

    @BindView(R.id.tvSerialNumber)
    TextView tvSerialNumber;

    @BindView(R.id.tvBattery)
    TextView tvBatteryLevel;

    @BindView(R.id.swBGSync)
    SwitchCompat swBGSync;

    @BindView(R.id.imgWarning)
    ImageView imgWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_device_detail);
        ButterKnife.bind(this);

        swBGSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores 1 for on and 0 for off. Updates made by updateUI are skipped through
                // isUserAction, and nothing is saved before settings are loaded.
                if (isUserAction && mSettings != null) {
                    mSettings.BackgroundSync = isChecked ? 1 : 0;
                    saveSettings();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        // Fetched again on every resume, so a device changed elsewhere is picked up. With no
        // device or no settings the views keep whatever they showed before.
        mCurrentDevice = AppSingleton.getInstance().getCurrentDevice(this);
        if (mCurrentDevice == null || mSettings == null)
            return;
        isUserAction = false;
        swBGSync.setChecked(mSettings.BackgroundSync == 1);
        isUserAction = true;
        if (AppSingleton.getInstance().getConnectedDevice().contains(mCurrentDevice.mAddress)){
            tvStatus.setText(getString(R.string.connected));
            // A battery level of 0 or below counts as unknown, and the previous text is left in
            // place.
            if (mCurrentDevice.mBatteryStatus > 0)
                tvBatteryLevel.setText(mCurrentDevice.mBatteryStatus + "%");
            // Starts the chain that ends in the system-info handler below, which then requests the
            // battery level.
            readDeviceSystemInfo(mCurrentDevice.mAddress);
        }
        else {
            tvStatus.setText(getString(R.string.disconnected));
            tvBatteryLevel.setText("");
        }

        tvFWVersion.setText(mCurrentDevice.mSoftwareVersion);
        tvHWVersion.setText(mCurrentDevice.mHardwareVersion);
        tvSerialNumber.setText(mCurrentDevice.mSerialNumber);

        // The warning icon shows when FWUpdateUtils reports a newer firmware for this device.
        if (FWUpdateUtils.hasNewFWUpdate(this, mCurrentDevice))
            imgWarning.setVisibility(View.VISIBLE);
        else
            imgWarning.setVisibility(View.GONE);
    }

    @OnClick(R.id.rlUpdateFirmware)
    public void updateFirmware() {
        Intent intent = new Intent(this, ActivityFirmwareUpdate.class);
        intent.putExtra(Constants.EXTRA_FROM_DEVICE_DETAIL, true);
        startActivity(intent);
    }
    @OnClick(R.id.rlUnpair)
    public void onRemoveBand() {
        String title = "";
        String message = "";
        // Picks the syncing text when the last sync is at least 60,000 ms (1000 * 60) old. For
        // example, a sync 90 seconds ago gives the syncing message, and one 30 seconds ago gives
        // the plain unpair question. With no device the plain question is used.
        if (mCurrentDevice != null && System.currentTimeMillis() - mCurrentDevice.mLastSyncDate >= 1000 * 60){
            message = getString(R.string.remove_device_message_during_syncing);
        }
        else {
            message = getString(R.string.do_you_want_to_unpair);
        }

        ViewsUtils.notifyUser(this, title, message, getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Unpairing is refused offline, so the server dissociation request in removeDevice
                // has a connection to go out on.
                if (Utility.isNetworkConnected(ActivityDeviceDetail.this)) {
                    removeDevice();
                } else {
                    ViewsUtils.notifyUser(ActivityDeviceDetail.this, R.string.no_internet_connection_);
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }

    /**
     * Tears the band down in a fixed order: disconnect it, ask the server to dissociate it, stop
     * the BLE, task, sync and scan services, record its id under DEVICE_REMOVED, drop it from
     * AppSingleton and close the screen. With no current device it only closes the screen.
     */
    private void removeDevice() {
        if (mCurrentDevice == null){
            finish();
        }
        else {
            disconnectDevice(mCurrentDevice.mAddress);
            if (Utility.isNetworkConnected(this)) {
                APIModule.getInstance().provideMisoService().newBandDissociateProcessor().request(this, mCurrentDevice.mDeviceId, null);
            }
            stopService(new Intent(this, BLETaskService.class));
            stopService(new Intent(this, ServerTaskService.class));
            stopService(new Intent(this, NewGattService.class));
            stopService(new Intent(this, SyncService.class));
            stopService(new Intent(this, BLEScanService.class));

            SharedPrefHelper.saveData(this, Constants.DEVICE_REMOVED, mCurrentDevice.mDeviceId);

            AppSingleton.getInstance().removeDevice(this, mCurrentDevice);

            finish();
        }
    }

    /**
     * Each event handler below ignores events for any address other than the current device's, and
     * ignores all events when no device is loaded.
     */
    public void onEventMainThread(AuthenticationSuccessEvent event) {
        if (mCurrentDevice == null || !TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress))
            return;
        Logger.d("AuthSuccess: " + event.getAddress());
        tvStatus.setText(getString(R.string.connected));
        // After authentication the band can answer again, so system info is requested just as in
        // updateUI.
        readDeviceSystemInfo(mCurrentDevice.mAddress);
    }

    public void onEventMainThread(DisconnectionedEvent event) {
        if (mCurrentDevice == null || !TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress))
            return;
        Logger.d("Disconnected: " + event.getAddress());
        tvStatus.setText(getString(R.string.disconnected));
        // Cleared on disconnect because the last reading no longer reflects a live band.
        tvBatteryLevel.setText("");
    }

    public void onEventMainThread(BatteryStatusReadSuccessEvent event) {
        if (mCurrentDevice != null && TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress)) {
            tvBatteryLevel.setText(event.getBatteryLevel() + "%");
        }
    }

    public void onEventMainThread(SystemInfoReadSuccessEvent event) {
        Logger.d("Read System Info Success");
        if (mCurrentDevice == null || !TextUtils.equals(event.getAddress(), mCurrentDevice.mAddress)) {
            Logger.d("onSystemInfoSuccess: address is not matched");
            return;
        }

        // Only a changed software version triggers saving and a redraw. updateUI requests system
        // info again when connected, and this check ends that cycle after one round because the
        // stored version then matches.
        if (!TextUtils.equals(mCurrentDevice.mSoftwareVersion, event.getSoftwareVersion())) {
            mCurrentDevice.mType = event.getType();
            mCurrentDevice.mModel = event.getModel();
            mCurrentDevice.mSoftwareVersion = event.getSoftwareVersion();
            mCurrentDevice.mHardwareVersion = event.getHardwareVersion();
            AppSingleton.getInstance().saveCurrentDevice(this);

            updateUI();
        }
        // Battery is read on every matching system-info event, even when nothing changed, so the
        // battery reading always follows system info.
        readBatteryLevel(mCurrentDevice.mAddress);
    }
}

/*
 * Runs a firmware update for the current wearable band as a chain of steps tracked in the integer
 * status field. A tutorial fragment leads to startUpdateClicked, which checks location and the
 * connection, then reads the battery, activates the bootloader, disconnects, derives the
 * bootloader address, copies a model-specific firmware resource to a cache file and starts
 * DfuService on it. The onEventMainThread handlers advance each step, and Runnables posted on
 * mHandler time out the battery and bootloader steps after 30 seconds. Any failure goes through
 * showErrorMessage, which resets status and unwinds the fragments. Preference flags written in
 * onDestroy let a relaunch from the DFU notification resume at the right fragment.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.device.events.ActivateBootloaderFailedEvent;
import com.tallavik.android.nabu.controller.device.events.ActivateBootloaderSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.DfuService;
import com.tallavik.android.nabu.controller.services.FitnessProcessService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.BluetoothStateChangedEvent;
import com.tallavik.android.nabu.controller.tape.ble.DFUProgressEvent;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ActivityEnableLocationAccess;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.guide.ActivityGuide;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.internal.scanner.BootloaderScannerFactory;

/**
 * Hosts the tutorial, update and done fragments in R.id.container and receives their callbacks
 * through the three listener interfaces.
 */
public class ActivityFirmwareUpdate extends BaseBLEActivity implements
        F_Update_Firmware.F_Update_Firmware_Listener,
        F_Update_Done.F_Update_Done_Listener,
        F_Tutorial_2.F_Tutorial2_Listener{

    private WearableDevice mDevice;
    /**
     * The steps are consecutive integers from 0 to 7. onBackPressed, the event handlers,
     * uploadFirmware and onDestroy compare them with < and >, so the order of these constants is
     * the order of the update and must be kept if a step is added.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = STATE_IDLE + 1;
    private static final int STATE_READING_BATTERY = STATE_CONNECTING + 1;
    private static final int STATE_ACTIVATE_BOOTLOADER = STATE_READING_BATTERY + 1;
    private static final int STATE_SCANNING = STATE_ACTIVATE_BOOTLOADER + 1;
    private static final int STATE_UPLOAD_FW = STATE_SCANNING + 1;
    private static final int STATE_UPLOAD_DONE = STATE_UPLOAD_FW + 1;
    private static final int STATE_UPLOAD_FINISHED = STATE_UPLOAD_DONE + 1;
    /**
     * Request code for ActivityEnableLocationAccess, matched in onActivityResult.
     */
    private static final int ENABLE_LOCATION_REQUST_CODE = 152;

    /**
     * Created on the main looper in onCreate. It carries the two timeout Runnables and the delayed
     * disconnect and upload steps, so those all run on the UI thread.
     */
    private Handler mHandler = null;
    /**
     * Set in onCreate; a null result ends the activity.
     */
    private Uri mFWFileUri;

    /**
     * Preference key set by onDestroy while status is below STATE_UPLOAD_FINISHED. onCreate reads
     * and clears it when launched from the DFU notification.
     */
    private static final String ACTIVITY_FW_DESTROYED_DURING_UPDATE = "ACTIVITY_FW_DESTROYED_DURING_UPDATE";

    /**
     * Bootloader address used by uploadFirmware; empty means no target, and showErrorMessage
     * resets it to empty.
     */
    private String dfuDeviceMacAddress = "";
    private static final long SCAN_DURATION = 5 * 1000; // 5 seconds.
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Looked up by tag only when needed and set back to null whenever the fragment is removed.
     */
    private F_Update_Firmware updateFragment = null;
    /**
     * The three origin flags choose where onBackPressed and onUpdateSoftwareDone navigate, and
     * onDestroy persists the first two for a notification relaunch.
     */
    private boolean isFromDeviceDetail = false;
    private boolean isFromDashboard = false;
    private boolean isFromNotification = false;
    /**
     * Starts true because the provider check only runs above API 22, so older versions never block
     * on location.
     */
    boolean isLocationEnabled = true;

    private int status = STATE_IDLE;

    /**
     * Kept so a new error dialog can dismiss the one already showing.
     */
    private AlertDialog errorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_firmware_update);
        // Keeps the screen on while this activity is visible, which covers the whole update.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        status = STATE_IDLE;

        mDevice = AppSingleton.getInstance().getCurrentDevice(ActivityFirmwareUpdate.this);
        if (mDevice == null) {
            Logger.e("Current device is null!");
            finish();
        }

        // Fragment setup runs only on a fresh start; on recreation the fragment manager restores
        // the fragments itself.
        if (savedInstanceState == null) {

            if (getIntent().hasExtra(DfuBaseService.EXTRA_PROGRESS)) {
                // came from notification.
                int process = getIntent().getIntExtra(DfuBaseService.EXTRA_PROGRESS, -1);
                // A value of -1 means the extra was present but held no int, which is treated like
                // a normal launch.
                if (process != -1) {
                    // Resuming is allowed only when the previous instance died mid-update.
                    // Clearing the flag stops a second notification tap from resuming again, and a
                    // tap with no flag just closes the activity.
                    if (SharedPrefHelper.getBooleanData(this, ACTIVITY_FW_DESTROYED_DURING_UPDATE)) {
                        SharedPrefHelper.saveData(this, ACTIVITY_FW_DESTROYED_DURING_UPDATE, false);
                        isFromNotification = true;

                        // The notification intent carries no origin extras, so the values saved by
                        // onDestroy are used.
                        isFromDeviceDetail = SharedPrefHelper.getBooleanData(this, Constants.EXTRA_FROM_DEVICE_DETAIL);
                        isFromDashboard = SharedPrefHelper.getBooleanData(this, "EXTRA_FROM_DASHBOARD");
                        // An unfinished upload reopens the progress fragment and sets
                        // STATE_UPLOAD_FW, so onBackPressed blocks back until the update ends.
                        if (process != DfuBaseService.PROGRESS_COMPLETED) {
                            status = STATE_UPLOAD_FW;
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                                    .replace(R.id.container, new F_Update_Firmware(), F_Update_Firmware.class.getSimpleName())
                                    .addToBackStack(F_Update_Firmware.class.getSimpleName())
                                    .commit();
                        } else {
                            // A completed upload goes straight to the done fragment without a back
                            // stack entry. STATE_UPLOAD_FINISHED lets back work again and stops
                            // onDestroy from setting the resume flag.
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                                    .replace(R.id.container, new F_Update_Done(), F_Update_Done.class.getSimpleName())
                                    .commit();
                            status = STATE_UPLOAD_FINISHED;
                        }
                    } else {
                        finish();
                        return;
                    }
                }
            }

            // hasExtra only checks that the key is present, so any value, even false, sets the
            // flag.
            if (getIntent().hasExtra(Constants.EXTRA_FROM_DEVICE_DETAIL)) {
                isFromDeviceDetail = true;
            }

            if (getIntent().hasExtra("EXTRA_FROM_DASHBOARD")) {
                isFromDashboard = true;
            }

            // A normal launch shows the tutorial first and clears preferences left over from an
            // earlier interrupted update.
            if (!isFromNotification) {

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, F_Tutorial_2.getInstance(isFromDashboard), F_Tutorial_2.class.getSimpleName())
                        .addToBackStack(F_Tutorial_2.class.getSimpleName())
                        .commit();
                SharedPrefHelper.deleteData(this, ACTIVITY_FW_DESTROYED_DURING_UPDATE);
                SharedPrefHelper.deleteData(this, Constants.EXTRA_FIRST_SETUP);
                SharedPrefHelper.deleteData(this, Constants.EXTRA_FROM_DEVICE_DETAIL);
                SharedPrefHelper.deleteData(this, "EXTRA_FROM_DASHBOARD");

                //check Location Enabled
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    isLocationEnabled = gps_enabled || network_enabled;
                }
                // The location screen's result comes back in onActivityResult; a refusal finishes
                // this activity.
                if (!isLocationEnabled) {
                    requestLocationAccess();
                }
            }
        }

        // A null URI shows a toast and finishes the activity.
        mFWFileUri = FWUpdateUtils.getFWFileUri(this, mDevice);
        if (mFWFileUri == null) {
            Logger.e("No FW File founded!");
            Toast.makeText(ActivityFirmwareUpdate.this, getString(R.string.no_firmware_found), Toast.LENGTH_SHORT).show();
            finish();
        }

        mHandler = new Handler(Looper.getMainLooper());

        // The adapter comes from the application context and is released in onDestroy.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = Utility.getBluetoothAdapter(getApplicationContext());
        }
    }

    /**
     * The EXTRA_TITLE value tells the location screen which flow opened it.
     */
    private void requestLocationAccess(){
        Intent intent = new Intent(this, ActivityEnableLocationAccess.class);
        intent.putExtra("EXTRA_TITLE", "UpdateFirmware");
        startActivityForResult(intent, ENABLE_LOCATION_REQUST_CODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored from STATE_READING_BATTERY (2) through STATE_UPLOAD_DONE (6). For
        // example, status 4 while scanning returns at once, while 0 or 7 falls through.
        if (status > STATE_CONNECTING && status < STATE_UPLOAD_FINISHED) {
            return;
        }

        // After a notification relaunch there is no earlier screen for this flow, so back always
        // opens ActivityMain.
        if (isFromNotification) {
            startActivity(new Intent(ActivityFirmwareUpdate.this, ActivityMain.class));
            finish();
            return;
        }

        // Only entries above the first are popped. With the tutorial alone on the stack, back
        // leaves the activity through the branches below.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // If an update is still pending, the user must confirm leaving; cancel keeps the
            // activity open. Both exit paths restart SyncService and open ActivityMain unless the
            // user came from the dashboard or device detail.
            if (FWUpdateUtils.hasNewFWUpdate(ActivityFirmwareUpdate.this, mDevice)) {
                ViewsUtils.notifyUser(ActivityFirmwareUpdate.this, "", getString(R.string.update_firmware_needs_to_be_done),
                        getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                try {
                                    ContextCompat.startForegroundService(getApplicationContext(),
                                            new Intent(getApplicationContext(), SyncService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!isFromDashboard && !isFromDeviceDetail) {
                                    startActivity(new Intent(ActivityFirmwareUpdate.this, ActivityMain.class));
                                }
                                finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
            } else {
                try {
                    ContextCompat.startForegroundService(getApplicationContext(),
                            new Intent(getApplicationContext(), SyncService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isFromDashboard && !isFromDeviceDetail) {
                    startActivity(new Intent(ActivityFirmwareUpdate.this, ActivityMain.class));
                }
                finish();
            }
        }
    }


    @Override
    public void startUpdateClicked() {

        // Repeated taps are ignored while a step runs, and after a notification relaunch the
        // upload is already under way.
        if (isFromNotification || status > STATE_IDLE) {
            return;
        }

        // Location is checked again because the user may have turned it off after onCreate.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            isLocationEnabled = gps_enabled || network_enabled;
        }

        if (!isLocationEnabled) {
            requestLocationAccess();
            return;
        }

        // The update starts only if the band is in the shared list of connected addresses.
        // Otherwise SyncService is restarted and an error is shown.
        if (appSingleton.getConnectedDevice().contains(mDevice.mAddress)) {

            // Status is set before the read starts, so the battery event passes the guard in its
            // handler.
            status = STATE_READING_BATTERY;

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                    .replace(R.id.container, new F_Update_Firmware(), F_Update_Firmware.class.getSimpleName())
                    .addToBackStack(F_Update_Firmware.class.getSimpleName())
                    .commit();


            super.readBatteryLevel(mDevice.mAddress);

            // If no matching battery event arrives within 30 seconds, readBatteryTimeout shows an
            // error, but only if status is still STATE_READING_BATTERY.
            mHandler.postDelayed(readBatteryTimeout, 30 * 1000);
        } else {

            try {
                ContextCompat.startForegroundService(getApplicationContext(),
                        new Intent(getApplicationContext(), SyncService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            showErrorMessage(R.string.device_is_not_connected_);
        }
    }

    public void onEventMainThread(final BatteryStatusReadSuccessEvent event) {

        // Battery events outside this step, such as from sync, are ignored. The timeout is removed
        // after the address check, so a reading for another band leaves it running.
        if (status != STATE_READING_BATTERY) {
            return;
        }

        //handle the battery level
        if (!TextUtils.equals(event.getAddress(), mDevice.mAddress)) {
            Logger.d("onBatteryRead: device address is not matched");
            return;
        }

        mHandler.removeCallbacks(readBatteryTimeout);

        // The band can drop between the read and this event, so the connection is checked again.
        if (!AppSingleton.getInstance().getConnectedDevice().contains(mDevice.mAddress)) {
            showErrorMessage(R.string.device_is_not_connected_);
            return;
        }


        // The battery needs at least 50 percent unless the band is charging. A level of 49 while
        // not charging aborts; 49 while charging continues.
        if (!event.iCharging() && event.getBatteryLevel() < 50) {

            showErrorMessage(R.string.fw_battey_requirement_);
            return;
        }

        // Status moves to the bootloader step before activation so that the success event passes
        // its guard. The second 30-second timeout covers this step.
        status = STATE_ACTIVATE_BOOTLOADER;
        updateStatus(R.string.scanning_);
        activateBootloader(mDevice);
        mHandler.postDelayed(activateBootloaderTimeout, 30 * 1000);
    }

    public void onEventMainThread(ActivateBootloaderSuccessEvent event) {

        Logger.d("on Activate Bootloader Success");
        if (status != STATE_ACTIVATE_BOOTLOADER) {
            return;
        }
        // Only a success event in STATE_ACTIVATE_BOOTLOADER cancels the timeout; others return
        // above.
        mHandler.removeCallbacks(activateBootloaderTimeout);

        // The sync and fitness services are stopped before the band is disconnected for the
        // upload; onUpdateSoftwareFinished starts SyncService again.
        stopService(new Intent(this, SyncService.class));
        stopService(new Intent(this, FitnessProcessService.class));

        // The in-progress flag is cleared again by showErrorMessage, onUpdateSoftwareFinished and
        // onDestroy.
        SharedPrefHelper.saveData(this, "IS_FIRMWARE_UPDATE_IN_PROGRESS", true);

        // One second later the band is disconnected and removed from the connected list.
        // startScanning then sets STATE_SCANNING in the same Runnable, and from that state the
        // GATT handler ignores disconnects.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnectDevice(mDevice.mAddress);
                AppSingleton.getInstance().getConnectedDevice().remove(mDevice.mAddress);
                startScanning();
            }
        }, 1000);
    }

    public void onEventMainThread(ActivateBootloaderFailedEvent event) {
        Logger.d("on Activate Bootloader Fail");
        showErrorMessage(R.string.device_not_found);
    }

    /**
     * Before scanning, a disconnect means the band was lost during preparation. It is marked
     * disconnected in the saved devices and the update is aborted. From scanning on, the
     * disconnect is expected.
     */
    public void onEventMainThread(GattConnectionStateChangedEvent event) {
        if (event.getNewState() == BluetoothProfile.STATE_DISCONNECTED) {
            if (status < STATE_SCANNING) {
                appSingleton.getConnectedDevice().remove(event.getAddress());
                WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
                if (device != null) {
                    device.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    appSingleton.savePairedDevices(this);
                }

                showErrorMessage(R.string.device_is_not_connected_);
            }
        }
    }

    /**
     * Bluetooth turning off aborts any running step; while idle it is ignored.
     */
    public void onEventMainThread(BluetoothStateChangedEvent event) {
        if (event.getState() == BluetoothAdapter.STATE_OFF) {
            if (status > STATE_IDLE) {
                showErrorMessage(R.string.blue_tooth_is_off);
            }
        }
    }

    private void startScanning() {

        if (Utility.isBluetoothEnable(ActivityFirmwareUpdate.this)) {
            Logger.d("startScanning");
            status = STATE_SCANNING;
            updateStatus(R.string.scanning_);

            dfuDeviceMacAddress = BootloaderScannerFactory.getScanner().searchFor(getBootloaderAddress(mDevice.mAddress));
            dfuDeviceMacAddress = getBootloaderAddress(mDevice.mAddress);

            Logger.d("scanning finished, DFU address is " + dfuDeviceMacAddress);

            // An empty address shows the error on the UI thread.
            if (TextUtils.isEmpty(dfuDeviceMacAddress)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showErrorMessage(R.string.device_not_found);
                    }
                });
            } else {
                // The upload starts half a second later, on the main looper.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadFirmware();
                    }
                }, 500);

            }
        } else {
            showErrorMessage(R.string.device_bluetooth_is_not_enabled_);
        }
    }

    private void uploadFirmware() {

        // Setting STATE_UPLOAD_FW first keeps back blocked and lets DFU error events reach
        // showErrorMessage.
        status = STATE_UPLOAD_FW;

        if (TextUtils.isEmpty(dfuDeviceMacAddress)) {
            showErrorMessage(R.string.device_not_found);
            return;
        }
        // Android's Bluetooth address checks accept only uppercase hex digits. Each lowercase
        // letter a to f is replaced, so "c4:...:1a" becomes "C4:...:1A".
        if (dfuDeviceMacAddress.contains("a")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("a", "A");
        }
        if (dfuDeviceMacAddress.contains("b")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("b", "B");
        }
        if (dfuDeviceMacAddress.contains("c")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("c", "C");
        }
        if (dfuDeviceMacAddress.contains("d")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("d", "D");
        }
        if (dfuDeviceMacAddress.contains("e")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("e", "E");
        }
        if (dfuDeviceMacAddress.contains("f")) {
            dfuDeviceMacAddress = dfuDeviceMacAddress.replaceAll("f", "F");
        }
        DfuServiceInitiator starter = new DfuServiceInitiator(dfuDeviceMacAddress);

        int fw_res_id = 0;
        // The model code picks the bundled firmware resource. Any other code leaves fw_res_id at 0
        // and ends in the error branch below.
        switch (mDevice.mModel) {
            case "03":
                fw_res_id = R.raw.miso_r_prod_1_2_1;
                break;

            case "02":
                fw_res_id = R.raw.misolite_r_2_1_0;
                break;

            case "04":
                fw_res_id = R.raw.nemo_r_1_0_12;
                break;
        }

        if (fw_res_id == 0) {
            Logger.d("No resource found!");
            // Same error handling as a failed DFU progress event: the fragment is told, and the
            // dialog appears only while a step is running.
            if (updateFragment != null && status < STATE_UPLOAD_DONE) {
                updateFragment.onFWError();
            }
            if (status > STATE_IDLE && status < STATE_UPLOAD_DONE) {
                showErrorMessage(R.string.update_fw_general_error_msg_);
            }
            return;
        }

        // The raw resource is copied to a file in the cache directory because the DFU starter is
        // given a file path. Any old copy is deleted first.
        File destFile = new File(getCacheDir(), "tempFirmware.hex");
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (destFile.exists()) {
                destFile.delete();
            }

            inputStream = new BufferedInputStream(getResources().openRawResource(fw_res_id));
            fileOutputStream = new FileOutputStream(destFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            byte buffer[] = new byte[32 * 1024];
            //read firmware from local
            int length;
            // Copies in 32 KB chunks until read returns -1 at the end of the resource.
            while ((length = inputStream.read(buffer)) > 0) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            destFile.delete();
            showErrorMessage(R.string.update_fw_general_error_msg_);
            return;
        } finally {
            // The streams may already be closed on success; closeQuietly ignores a second close
            // and any failure there.
            closeQuietly(bufferedOutputStream);
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }

        // The hex file is sent as the application image. The library's own notification is turned
        // off.
        starter.setBinOrHex(DfuBaseService.TYPE_APPLICATION, destFile.getAbsolutePath()).setDisableNotification(true);

        starter.start(this, DfuService.class);
        Logger.e("Start Upload FW Service");
    }

    /**
     * Null is skipped and an IOException from close is swallowed, so one failing stream does not
     * stop the others from closing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Does nothing if the battery step already finished or failed, so a late run is harmless.
     */
    Runnable readBatteryTimeout = new Runnable() {
        @Override
        public void run() {
            if (status == STATE_READING_BATTERY) {
                showErrorMessage(R.string.update_fw_general_error_msg_);
            }
        }
    };

    /**
     * Only reports an error if activation is still awaited after 30 seconds.
     */
    Runnable activateBootloaderTimeout = new Runnable() {
        @Override
        public void run() {
            if (status == STATE_ACTIVATE_BOOTLOADER) {
                showErrorMessage(R.string.update_fw_general_error_msg_);
            }
        }
    };

    public void onEventMainThread(DFUProgressEvent event) {
        if (event == null) {
            return;
        }

        Logger.d("onDFU progress updated progress: " + event.mProgress);
        // A progress of -100 is handled as a failure. The dialog appears only for status 1 to 5,
        // so errors after completion or after a reset are ignored.
        if (event.mProgress == -100) {
            if (updateFragment != null && status < STATE_UPLOAD_DONE) {
                updateFragment.onFWError();
            }
            if (status > STATE_IDLE && status < STATE_UPLOAD_DONE) {
                showErrorMessage(R.string.update_fw_general_error_msg_);
            }
        } else {
            // Completion sets STATE_UPLOAD_DONE, which stops later error events. Back stays
            // blocked until onUpdateSoftwareFinished sets STATE_UPLOAD_FINISHED.
            if (event.mProgress == DfuBaseService.PROGRESS_COMPLETED) {
                status = STATE_UPLOAD_DONE;
            }

            updateProgress(event.mProgress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateStatus(int statusId) {
        // The fragment is found by tag when first needed. If it is not attached yet, the status
        // update is dropped.
        if (updateFragment == null) {
            updateFragment = (F_Update_Firmware) getSupportFragmentManager().findFragmentByTag(F_Update_Firmware.class.getSimpleName());
        }

        if (updateFragment != null) {
            updateFragment.updateStatus(statusId);
        }
    }

    private void updateProgress(int progress) {
        // Same lookup as updateStatus; progress is dropped while the fragment is missing.
        if (updateFragment == null) {
            updateFragment = (F_Update_Firmware) getSupportFragmentManager().findFragmentByTag(F_Update_Firmware.class.getSimpleName());
        }

        if (updateFragment != null) {
            updateFragment.updateProgress(progress);
        }
    }

    @Override
    public void showErrorMessage(int errorResId) {

        // Resetting to STATE_IDLE first makes later timeouts and events see idle and do nothing,
        // and lets startUpdateClicked run again.
        status = STATE_IDLE;

        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The new dialog replaces the previous one.
        errorDialog = ViewsUtils.notifyUser(ActivityFirmwareUpdate.this, errorResId);

        dfuDeviceMacAddress = "";
        // Stops any upload in progress and clears the in-progress flag set before the disconnect.
        stopService(new Intent(this, DfuService.class));

        SharedPrefHelper.deleteData(this, "IS_FIRMWARE_UPDATE_IN_PROGRESS");
        updateFragment = (F_Update_Firmware) getSupportFragmentManager().findFragmentByTag(F_Update_Firmware.class.getSimpleName());
        if (updateFragment != null) {
            try{
                // commitAllowingStateLoss lets this run from timeouts or events even after the
                // activity state has been saved.
                getSupportFragmentManager().beginTransaction().remove(updateFragment).commitAllowingStateLoss();
                updateFragment = null;
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Pops count minus one entries, leaving only the first. For example, tutorial plus update
        // (count 2) needs one pop and leaves the tutorial.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            for (int i = 1; i < count; i++) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUpdateSoftwareFinished() {
        // STATE_UPLOAD_FINISHED allows back again and keeps onDestroy from setting the resume
        // flag.
        status = STATE_UPLOAD_FINISHED;
        SharedPrefHelper.deleteData(this, "IS_FIRMWARE_UPDATE_IN_PROGRESS");
        updateFragment = (F_Update_Firmware) getSupportFragmentManager().findFragmentByTag(F_Update_Firmware.class.getSimpleName());
        if (updateFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(updateFragment).commitAllowingStateLoss();
            updateFragment = null;
        }

        // The stack is unwound to its first entry, then the done fragment replaces the container
        // without adding a back entry.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 1; i < count; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        unRegisterReceiver();

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, F_Update_Done.getInstance(isFromDashboard), F_Update_Done.class.getSimpleName())
                .commitAllowingStateLoss();

        // The stored software version is updated only when a latest version is known.
        String latestFWVersion = FWUpdateUtils.getLatestFWVersion(ActivityFirmwareUpdate.this, mDevice);
        if (mDevice != null && !TextUtils.isEmpty(latestFWVersion)) {
            mDevice.mSoftwareVersion = latestFWVersion;
            appSingleton.saveCurrentDevice(ActivityFirmwareUpdate.this);
        }

        stopService(new Intent(ActivityFirmwareUpdate.this, DfuService.class));

        // SyncService was stopped when the bootloader was activated and is started again here.
        try {
            ContextCompat.startForegroundService(getApplicationContext(),
                    new Intent(getApplicationContext(), SyncService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //need to cancel notification here
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the same notification id that onDestroy cancels.
        mNotificationManager.cancel(283);
    }

    @Override
    public void onUpdateSoftwareDone() {

        // After a notification relaunch the flow always returns to ActivityMain.
        if (isFromNotification) {
            startActivity(new Intent(ActivityFirmwareUpdate.this, ActivityMain.class));
        } else {

            if (!isFromDeviceDetail) {
                Intent intent = new Intent(ActivityFirmwareUpdate.this, ActivityGuide.class);
                // The guide gets a model index: "02" gives 1, "04" gives 2, and any other model
                // gives 0. Opening from device detail skips the guide and just finishes.
                if (TextUtils.equals(mDevice.mModel, "02")) {
                    intent.putExtra(Constants.EXTRA_MODEL, 1);
                } else if (TextUtils.equals(mDevice.mModel, "04")) {
                    intent.putExtra(Constants.EXTRA_MODEL, 2);
                } else {
                    intent.putExtra(Constants.EXTRA_MODEL, 0);
                }
                startActivity(intent);
            }

        }
        finish();
    }

    /**
     * Compares only the first and last octets of the two addresses. It returns true when either
     * octet of the scanned device is one below the target's. 0xFF is mapped to -1 so that it
     * wraps: a device ending "FF" matches a target ending "00", and "19" matches "1A". Addresses
     * without ':' or with non-hex octets give false.
     */
    protected boolean isValidBand(BluetoothDevice device) {
        try {
        	String address = device.getAddress();
        	if (!TextUtils.isEmpty(address) && address.contains(":")) {
                String[] addressArray = address.split(":");
                String addressStart = addressArray[0];
                String addressEnd = addressArray[addressArray.length - 1];

                long deviceMacAddressStart = Long.parseLong(addressStart, 16);
                long deviceMacAddressEnd = Long.parseLong(addressEnd, 16);

                if (deviceMacAddressStart == 0xffL) {
                    deviceMacAddressStart = -0x001L;
                }

                if (deviceMacAddressEnd == 0xffL) {
                    deviceMacAddressEnd = -0x001L;
                }

                if (!TextUtils.isEmpty(mDevice.mAddress) && mDevice.mAddress.contains(":")) {
                    addressArray = mDevice.mAddress.split(":");
                    addressStart = addressArray[0];
                    addressEnd = addressArray[addressArray.length - 1];

                    long targetMacAddressStart = Long.parseLong(addressStart, 16);
                    long targetMacAddressEnd = Long.parseLong(addressEnd, 16);

                    Logger.e(Utility.buildString("Target Mac address: ", mDevice.mAddress, " Start: ", addressStart, " End: ", addressEnd));

                    return ((deviceMacAddressStart + 1) == targetMacAddressStart) || ((deviceMacAddressEnd + 1) == targetMacAddressEnd);
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return false;
    }

    protected String getBootloaderAddress(String address) {
        // Expects "XX:XX:XX:XX:XX:XX": the first 15 characters, including the last colon, are
        // kept, and the final octet is lowered by one. "...:1A" becomes "...:19", and "...:00"
        // gives -1, which & 0xFF turns into "FF". The new octet is uppercase; a shorter string or
        // a non-hex octet throws.
        String bootloaderAddressStart = address.substring(0, 15);
        String addressEnd = address.substring(15);
        int addressEndIntValue = Integer.valueOf(addressEnd, 16);
        addressEndIntValue--;

        addressEnd = String.format("%02X", addressEndIntValue & 0xFF);
        Logger.d("booloader macaddress " + bootloaderAddressStart + addressEnd);
        return bootloaderAddressStart + addressEnd;
    }

    @Override
    protected void onDestroy() {

        try {
            // Unregistering may throw if this activity was not registered; that is logged and
            // ignored.
            BleEventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // make sure this flag is clear.
        SharedPrefHelper.deleteData(this, "IS_FIRMWARE_UPDATE_IN_PROGRESS");
        // Any status below STATE_UPLOAD_FINISHED, idle included, marks the activity as destroyed
        // mid-update and saves the origin flags for a notification relaunch. A normal launch
        // deletes these keys again.
        if (status < STATE_UPLOAD_FINISHED) {
            SharedPrefHelper.saveData(ActivityFirmwareUpdate.this, ACTIVITY_FW_DESTROYED_DURING_UPDATE, true);
            SharedPrefHelper.saveData(this, Constants.EXTRA_FROM_DEVICE_DETAIL, isFromDeviceDetail);
            SharedPrefHelper.saveData(this, "EXTRA_FROM_DASHBOARD", isFromDashboard);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(283);

        mBluetoothAdapter = null;
        super.onDestroy();
    }
    private void registerReceiver() {
    }

    private void unRegisterReceiver() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the location screen's result is handled: OK allows the update, and anything else
        // closes this activity.
        if (requestCode == ENABLE_LOCATION_REQUST_CODE) {
            if (resultCode == RESULT_OK) {
                isLocationEnabled = true;
            } else {
                finish();
            }
        }
    }
}

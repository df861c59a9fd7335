/*
 * Drives a wearable through firmware migration as a sequence of fragments: an info screen, a
 * firmware upload screen, a data migration screen and a Bluetooth restart screen, each reporting
 * back through a listener interface this activity implements. The int status moves from idle
 * through battery read, scanning and upload, and it gates back presses, repeated starts and DFU
 * error handling. A battery level above 50 puts the band into bootloader mode, the bootloader
 * address is derived from the band's MAC, and a bundled image is sent through the Nordic DFU
 * service. DFU progress is passed to the firmware fragment, and its completion code moves the flow
 * on to data migration.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.MigrateStatus;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.services.MigrationDfuService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.dfu.internal.scanner.BootloaderScannerFactory;

public class ActivityNabuXMigration extends BaseBLEActivity
        implements
        F_Migrate_Firmware.F_Migrate_Firmware_Listener,
        F_Migrate_Data.F_Migrate_Data_Listener,
        F_Migrate_Info.F_Migrate_Info_Listener,
        F_Restart_BT.F_Restart_BT_Listener
{
    /**
     * Base delay for the battery read timeout; startUpdateClicked adds 5 seconds, so the read must
     * finish within 15000 ms.
     */
    private final static long SCAN_DURATION = 10 * 1000; // 10 seconds
    /**
     * Handler to make the code simpler. Running on Main Thread
     */
    private Handler mHandler = null;

    /**
     * the FW (AppBundle) File uri
     */
    private Uri mFWFileUri;
    /**
     * MAC address of the band in bootloader mode that the DFU upload targets; it is cleared back
     * to empty by showErrorMessage.
     */
    private String dfuDeviceMacAddress = "";
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Ordered flow states; onBackPressed and the DFU onError handler compare them with < and >, so
     * the numeric order matters.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_READING_BATTERY = 2;
    private static final int STATE_SCANNING = 3;
    private static final int STATE_UPLOAD_FW = 4;
    private static final int STATE_UPLOAD_DONE = 5;
    private static final int STATE_UPLOAD_FINISHED = 6;


    /**
     * Cached firmware fragment; it is looked up by tag on first use and set back to null when that
     * fragment is removed.
     */
    private F_Migrate_Firmware updateFragment = null;
    private boolean isFromNotification = false;

    /**
     * Current step of the migration, read by the back, start and DFU error handlers to decide
     * whether to act.
     */
    private int status = STATE_IDLE;

    /**
     * Band description built in onCreate from the intent address; its address is used for the
     * battery read, bootloader switch and scan.
     */
    private WearableDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_firmware_update);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        status = STATE_IDLE;

        String address = "";
        // Without an EXTRA_ADDRESS extra the activity is finished with RESULT_CANCELED, but the
        // rest of onCreate still runs with an empty address.
        if (getIntent() == null || !getIntent().hasExtra("EXTRA_ADDRESS")) {
            Logger.e("Address is null!");
            setResult(RESULT_CANCELED);
            finish();
        }else{
            address = getIntent().getStringExtra("EXTRA_ADDRESS");
        }

        // The fixed type, model and software version below are what FWUpdateUtils.getFWFileUri
        // receives when it looks up the firmware file.
        mDevice = new WearableDevice(WearableDevice.NABU_X_SERVICE_UUID);
        mDevice.mAddress = address;
        mDevice.mType = "01";
        mDevice.mModel = "02";
        mDevice.mSoftwareVersion = "1.0.0.0";
        // On recreation the fragment manager restores its own back stack, so the info fragment is
        // only added on a fresh start.
        if (savedInstanceState == null){
            F_Migrate_Info fragment = F_Migrate_Info.getInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, F_Migrate_Info.class.getSimpleName())
                    .addToBackStack(F_Migrate_Info.class.getSimpleName())
                    .commit();
        }
        // No matching firmware file means the migration cannot go ahead, so the activity is
        // cancelled right away.
        mFWFileUri = FWUpdateUtils.getFWFileUri(this, mDevice);
        if (mFWFileUri == null){
            Logger.e("No FW File founded!");
            Toast.makeText(this, getString(R.string.no_firmware_found), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
        // Posted runnables (battery timeout, bootloader delay, upload delay) all run on the main
        // thread through this handler.
        mHandler = new Handler(Looper.getMainLooper());// init handler

        // stop sync Service
        stopService(new Intent(this, SyncService.class));
        // get Ble adapter
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = Utility.getBluetoothAdapter(this);
    }

    @Override
    protected void onDestroy() {
        mBluetoothAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored from the battery read up to a finished upload (status 2 to 5), because
        // leaving mid-step would leave the band half switched.
        if (status > STATE_CONNECTING && status < STATE_UPLOAD_FINISHED) {
            //Can not go back when action running.
            return;
        }
        // With more than one entry the user steps back a screen; on the first screen they must
        // confirm in a dialog before the migration is cancelled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ViewsUtils.notifyUser(this, "", getString(R.string.update_firmware_needs_to_be_done), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DFU progress reaches this activity only while it is resumed; the matching unregister is
        // in onPause.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public void startUpdateClicked() {
        // A second tap while a run is under way is ignored, since any state above idle means a run
        // has started.
        if (isFromNotification || status > STATE_IDLE) {
            return;
        }
        // Status must be set before the battery read and timeout below, because both
        // onEventMainThread and the timeout check for STATE_READING_BATTERY.
        status = STATE_READING_BATTERY;

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, new F_Migrate_Firmware(), F_Migrate_Firmware.class.getSimpleName())
                .addToBackStack(F_Migrate_Firmware.class.getSimpleName())
                .commit();


        // The result comes back as a BatteryStatusReadSuccessEvent handled by onEventMainThread.
        super.readBatteryLevelWithoutAuth(mDevice.mAddress);
        // If no battery event has moved the status on after 15 seconds, the band is taken as
        // unreachable and the activity is cancelled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status == STATE_READING_BATTERY) {
                    Toast.makeText(ActivityNabuXMigration.this, R.string.migration_failed, Toast.LENGTH_SHORT).show();
                    Logger.d("Battery read time out, might the band is disconnected.");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }, SCAN_DURATION + 5 * 1000);
    }


    /**
     * Battery level read from the band; switches it to bootloader mode when the battery is high enough.
     *
     * @param event the battery read result
     */
    public void onEventMainThread(BatteryStatusReadSuccessEvent event) {
        // Events that arrive outside the battery step, such as a late read after a timeout, are
        // dropped.
        if (status != STATE_READING_BATTERY) {
            return;
        }

        String address = event.getAddress();
        if (TextUtils.equals(address, mDevice.mAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // Only a level of 51 or more passes; at 50 or below an error is shown and
                        // status goes back to idle so the user can retry.
                        if (event.getBatteryLevel() > 50) {
                            activateBootloader(mDevice);
                            status = STATE_SCANNING;
                            // Waits 20 seconds after the bootloader command before disconnecting
                            // and scanning, so the band can restart in bootloader mode.
                            mHandler.postDelayed(new Runnable() {
                            //disconnect after 20 seconds
                            @Override
                            public void run() {
                                disconnectDevice(mDevice.mAddress);
                                startScanning();
                            }
                            }, 20000);
                            updateStatus(R.string.scanning_);

                        } else {
                            showErrorMessage(R.string.migration_battey_requirement_);
                        }
                }
            });
        } else {
            Logger.d("onBatteryRead: device address is not matched");
        }
    }

    /**
     * Runs on the main thread from the delayed runnable; an empty derived address shows
     * device_not_found and a disabled adapter shows its own error, each resetting the flow.
     */
    private void startScanning() {
        if (Utility.isBluetoothEnable(this)) {
            updateStatus(R.string.scanning_);
            // The address used for the upload is the one computed by getBootloaderAddress on the
            // next line.
            dfuDeviceMacAddress = BootloaderScannerFactory.getScanner().searchFor(mDevice.mAddress);
            dfuDeviceMacAddress = getBootloaderAddress(mDevice.mAddress);
            Logger.d("scaning finished, DFU address is " + dfuDeviceMacAddress);

            if (TextUtils.isEmpty(dfuDeviceMacAddress)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorMessage(R.string.device_not_found);
                    }
                });
            } else {
                // The 500 ms delay runs the upload after this scan step returns.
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

    /**
     * Upload AppBundle Image to DFU device which is in DFU mode now
     */
    private void uploadFirmware() {
        // From here until onDfuCompleted, DFU errors end the migration through terminateMigration.
        status = STATE_UPLOAD_FW;
        final DfuServiceInitiator starter = new DfuServiceInitiator(dfuDeviceMacAddress);

        // Sends the raw firmware resource as an application image with no init file; DFU system
        // notifications are turned off, so progress is shown only through mDfuProgressListener.
        starter.setBinOrHex(DfuBaseService.TYPE_APPLICATION, R.raw.misolite_r_2_1_0)
                .setInitFile(null, null)
                .setDisableNotification(true);
        starter.start(this, MigrationDfuService.class);
        Logger.e("Start Upload FW Service");
    }

    private void updateStatus(int status){
        // The fragment is found by the tag it was added with in startUpdateClicked; if it is not
        // there, the status update is skipped.
        if (updateFragment == null){
            updateFragment = (F_Migrate_Firmware) getSupportFragmentManager().findFragmentByTag(F_Migrate_Firmware.class.getSimpleName());
        }
        if (updateFragment != null){
            updateFragment.updateStatus(status);
        }
    }
    /**
     * Takes a percent from 0 to 100 or a negative DFU state code; the fragment decides how each is
     * shown.
     */
    private void updateProgress(int progress) {
        if (updateFragment == null) {
            updateFragment = (F_Migrate_Firmware)getSupportFragmentManager().findFragmentByTag(F_Migrate_Firmware.class.getSimpleName());
        }
        if (updateFragment != null) {
            updateFragment.updateProgress(progress);
        }
    }

    /**
     * show error message and clear all previous status
     */
    private void showErrorMessage(int resId) {
        // Back to idle so startUpdateClicked accepts a new attempt.
        status = STATE_IDLE;
        ViewsUtils.notifyUser(ActivityNabuXMigration.this, resId);

        dfuDeviceMacAddress = "";

        // stop DFU if running
        stopService(new Intent(this, MigrationDfuService.class));
        // remove F_Migrate_Firmware fragment
        updateFragment = (F_Migrate_Firmware) getSupportFragmentManager().findFragmentByTag(F_Migrate_Firmware.class.getSimpleName());
        if (updateFragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(updateFragment).commitAllowingStateLoss();
                updateFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // pop back to the first fragment
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Pops count minus one times so only the first entry, the info screen, is left; with a
        // count of 3, two pops are made.
        for (int i = 1; i < count; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateSoftwareFinished() {
        // Marks the upload as finished so back presses work again and later DFU errors no longer
        // cancel the activity.
        status = STATE_UPLOAD_FINISHED;
        // stop DFU if running
        stopService(new Intent(this, MigrationDfuService.class));
        // remove F_Migrate_Firmware fragment
        updateFragment = (F_Migrate_Firmware) getSupportFragmentManager().findFragmentByTag(F_Migrate_Firmware.class.getSimpleName());
        if (updateFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(updateFragment).commitAllowingStateLoss();
            updateFragment = null;
        }
        // pop back to the first fragment
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // As in showErrorMessage, only the first back stack entry is kept before the data screen
        // replaces the container.
        for (int i = 1; i < count; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Added without a back stack entry, so back from the data screen returns to the info
        // screen.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, new F_Migrate_Data(), F_Migrate_Data.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    private void registerReceiver() {
    }

    private void unRegisterReceiver() {
    }

    ProgressDialog progressDialog;
    @Override
    public void onDataMigrationClicked() {
        // Whether the request succeeds, fails or is never sent, the flow always goes on to the
        // Bluetooth restart screen; only the saved preference differs.
        if (Utility.isNetworkConnected(this)) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.request_migrating_), true);
            APIModule.getInstance()
                    .provideMisoService()
                    .newMigrateNabuXDataProcessor()
                    .request(this, new RequestCallback<MigrateStatus>() {
                        @Override
                        public void onRequestSuccess(MigrateStatus data) {
                            if (data != null) {
                                Logger.d("Data migration successful: " + data.status + "(" + data.code + ")");
                                // Only code 9004 stores a time 30 minutes ahead under
                                // DOWNLOAD_MIGRATED_DATA, for example now plus 1800000 ms; other
                                // codes only show a toast, and a null result stores nothing.
                                if (data.code == 9004) {
                                    SharedPrefHelper.saveData(ActivityNabuXMigration.this,
                                            "DOWNLOAD_MIGRATED_DATA",
                                            System.currentTimeMillis() + 30 * DateUtils.MINUTE_IN_MILLIS);
                                } else {
                                    Toast.makeText(ActivityNabuXMigration.this, "There is no Data to migrate.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            //Data is migrated, now continue to the Bluetooth restart step
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                                    .replace(R.id.container, new F_Restart_BT(), F_Restart_BT.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }

                        @Override
                        public void onRequestFailed(String message) {
                            Logger.d("Data migration failed" + message);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            //Network request failed, flag the data migration as pending and continue to the Bluetooth restart step.
                            SharedPrefHelper.saveData(ActivityNabuXMigration.this, "CACHED_DATA_MIGRATION", true);
                            // CACHED_DATA_MIGRATION is saved as true here and in the no-network
                            // branch, leaving the data migration marked as still pending.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                                    .replace(R.id.container, new F_Restart_BT(), F_Restart_BT.class.getSimpleName())
                                    .commitAllowingStateLoss();
                        }
                    });
        } else {
            //No network, flag the data migration as pending and continue to the Bluetooth restart step.
            SharedPrefHelper.saveData(ActivityNabuXMigration.this, "CACHED_DATA_MIGRATION", true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                    .replace(R.id.container, new F_Restart_BT(), F_Restart_BT.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Turns each DFU callback into a call to updateProgress: percents pass through, and states
     * become negative codes (-1 connecting, -2 starting, -4 validating, -5 disconnecting, -6
     * completed, -7 aborted).
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            updateProgress(-1);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            updateProgress(-2);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            updateProgress(percent);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            updateProgress(-7);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            updateProgress(-4);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            // Code -6 makes the firmware fragment call onUpdateSoftwareFinished, which moves the
            // flow on to data migration.
            status = STATE_UPLOAD_DONE;
            updateProgress(-6);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            updateProgress(-5);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            // Errors only count from connecting up to the upload (status 1 to 4); once the upload
            // is done or the flow is idle, they are ignored.
            if(status > STATE_IDLE && status < STATE_UPLOAD_DONE) {
                //Some error occurred in DFU service, migration will fail
                Toast.makeText(ActivityNabuXMigration.this, R.string.update_fw_general_error_msg_, Toast.LENGTH_LONG).show();
                terminateMigration();
            }
        }
    };

    /**
     * Derives the bootloader MAC by subtracting one from the last byte, wrapping 00 to FF; for
     * example 11:22:33:44:55:10 gives 11:22:33:44:55:0F.
     */
    protected String getBootloaderAddress(String address) {
        // Expects the usual 17-character form, so the first 15 characters include the last colon
        // and the rest is the two-digit last byte.
        String base = address.substring(0, 15);
        String lastByte = address.substring(15);
        String lastByteUpdated = String.format("%02X", (Integer.valueOf(lastByte, 16) - 1) & 0xFF);
        Logger.d("booloader macaddress " + base + lastByteUpdated);
        return base + lastByteUpdated;
    }

    @Override
    public void onRestartBTSuccess() {
        // Reached after the restart step, which ends the whole migration successfully.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * check a Bluetooth Device is valid to Update Firmware.
     */
    protected boolean isValidBand(BluetoothDevice device) {


        // Returns true when the candidate's first or last MAC byte plus one equals the band's
        // matching byte; any input that does not parse as hex gives false.
        try {
            // check the first and last bytes of the device MAC address
            String macAddress = device.getAddress();
            if (TextUtils.isEmpty(macAddress) || !macAddress.contains(":")) {
                return false;
            }
            String[] array = macAddress.split(":");
            String sLastCode = array[0];
            String sEndCode = array[array.length - 1];

            long lastCode = Long.parseLong(sLastCode, 16);
            long endCode = Long.parseLong(sEndCode, 16);

            // The int literal 0xFFFFFFFF widens to -1, so a byte of FF plus one equals 0 and
            // matches a band byte of 00.
            if (lastCode == 0xFF) {
                lastCode = 0xFFFFFFFF;
            }
            if (endCode == 0xFF) {
                endCode = 0xFFFFFFFF;
            }

            // valid only if the first or last byte is one less than the band's MAC address.
            if (TextUtils.isEmpty(mDevice.mAddress) || !mDevice.mAddress.contains(":")) {
                return false;
            }
            array = mDevice.mAddress.split(":");
            sLastCode = array[0];
            sEndCode = array[array.length - 1];
            long targetLastCode = Long.parseLong(sLastCode, 16);
            long targetEndCode = Long.parseLong(sEndCode, 16);
            Logger.e(Utility.buildString("Target Mac address: ", mDevice.mAddress, " Start: ", sLastCode, " End: ", sEndCode));
            return (lastCode + 1 == targetLastCode || endCode + 1 == targetEndCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void terminateMigration(){
        // Stops the DFU service before cancelling so no upload keeps running after the activity is
        // finished.
        stopService(new Intent(this, MigrationDfuService.class));
        unRegisterReceiver();
        setResult(RESULT_CANCELED);
        finish();
    }
}

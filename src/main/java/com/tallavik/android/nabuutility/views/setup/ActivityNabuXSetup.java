/*
 * Runs a step-by-step Bluetooth setup for a wearable. It scans, connects (first through a
 * migration activity when the device advertises NABU_X_SERVICE_UUID), requests and checks a pin,
 * authenticates, then reads the device ID, serial number and system info in a chain. It then
 * associates the device through misoService, saves its settings, and opens either firmware update
 * or the guide. The int field status is the shared state machine: each event handler returns early
 * unless status matches the step it expects, and delayed runnables on mHandler recheck status to
 * detect timeouts. Failures go through gotoDeviceNotFound, and cancelSetup tears down the
 * connection, pending callbacks and the back stack.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.events.BLEScanCompletedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionFailedEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DeviceIDReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DisconnectionedEvent;
import com.tallavik.android.nabu.controller.device.events.GattFailedEvent;
import com.tallavik.android.nabu.controller.device.events.PinGenerationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.PinReadFailedEvent;
import com.tallavik.android.nabu.controller.device.events.SerialNumberReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadFailedEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TaskCancelledEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.BluetoothStateChangedEvent;
import com.tallavik.android.nabu.controller.system.events.NetworkConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.ActivityEnableLocationAccess;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.firmware_update.ActivityFirmwareUpdate;
import com.tallavik.android.nabuutility.views.guide.ActivityGuide;
import com.tallavik.android.nabuutility.views.nabux_migration.ActivityNabuXMigration;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Hosts the setup fragments and receives their callbacks through the listener interfaces it
 * implements; startSetup, startScanningForDevice and onTryAgain are the entry points those
 * fragments drive.
 */
public class ActivityNabuXSetup extends BaseBLEActivity
        implements F_SearchForNabuX.F_SearchForNabuX_Listener,
        F_DeviceNotFound.F_DeviceNotFound_Listener,
        F_NabuX_Charge_1.F_NabuX_Charge_1_Listener, F_MeetYourDevice.F_MeetYourDeviceListener {

    /**
     * Request code for ActivityNabuXMigration; onActivityResult only treats it as a migration
     * result while isMigrating is true.
     */
    private static final int MIGRATE_REQUEST_CODE = 123;
    /**
     * The state values are ordered, and several checks compare ranges rather than single values:
     * isSetupInProgress accepts 2 to 6, the disconnection handler accepts 2 to 5, and the GATT
     * failure handler accepts 2 to 5. Reordering or inserting a value changes which events are
     * handled.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_REQUEST_PIN = 3;
    private static final int STATE_AUTHENTICATING = 4;
    private static final int STATE_READ_SYSTEM_INFO = 5;
    private static final int STATE_ASSOCIATING = 6;
    private static final int STATE_SETUP_COMPLETED = 7;
    /**
     * Request code for ActivityEnableLocationAccess; a result other than RESULT_OK finishes this
     * activity.
     */
    private static final int ENABLE_LOCATION_REQUST_CODE = 152;
    /**
     * Holds the scan result list after paired devices and other models have been removed through
     * its iterator.
     */
    List<WearableDevice> scanResultList = null;
    /**
     * Kept so the Bluetooth turning-off handler can dismiss the restart prompt opened by
     * startScanningForDevice.
     */
    AlertDialog dialog;
    /**
     * Created only after authentication succeeds and filled by the ID, serial number and system
     * info events; those handlers ignore events while it is null, and cancelSetup sets it back to
     * null.
     */
    private WearableDevice mDevice;
    /**
     * Address of the device currently being set up, or empty when none is chosen; every device
     * event is compared against it before it is acted on.
     */
    private String mDeviceAddress = "";
    /**
     * Service UUID for the direct connect and for the reconnect after a successful migration.
     */
    private UUID mServiceUuid = WearableDevice.NABU_REFRESH_SERVICE_UUID;
    /**
     * Pin digits from the last PinGenerationSuccessEvent; authentication success joins its first
     * four entries into mDevice.mPinCode.
     */
    private int[] pinCode = null;
    /**
     * Passed to F_MeetYourDevice when the first fragment is created.
     */
    private int mMode = 1;

    /**
     * Current step of the setup state machine; starts at STATE_IDLE so the first scan request is
     * accepted.
     */
    private int status = STATE_IDLE;
    //Boolean state to check that the migration from previous version in progress.
    boolean isMigrating = false;
    /**
     * Bound to the main looper; every timeout is posted here, so removeCallbacksAndMessages(null)
     * drops all pending timeouts at once, not only the one for the current step.
     */
    Handler mHandler = null;
    //retry count for scanning and connecting, max retry count is 3
    int tryCount = 3;
    //to enable debug logging
    boolean enableLog = false;
    /**
     * Defaults to true so that below API 23, where the location check is skipped, setup never asks
     * for location access.
     */
    boolean isLocationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setup);
        // Keeps the screen on while this activity is visible so a long setup is not interrupted by
        // the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the background alarm and SyncService while setup runs; onDestroy sets the alarm
        // manager again.
        Utilities.stopAlarmManager(this);
        stopService(new Intent(this, SyncService.class));

        mHandler = new Handler(Looper.getMainLooper());
        // The first fragment is added only on a fresh create; after recreation the fragment
        // manager restores the existing back stack, and adding again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, F_MeetYourDevice.getInstance(mMode), F_MeetYourDevice.class.getSimpleName())
                    .addToBackStack(F_MeetYourDevice.class.getSimpleName()).commit();
        }

        // On API 23 and above, at least one of the GPS or network providers must be enabled; if
        // both are off, the user is sent to the location access screen.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            isLocationEnabled = isGps || isNetwork;
        }

        if (!isLocationEnabled) {
            requestLocationAccess();
        }
    }

    /**
     * Opens the location access screen for a result; the answer is handled in the
     * ENABLE_LOCATION_REQUST_CODE branch of onActivityResult.
     */
    private void requestLocationAccess() {
        Intent intent = new Intent(this, ActivityEnableLocationAccess.class);
        intent.putExtra("EXTRA_TITLE", "Setup");
        startActivityForResult(intent, ENABLE_LOCATION_REQUST_CODE);
    }

    /**
     * While a setup step is running (status 2 to 6), back asks for confirmation before cancelling.
     * Otherwise, more than two back stack entries cancel the setup, exactly two pop one entry, and
     * one or none finishes the activity.
     */
    @Override
    public void onBackPressed() {
        //cancel ble setup when press back while during device setup process
        if (isSetupInProgress()) {
            // Only the positive button cancels; the negative button leaves the running setup
            // untouched.
            ViewsUtils.notifyUser(this, "", getString(R.string.cancel_setup_message_x), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    cancelSetup();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
            // With three entries, for example, cancelSetup pops one entry, leaving the first two
            // on the stack.
            cancelSetup();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Checks run in a fixed order: network, then location, then Bluetooth. Each failed check shows
     * a message or request and returns before any scan starts. Network is checked here because
     * association at the end of the flow requires it.
     */
    @Override
    public void startSetup() {
        if(!Utility.isNetworkConnected(this)) {
            ViewsUtils.notifyUser(this, R.string.no_internet_connection_);
            return;
        }

        // Location is checked again because the provider settings can change after onCreate.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            isLocationEnabled = isGps || isNetwork;
        }

        if (!isLocationEnabled) {
            requestLocationAccess();
            return;
        }

        // When Bluetooth is off, the user is asked to enable it. On the positive answer the state
        // is read again, and scanning starts only if Bluetooth is now on; otherwise a message is
        // shown.
        if (!Utility.isBluetoothEnable(this)) {
            ViewsUtils.askUserToEnableBLE(this, new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (Utility.isBluetoothEnable(ActivityNabuXSetup.this)) {
                        showSeachForDeviceFragment();
                    } else {
                        ViewsUtils.notifyUser(ActivityNabuXSetup.this, R.string.turn_on_your_bluetooth_to_setup_your_nabu_x);
                    }
                }
                @Override
                public void onNegativeButtonClicked() {

                }
            });
        } else {
            showSeachForDeviceFragment();
        }
    }

    /**
     * Skipped when the activity is finishing or destroyed. commitAllowingStateLoss lets the
     * transaction run even if it comes from a dialog callback after the state was saved.
     */
    public void showSeachForDeviceFragment() {
        if(!isFinishing() && !isDestroyed()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim)
                    .replace(R.id.container, new F_SearchForNabuX(), F_SearchForNabuX.class.getSimpleName())
                    .addToBackStack(F_SearchForNabuX.class.getSimpleName()).commitAllowingStateLoss();

            //start scanning for Nabu X
            startScanningForDevice();
        }
    }

    /**
     * Scanning starts only from STATE_IDLE, and status is set to STATE_SCANNING so the
     * scan-completed handler accepts its result. tryCount counts down on failed scans and
     * timeouts. For example, after three failures (3, 2, 1, 0) the next call shows the restart
     * prompt and resets the count to 3. Either button on that prompt starts the scan.
     */
    @Override
    public void startScanningForDevice() {
        if (status == STATE_IDLE) {
            status = STATE_SCANNING;
            //If try count is finished then ask user to restart BLE, then restart scanning
            if (tryCount <= 0) {
                //reset try count
                tryCount = 3;
                dialog = ViewsUtils.notifyUser(this, "", getString(R.string.restart_ble_request), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        startScanning(WearableDevice.NABU_X_SERVICE_UUID);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        startScanning(WearableDevice.NABU_X_SERVICE_UUID);
                    }
                });
            } else {
                //just try another scanning
                super.startScanning(WearableDevice.NABU_X_SERVICE_UUID);
            }
        } else {
            // Any call made while another step is running is ignored apart from this log line.
            Logger.d("State: " + status);
        }
    }

    /**
     * when scanning is completed, keep only unpaired devices of the expected model.
     * If exactly 1 device is left, connect to it
     */
    public void onEventMainThread(final BLEScanCompletedEvent event) {
        // Stale or duplicate completions are ignored, and status returns to idle so a failure path
        // can lead to a new scan.
        if (status != STATE_SCANNING) return;
        status = STATE_IDLE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //clear previous device address
                mDeviceAddress = "";
                scanResultList = event.getWearableDevices();
                if (event.getWearableDevices() != null) {
                    //remove paired devices and devices of other models
                    for (Iterator<WearableDevice> iter = scanResultList.iterator(); iter.hasNext(); ) {
                        WearableDevice wd = iter.next();
                        // Removes any device whose address is already paired or whose mModel is
                        // not the string "02". For example, three results with one paired and one
                        // of another model leave exactly one.
                        if (appSingleton.getPairedDeviceList(ActivityNabuXSetup.this).contains(wd.mAddress) || !TextUtils.equals(wd.mModel, "02")) {
                            iter.remove();
                        }
                    }

                    // Zero devices counts as a failed try; one device proceeds by its service
                    // UUID; more than one goes to F_DeviceNotFound with the multiple flag and
                    // leaves tryCount unchanged.
                    if (scanResultList.size() == 0) {
                        Toast.makeText(ActivityNabuXSetup.this, getString(R.string.no_device_found), Toast.LENGTH_SHORT).show();
                        tryCount--;
                        gotoDeviceNotFound(false);
                    } else if (scanResultList.size() == 1) {
                        Toast.makeText(ActivityNabuXSetup.this, getString(R.string.one_device_found), Toast.LENGTH_SHORT).show();
                        mDeviceAddress = scanResultList.get(0).mAddress;
                        // A device advertising NABU_X_SERVICE_UUID takes the migration path:
                        // isMigrating is set, and the connection-success handler then launches
                        // ActivityNabuXMigration instead of requesting a pin.
                        if (TextUtils.equals(scanResultList.get(0).mServiceUUID, WearableDevice.NABU_X_SERVICE_UUID.toString())) {
                            isMigrating = true;
                            status = STATE_CONNECTING;

                            connectToDevice(mDeviceAddress, WearableDevice.NABU_X_SERVICE_UUID);

                            if (enableLog)
                                Logger.d("NabuXSetup: Connecting " + mDeviceAddress);
                            //check connect status after 30 Seconds
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (enableLog)
                                        Logger.d("NabuXSetup: Connect Timeout!");
                                    //if still in connecting state, retry
                                    if (status == STATE_CONNECTING) {
                                        tryCount--;
                                        gotoDeviceNotFound(false);
                                    }
                                }
                            }, 30000);

                            // The search fragment is told a device was found only if it is still
                            // attached under its tag and an address was chosen.
                            F_SearchForNabuX f = (F_SearchForNabuX) getSupportFragmentManager().findFragmentByTag(F_SearchForNabuX.class.getSimpleName());
                            if (f != null && !TextUtils.isEmpty(mDeviceAddress)) {
                                f.onDeviceFound();
                            }
                        } else if (TextUtils.equals(scanResultList.get(0).mServiceUUID, WearableDevice.NABU_REFRESH_SERVICE_UUID.toString())) {
                            isMigrating = false;
                            status = STATE_CONNECTING;
                            //connect to the device
                            if (enableLog) Logger.d("NabuXSetup:  Connecting " + mDeviceAddress);
                            connectToDevice(mDeviceAddress, mServiceUuid);

                            //check connect status after 30 Seconds
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (enableLog) Logger.d("NabuXSetup: Connect Timeout!");
                                    //if still in connecting state, retry
                                    if (status == STATE_CONNECTING) {
                                        tryCount--;
                                        gotoDeviceNotFound(false);
                                    }
                                }
                            }, 30000);


                            F_SearchForNabuX f = (F_SearchForNabuX) getSupportFragmentManager().findFragmentByTag(F_SearchForNabuX.class.getSimpleName());
                            if (f != null && !TextUtils.isEmpty(mDeviceAddress)) {
                                f.onDeviceFound();
                            }
                        } else {//invalid device
                            gotoDeviceNotFound(false);
                        }
                    } else {
                        Toast.makeText(ActivityNabuXSetup.this, scanResultList.size() + getString(R.string.devices_found), Toast.LENGTH_SHORT).show();

                        //go to device not found with multiple devices found
                        gotoDeviceNotFound(true);
                    }
                } else {
                    Toast.makeText(ActivityNabuXSetup.this, getString(R.string.no_device_found), Toast.LENGTH_SHORT).show();
                    tryCount--;
                    gotoDeviceNotFound(false);
                }
            }
        });
    }


    /**
     * Once connected to BLE device, start migration or send the request to read the pin code of that device
     */
    public void onEventMainThread(ConnectionSuccessEvent event) {
        // Accepted only while connecting and only for mDeviceAddress, so late events from an
        // earlier attempt are dropped.
        if (status != STATE_CONNECTING) return;
        //If connected to immediate device
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {

            //clear runnables
            mHandler.removeCallbacksAndMessages(null);

            if (enableLog)
                Logger.d("NabuXSetup: OnDeviceConnectionSuccess ", event.getAddress());
            // Status stays STATE_CONNECTING while the migration activity runs. onPause skips
            // cancelSetup while isMigrating is true, so opening this activity does not tear down
            // the setup.
            if (isMigrating) {
                Intent intent = new Intent(this, ActivityNabuXMigration.class);
                intent.putExtra("EXTRA_ADDRESS", mDeviceAddress);
                startActivityForResult(intent, MIGRATE_REQUEST_CODE);
            } else {
                //Request the pin code from the device
                if (enableLog) Logger.d("NabuXSetup: Requesting Pin ...");
                // Status changes before the requests are sent so that a PinReadFailedEvent
                // arriving quickly is accepted by its status guard.
                status = STATE_REQUEST_PIN;

                //enable indication to read pin auth from the device
                //and then request the pin code of the device,
                bleTaskUtils.enableAuthIndication(this, mDeviceAddress);
                requestPinCode(mDeviceAddress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //notify the fragment of the connection success
                        F_SearchForNabuX f = (F_SearchForNabuX) getSupportFragmentManager().findFragmentByTag(F_SearchForNabuX.class.getSimpleName());
                        if (f != null) {
                            f.onConnectionSuccess();
                        }
                    }
                });

                //If the pin code has not been received after 60 seconds, read it again
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //reading pin code automatically, if failed to read
                        if (status == STATE_REQUEST_PIN) {
                            if (enableLog) Logger.d("NabuXSetup: Reading pin ...");
                            readPinCode(mDeviceAddress);
                        }
                    }
                }, 60000);
            }
        }
    }

    /**
     * when failed to connect device, Go to Device Not found
     */
    public void onEventMainThread(ConnectionFailedEvent event) {
        // A failure for another address is only logged; a matching failure uses up one try and
        // shows the not-found screen.
        if (status != STATE_CONNECTING) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if (enableLog)
                Logger.d("NabuXSetup: onDeviceConnectionFail");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // moving to device not found frag
                    tryCount--;
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if (enableLog)
                Logger.d("NabuXSetup: onDeviceConnectionFail: address is not matched");

        }
    }

    /**
     * on returned result from Migration or location access request
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful migration reconnects to the same address with mServiceUuid and clears
        // isMigrating, so the next connection success takes the pin path. Any other migration
        // result, or an empty address, cancels the setup.
        if (isMigrating && requestCode == MIGRATE_REQUEST_CODE) {
            if (enableLog)
                Logger.d("NabuXSetup: Migration result: " + (resultCode == RESULT_OK ? "Success" : "Failed"));

            // If returned result is success, start connecting to that device with device connectivity
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(mDeviceAddress)) {
                //If Migration success then connect to Nabu Refresh
                isMigrating = false;
                if (enableLog)
                    Logger.d("NabuXSetup: Connecting .. " + mDeviceAddress);
                status = STATE_CONNECTING;
                // Starts the second connection of the migration path, guarded by the same
                // 30-second timeout as a direct connect.
                connectToDevice(mDeviceAddress, mServiceUuid);

                F_SearchForNabuX f = (F_SearchForNabuX) getSupportFragmentManager().findFragmentByTag(F_SearchForNabuX.class.getSimpleName());
                if (f != null && !TextUtils.isEmpty(mDeviceAddress)) {
                    f.onDeviceFound();
                }

                //Check connect status
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enableLog)
                            Logger.d("NabuXSetup: Connect Timeout!");
                        //if still in connecting state, retry
                        if (status == STATE_CONNECTING) {
                            tryCount--;
                            gotoDeviceNotFound(false);
                        }
                    }
                }, 30000);
            } else {
                cancelSetup();
            }
        } else if (requestCode == ENABLE_LOCATION_REQUST_CODE) {
            if (resultCode == RESULT_OK) {
                isLocationEnabled = true;
            } else {
                finish();
            }
        } else {
            if (enableLog) Logger.d("NabuXSetup: Migrating is false");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * when pin code request failed, Go to Device Not found
     */
    public void onEventMainThread(PinReadFailedEvent event) {
        // Accepted only while waiting for the pin. On a matching address, one back stack entry is
        // popped before the not-found screen is shown; tryCount is not changed.
        if (status != STATE_REQUEST_PIN) return;

        if (enableLog)
            Logger.d("NabuXSetup: Pin request failed!");

        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //go back to the previous fragment
                    getSupportFragmentManager().popBackStack();
                    //go to device not found
                    gotoDeviceNotFound(false);
                }
            });
        }
    }


    /**
     * Resets status to idle, so status-guarded handlers drop further events from this attempt and
     * startScanningForDevice accepts the next scan. The device is not disconnected here;
     * cancelSetup does that.
     */
    private void gotoDeviceNotFound(boolean hasMultipleDevices) {
        status = STATE_IDLE;
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, F_DeviceNotFound.getInstance(hasMultipleDevices), F_DeviceNotFound.class.getSimpleName())
                .addToBackStack(F_DeviceNotFound.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * after pin code received, If pin code is valid, authenticating the pin code with the Device
     */
    public void onEventMainThread(final PinGenerationSuccessEvent event) {
        // Unlike the other handlers, this one has no status guard and acts on any non-null pin for
        // mDeviceAddress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getPin() != null && event.getAddress().equals(mDeviceAddress)) {
                    //clear runnables
                    mHandler.removeCallbacksAndMessages(null);
                    pinCode = event.getPin();
                    if (enableLog) {
                        Logger.d("NabuXSetup: Pin code read success");
                    }

                    // The entries are summed to detect an all-zero pin. For example, {0,0,0,0}
                    // sums to 0 and goes to not found, while {1,2,3,4} sums to 10 and goes on to
                    // authentication.
                    int pinSum = 0;
                    for (int i : pinCode) {
                        pinSum += i;
                    }
                    // If the pin code received from tracker is 0000, go to device not found
                    if (pinSum == 0) {
                        if (enableLog)
                            Logger.d("NabuXSetup: Pin code is zero");
                        gotoDeviceNotFound(false);
                    } else {
                        if (enableLog)
                            Logger.d("NabuXSetup: Authenticating...");

                        //Start Authenticating with pin code
                        authenticateDevice(pinCode);
                    }
                }
            }
        });

    }

    /**
     * Authenticating the pin code with the Device
     */
    public void authenticateDevice(int[] pinCode) {
        // Overloads the parent's two-argument method with the current address. Status is set
        // before sending, so the authentication result handlers accept the response. A 30-second
        // timeout uses up one try if no result has changed the status.
        status = STATE_AUTHENTICATING;
        super.authenticateDevice(mDeviceAddress, pinCode);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //if timeout then move to not found frag, to retry
                if (status == STATE_AUTHENTICATING) {
                    if (enableLog)
                        Logger.d("NabuXSetup: Authentication time out");
                    tryCount--;
                    gotoDeviceNotFound(false);
                }
            }
        }, 30000);
    }

    /**
     * once authenticated, read the device id
     */
    public void onEventMainThread(final AuthenticationSuccessEvent event) {
        // Runs only during authentication and for mDeviceAddress; its success starts the read
        // chain of device ID, then serial number, then system info.
        if (status != STATE_AUTHENTICATING) return;
        //if authenticated for correct device address, proceed further to associate and others
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //clear timeout runnable
                    mHandler.removeCallbacksAndMessages(null);
                    if (enableLog) Logger.d("NabuXSetup: onAuth success!");
                    mDevice = new WearableDevice();
                    mDevice.mAddress = mDeviceAddress;
                    // Builds the pin string from the first four entries, so {1,2,3,4} becomes
                    // "1234"; the array must hold at least four values.
                    if (pinCode != null) {
                        mDevice.mPinCode = String.valueOf(pinCode[0]) + String.valueOf(pinCode[1]) + String.valueOf(pinCode[2]) + String.valueOf(pinCode[3]);
                        //move on to read the device id
                        status = STATE_READ_SYSTEM_INFO;

                        //Add this device to connected device Address
                        AppSingleton.getInstance().getConnectedDevice().add(event.getAddress());
                        readDeviceID(mDeviceAddress);
                        F_SearchForNabuX f = (F_SearchForNabuX) getSupportFragmentManager().findFragmentByTag(F_SearchForNabuX.class.getSimpleName());
                        if (f != null) {
                            f.onAuthSuccess();
                        }
                    } else {
                        Logger.e("Pin code is null");
                        // With no stored pin the setup cannot continue, so after the dialog is
                        // dismissed it is cancelled and started again from the network check.
                        ViewsUtils.notifyUser(ActivityNabuXSetup.this, R.string.setup_device_is_failed_, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelSetup();
                                startSetup();
                            }
                        });
                    }
                }
            });
        } else {
            Logger.d("onAuthSuccess: address is not matched");
        }
    }

    /**
     * when authentication failed, Go to Device Not found
     */
    public void onEventMainThread(AuthenticationFailedEvent event) {
        // A matching failure goes to the not-found screen without decrementing tryCount, unlike
        // the authentication timeout.
        if (status != STATE_AUTHENTICATING) return;

        if (enableLog)
            Logger.d("NabuXSetup: Auth failed!");

        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Go to device not found frag
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            Logger.d("onAuthFailed: address is not matched");
        }
    }

    /**
     * after read the device id, and read serial number once device id read is success
     */
    public void onEventMainThread(DeviceIDReadSuccessEvent event) {
        //if device id event receiving from right device address then read serial number
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
            // There is no status guard here; mDevice being non-null stands in for it, since it
            // exists only between authentication success and cancelSetup.
            if (enableLog) Logger.d("NabuXSetup: DeviceId: " + event.getDeviceID());
            mDevice.mDeviceId = event.getDeviceID();
            //read serial number
            super.readDeviceSerialNumber(mDeviceAddress);
        } else {
            if (enableLog) Logger.d("On DeviceIDReadSuccess: address is not matched");
        }
    }

    /**
     * after reading the serial number, read the system info once serial number is success
     */
    public void onEventMainThread(SerialNumberReadSuccessEvent event) {
        //if serial number event receiving from right device address then read system info (Hardware, firmware, etc.)
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
            // Stores the serial number, then asks for system info, the last read before
            // association.
            mDevice.mSerialNumber = event.getSerialNumber();
            if (enableLog)
                Logger.d("NabuXSetup: Serial number: " + event.getSerialNumber());
            //read system info
            super.readDeviceSystemInfo(mDeviceAddress);

        } else {
            Logger.d("On DeviceIDReadSuccess: address is not matched");
        }
    }

    /**
     * if system info read is success, start associate
     */
    public void onEventMainThread(SystemInfoReadSuccessEvent event) {
        // Fills the type, model and versions from the device itself, then starts association.
        // mModel here comes from system info, not from the scan result that was filtered on "02".
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
        if (enableLog) {
            Logger.d("NabuXSetup: Type: " + event.getType()
                    + " \n Model: " + event.getModel()
                    + " \n Firmware: " + event.getSoftwareVersion()
                    + " \n Hardware: " + event.getHardwareVersion());
        }
        mDevice.mType = event.getType();
        mDevice.mModel = event.getModel();
        mDevice.mSoftwareVersion = event.getSoftwareVersion();
        mDevice.mHardwareVersion = event.getHardwareVersion();

        startAssociateDevice();
        } else {
            Logger.d("onSystemInfoSuccess: address is not matched");
        }
    }


    /**
     * Go to Device Not found, when system info is failed to read
     */
    public void onEventMainThread(SystemInfoReadFailedEvent event) {
        // No status guard: any matching failure sends the user to the not-found screen, even
        // outside the read step.
        if (enableLog) Logger.d("NabuXSetup: System info read failed!");
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Go to device not found frag
                    gotoDeviceNotFound(false);
                }
            });
        }
    }

    /**
     * To associate device, Request miso with device pin code, device address, serial number,
     * system info and device id to associate with miso
     */
    private void startAssociateDevice() {
        // Status becomes STATE_ASSOCIATING, which is still inside isSetupInProgress, so losing the
        // network or pressing back during the request cancels the setup. Without a connection the
        // setup is cancelled and the user is told to enable the network.
        if (enableLog) Logger.d("NabuXSetup: Associating " + mDevice.toString());
        status = STATE_ASSOCIATING;
        if (Utility.isNetworkConnected(this)) {
            misoService.newBandAssociateProcessor().request(this,
                    mDevice.mDeviceId,
                    mDevice.mModel,
                    mDevice.mPinCode,
                    mDevice.mAddress,
                    mDevice.mSerialNumber,
                    mDevice.mHardwareVersion,
                    mDevice.mSoftwareVersion,
                    new RequestCallback<Boolean>() {
                        @Override
                        public void onRequestSuccess(Boolean result) {
                            // Callbacks that arrive after the activity is finishing or destroyed
                            // are dropped, so no dialogs or activities are started from a dead
                            // screen.
                            if (isFinishing() || isDestroyed()) return;

                            if (result) {
                                if (enableLog)
                                    Logger.d("NabuXSetup: Association success");
                                // Only one paired device is kept. If one exists, it is dissociated
                                // by the current device ID, with no callback, and removed locally
                                // before the new device is added.
                                if (appSingleton.getPairedDeviceList(ActivityNabuXSetup.this).size() > 0) {
                                    //If there is already paired device, remove it from Miso and from DB
                                    //disassociate already associated device from Miso
                                    misoService.newBandDissociateProcessor()
                                            .request(ActivityNabuXSetup.this,
                                                    appSingleton.getCurrentDeviceId(ActivityNabuXSetup.this),
                                                    null);

                                    //remove that device from Saving list
                                    appSingleton.removeDevice(ActivityNabuXSetup.this, appSingleton.getCurrentDevice(ActivityNabuXSetup.this));
                                }
                                //add this device to saving library
                                appSingleton.addToPairedDevice(ActivityNabuXSetup.this, mDevice);

                                //save device id, model, serial number and unit
                                NabuSettings settings = new NabuSettings();
                                settings.DeviceID = mDevice.mDeviceId;
                                settings.Model = mDevice.mModel;
                                settings.SerialNumber = mDevice.mSerialNumber;

                                UserDataV7 userData = AppSingleton.getInstance().getSDKUserData(ActivityNabuXSetup.this);
                                if(userData != null && userData.GetHeightFitnessUnit() != null) {
                                    if (userData.GetHeightFitnessUnit() == FitnessUnit.Imperial) {
                                        settings.DisplayUnit = 1; //ft
                                    } else {
                                        settings.DisplayUnit = 0; //m
                                    }
                                }

                                // Settings are saved locally first, then uploaded for the same
                                // device ID.
                                BandSettingsFactory.getInstance().saveSettings(ActivityNabuXSetup.this, mDevice.mDeviceId, settings, true);
                                //upload settings
                                BandSettingsFactory.getInstance().uploadSettings(ActivityNabuXSetup.this, mDevice.mDeviceId);

                                // STATE_SETUP_COMPLETED (7) lies outside the in-progress range 2
                                // to 6, so onPause and later network or back events no longer
                                // cancel the finished setup.
                                status = STATE_SETUP_COMPLETED;

                                //checking firmware update
                                checkSoftwareUpdate();
                            } else {
                                // A false result from the server is handled exactly like a request
                                // failure.
                                onRequestFailed("association refused");
                            }
                        }

                        @Override
                        public void onRequestFailed(String errorMessage) {
                            if (isFinishing() || isDestroyed()) return;
                            if (enableLog)
                                Logger.d("NabuXSetup:  Assocaiteion failed: " + errorMessage);
                            // After the dialog is dismissed, the setup is cancelled and restarted
                            // from the network check.
                            ViewsUtils.notifyUser(ActivityNabuXSetup.this, R.string.syncing_is_failed_try_again_, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cancelSetup();
                                    startSetup();
                                }
                            });
                        }
                    });
        } else {
            cancelSetup();
            ViewsUtils.notifyUser(this, R.string.enable_network_connection_to_setup_your_tracker);
        }
    }

    /**
     * when a BLE task is cancelled while reading the device info, Go to Device Not found
     */
    public void onEventMainThread(TaskCancelledEvent event) {
        // Only cancellations during the read step are handled; one back stack entry is popped
        // before the not-found screen is shown.
        if (status != STATE_READ_SYSTEM_INFO) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if (enableLog)
                Logger.d("NabuXSetup: onTaskFailed: status " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().popBackStack();
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if (enableLog)
                Logger.d("NabuXSetup: onTaskFailed: address is not matched");
        }
    }

    /**
     * On Device Disconnection during the setup in specified state, Go to Device not found frag
     */
    public void onEventMainThread(DisconnectionedEvent event) {
        // Disconnections count only from connecting through the read step (2 to 5); during
        // association and after completion they are ignored.
        if (status < STATE_CONNECTING || status >= STATE_ASSOCIATING) return;
        //check if disconnection address is of the right device address
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if (enableLog)
                Logger.d("NabuXSetup: onDeviceDisconnect " + mDeviceAddress);
            //also remove this from the connected device list
            AppSingleton.getInstance().getConnectedDevice().remove(event.getAddress());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //go to device not found frag
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if (enableLog)
                Logger.d("NabuXSetup: onDeviceDisconnect: address is not matched");
        }
    }

    /**
     * when bluetooth is turning off, cancel the setup and notify the user
     */
    public void onEventMainThread(BluetoothStateChangedEvent event) {
        // Acts whenever Bluetooth starts turning off, whatever the status: the restart prompt is
        // dismissed if showing, the setup is cancelled and the user is told to turn Bluetooth on.
        if (event.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            cancelSetup();
            ViewsUtils.notifyUser(this, R.string.turn_on_your_bluetooth_to_setup_your_tracker);
        }
    }

    /**
     * when Network state changed, when network disconnected and in setup state, cancel setup
     */
    public void onEventMainThread(NetworkConnectionStateChangedEvent event) {
        // Cancels only while a setup step is running and the event's state is 0; earlier screens
        // are left as they are.
        if (event.getState() == 0 && isSetupInProgress()) {
            cancelSetup();
            ViewsUtils.notifyUser(this, R.string.enable_network_connection_to_setup_your_tracker);
        }
    }

    /**
     * if a firmware update is available, go to Firmware update activity, otherwise go to the guide
     */
    public void checkSoftwareUpdate() {
        // Called once association succeeds. Both branches finish this activity, so the back button
        // does not return to setup. Nothing happens if mDevice is null.
        if (enableLog)
            Logger.d("NabuXSetup: onCheckSoftwareUpdate! =========== Succes");
        //check if any update is available to this device, go to software update activity
        if (mDevice != null) {
            if (FWUpdateUtils.hasNewFWUpdate(this, mDevice)) {
                startActivity(new Intent(this, ActivityFirmwareUpdate.class));
                finish();
            } else {
                Intent intent = new Intent(this, ActivityGuide.class);
                intent.putExtra(Constants.EXTRA_MODEL, 1);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * when gatt exception happened during the setup after scanning, show an error message
     */
    public void onEventMainThread(GattFailedEvent event) {
        // Shows an error only from connecting through the read step; status is left unchanged, so
        // the flow continues or times out as before.
        if (status < STATE_CONNECTING || status > STATE_READ_SYSTEM_INFO) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //show message
                ViewsUtils.notifyUser(ActivityNabuXSetup.this, getString(R.string.general_bluetooth_error));
            }
        });
    }

    /**
     * Resets status, drops mDevice and every pending timeout, then disconnects mDeviceAddress and
     * removes it from the connected list before clearing it. The order matters, because the
     * address is needed for the disconnect.
     */
    private void cancelSetup() {
        if (enableLog) Logger.d("NabuXSetup: Cancel Setup: status: " + status);
        status = STATE_IDLE;
        mDevice = null;
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        super.disconnectDevice(mDeviceAddress);
        AppSingleton.getInstance().getConnectedDevice().remove(mDeviceAddress);
        mDeviceAddress = "";
        // Pops stackCount minus two entries and keeps the bottom two. For example, four entries
        // give two pops (i = 1 and 2). If popping throws, the activity is finished instead.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 1; i < stackCount - 1; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                finish();
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Leaving the screen during setup cancels it, except while migrating, because the migration
     * activity itself pauses this one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isSetupInProgress()) {
            if (!isMigrating) {
                cancelSetup();
            }
        }
    }

    /**
     * If pin read or authenticate is failed, cancel the setup and start it again
     */
    @Override
    public void onTryAgain() {
        // Fragment retry: a full cancel followed by a fresh start, so all checks and the scan run
        // again from idle.
        cancelSetup();
        startSetup();
    }

    /**
     * True for connecting, pin request, authenticating, reading info and associating (2 to 6);
     * false for idle, scanning and completed.
     */
    private boolean isSetupInProgress() {
        return status >= STATE_CONNECTING && status <= STATE_ASSOCIATING;
    }

    @Override
    protected void onDestroy() {
        // Sets the alarm manager again, undoing the stop done in onCreate.
        Utilities.setAlarmManager(this);
        super.onDestroy();
    }
}

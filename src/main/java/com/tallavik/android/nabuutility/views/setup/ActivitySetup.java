/*
 * Runs the pairing flow for a wearable band as a state machine held in the integer status. The
 * flow steps through scan, connect, PIN request, authentication, reads of device ID, serial number
 * and system info, and then server association. User actions arrive through the fragment listener
 * methods (startSetup, startScanningForDevice, authenticateDevice, onTryAgain). BLE, system and
 * network results arrive as onEventMainThread handlers, and most of them ignore events outside the
 * state or address they expect. Each successful step triggers the next request, while failures,
 * timeouts and disconnects lead to gotoDeviceNotFound or cancelSetup, which both put status back
 * to idle. After association the band's initial settings are saved and uploaded, and the flow
 * hands off to the firmware update or guide screen.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.app.Activity;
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
import com.tallavik.android.nabu.base.db.models.Alarm;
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
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Hosts the setup fragments in R.id.container and implements each of their listener interfaces, so
 * the fragments drive the flow by calling back into this activity.
 */
public class ActivitySetup extends BaseBLEActivity implements
        F_SearchForDevice.F_SearchForDevice_Listener,
        F_SetupPinEntry.F_SetupPinEntry_Listener,
        F_DeviceNotFound.F_DeviceNotFound_Listener,
        F_WearYourSmartBand.F_WearYourSmartBand_Listener ,
        F_MeetYourDevice.F_MeetYourDeviceListener{
    /**
     * Scan results after filtering; the event's own list is filtered in place and kept here.
     */
    List<WearableDevice> scanResultList = null;
    /**
     * Address of the single band being set up; empty when no target is chosen. Handlers compare it
     * with each event's address to drop events from other devices.
     */
    private String mDeviceAddress = "";
    /**
     * Service UUID passed to both scanning and connecting.
     */
    private UUID mServiceUuid = WearableDevice.NABU_REFRESH_SERVICE_UUID;
    /**
     * Digits entered on the PIN screen, kept so the PIN string can be built once authentication
     * succeeds.
     */
    private int[] pinCode = null;
    /**
     * Created only after authentication succeeds and filled in by the ID, serial and system-info
     * reads. It is null before that and after cancelSetup, which makes the read handlers ignore
     * late events.
     */
    private WearableDevice mDevice;
    /**
     * Current step, one of the STATE_ constants. The numeric order of these constants matters
     * because isSetupInProgress, the disconnect handler and the GATT handler test ranges of them.
     */
    private int status = 0;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_REQUEST_PIN = 3;
    private static final int STATE_AUTHENTICATING = 4;
    private static final int STATE_READ_SYSTEM_INFO = 5;
    private static final int STATE_ASSOCIATING = 6;
    private static final int STATE_SETUP_COMPLETED = 7;
    /**
     * Request code for the location screen, matched in onActivityResult.
     */
    private static final int ENABLE_LOCATION_REQUST_CODE = 152;
    /**
     * Dialog asking the user to restart Bluetooth, kept so it can be dismissed when Bluetooth
     * turns off.
     */
    AlertDialog dialog;
    /**
     * Main-thread handler carrying the 30 second connect and authentication timeouts;
     * removeCallbacksAndMessages(null) on it clears all of them at once.
     */
    Handler mHandler = null;
    /**
     * Failures left before the next scan first shows the restart-Bluetooth dialog. It is
     * decremented on no-device results and timeouts, and reset to 3 when the dialog is shown.
     */
    int tryCount = 3;
    /**
     * False, so the calls guarded by it log nothing.
     */
    boolean enableLog = false;
    /**
     * Mode passed to the fragments: 2 for model 04, otherwise 0.
     */
    int mMode = 0;
    /**
     * Model a scanned device must report to be kept; onCreate replaces it with the intent extra,
     * which can leave it null.
     */
    String mModel = "03";

    /**
     * Stays true below API 23, where no location check is made.
     */
    boolean isLocationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra gives null here, which TextUtils.equals treats as not "04", so mode 0 is
        // used.
        mModel = getIntent().getStringExtra(Constants.EXTRA_MODEL);
        if(TextUtils.equals(mModel,"04"))
            mMode = 2;
        else mMode = 0;
        // Periodic syncing is stopped while setup runs; onDestroy sets the alarm manager again.
        Utilities.stopAlarmManager(this);
        stopService(new Intent(this, SyncService.class));
        // Bound to the main looper so the timeout runnables touch fragments and status on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Only on first creation; after recreation the fragment manager restores its own
        // fragments.
        if(savedInstanceState== null){
            getSupportFragmentManager().beginTransaction().replace(R.id.container, F_MeetYourDevice.getInstance(mMode), F_MeetYourDevice.class.getSimpleName()).commit();
        }

        // On API 23 and above, location counts as enabled when either the network or the GPS
        // provider is on.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isLocationEnabled = gpsEnabled || networkEnabled;
        }

        // The result of the location screen is handled in onActivityResult, which finishes this
        // activity unless the user enabled location.
        if(!isLocationEnabled){
            requestLocationAccess();
        }
    }
    /**
     * Starts the location screen for a result under ENABLE_LOCATION_REQUST_CODE, with the title
     * passed as an extra.
     */
    private void requestLocationAccess(){
        Intent intent = new Intent(this, ActivityEnableLocationAccess.class);
        intent.putExtra("EXTRA_TITLE", "Setup");
        startActivityForResult(intent, ENABLE_LOCATION_REQUST_CODE);
    }
    @Override
    public void onBackPressed() {
        // From connecting through associating, back asks for confirmation before cancelling; the
        // negative button leaves setup running.
        if(isSetupInProgress()){// in progress
            ViewsUtils.notifyUser(this, "", getString(R.string.cancel_setup_message_), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    cancelSetup();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
            // With more than two back stack entries, back cancels the whole attempt, which unwinds
            // several screens, instead of leaving only one.
            cancelSetup();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // With exactly two entries, model 04 cancels while other models step back one screen.
            if(TextUtils.equals(mModel, "04")) {
                cancelSetup();
            }
            else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // With one entry or none, back behaves as normal.
            super.onBackPressed();
        }
    }

    @Override
    public void startSetup() {
        // Association needs the network, so setup refuses to start without one.
        if(!Utility.isNetworkConnected(this)){
            ViewsUtils.notifyUser(this, R.string.no_internet_connection_);
            return;
        }
        // Location is checked again here because it may have been turned off after onCreate.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isLocationEnabled = (gpsEnabled || networkEnabled);
        }

        // Checks run in order, location then Bluetooth; the search screen opens only when both
        // pass.
        if(!isLocationEnabled){
            requestLocationAccess();
        } else if (!Utility.isBluetoothEnable(this)) {
            ViewsUtils.askUserToEnableBLE(this, new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Bluetooth is checked again after the dialog, since the positive button alone
                    // does not prove it was turned on.
                    if(Utility.isBluetoothEnable(ActivitySetup.this)) {
                        showSeachForDeviceFragment();
                    } else {
                        ViewsUtils.notifyUser(ActivitySetup.this, R.string.turn_on_your_bluetooth_to_setup_your_tracker);
                    }
                }

                @Override
                public void onNegativeButtonClicked() {
                    //do nothing
                }
            });
        } else {
            showSeachForDeviceFragment();
        }
    }

    /**
     * Puts the search screen on the back stack and starts scanning, or does nothing when the
     * activity is finishing or destroyed. commitAllowingStateLoss lets the transaction commit
     * without throwing even after the activity state was saved.
     */
    public void showSeachForDeviceFragment() {
        if(!isFinishing() && !isDestroyed()) {
            getSupportFragmentManager().beginTransaction().
                    setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim, R.anim.f_enter_anim, R.anim.f_exit_anim).
                    replace(R.id.container, F_SearchForDevice.getInstance(mMode),
                            F_SearchForDevice.class.getSimpleName()).
                    addToBackStack(F_SearchForDevice.class.getSimpleName()).
                    commitAllowingStateLoss();
            startScanningForDevice();
        }
    }
    @Override
    public void startScanningForDevice() {
        // Scanning only starts from idle, so a second call while a scan or connection is running
        // is just logged.
        if (status == STATE_IDLE) {
            status = STATE_SCANNING;
            // tryCount starts at 3. For example, three no-device results drop it to 0, so the
            // fourth attempt first shows the restart-Bluetooth dialog and resets the count; either
            // button then starts the scan.
            if(tryCount <= 0){
                tryCount = 3;
                dialog = ViewsUtils.notifyUser(this, "",getString(R.string.restart_ble_request), getString(R.string.ok), getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        startScanning(mServiceUuid);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        startScanning(mServiceUuid);
                    }
                });
            } else {
                super.startScanning(mServiceUuid);
            }
        } else{
            if(enableLog)
                Logger.d("ActivitySetup: "+"State " + status);
        }
    }



    /**
     * Handles the end of a scan only while scanning. Status returns to idle before the results are
     * examined, so each branch below either moves on to connecting or goes to the not-found
     * screen.
     */
    public void onEventMainThread(final BLEScanCompletedEvent event) {
        if (status != STATE_SCANNING) {
            //not scanning
            return;
        }
        status = STATE_IDLE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The address is cleared first so that a previous target cannot match later
                // connection events.
                mDeviceAddress = "";
                scanResultList = event.getWearableDevices();
                if (event.getWearableDevices() != null) {
                    Iterator<WearableDevice> iterator = scanResultList.iterator();
                    while (iterator.hasNext()) {
                        WearableDevice device = iterator.next();
                        // Drops bands that are already paired and bands of another model. For
                        // example, three results where one is paired and one reports another model
                        // leave a single band, which is then connected.
                        if (appSingleton.getPairedDeviceList(ActivitySetup.this).contains(device.mAddress)
                                || !TextUtils.equals(device.mModel, mModel))
                            iterator.remove();
                    }
                    // No matching band counts as a failed try.
                    if (scanResultList.size() == 0) {
                        Toast.makeText(ActivitySetup.this, getString(R.string.no_device_found), Toast.LENGTH_SHORT).show();
                        tryCount--;
                        gotoDeviceNotFound(false);
                    } else if (scanResultList.size() == 1) {
                        Toast.makeText(ActivitySetup.this, getString(R.string.one_device_found), Toast.LENGTH_SHORT).show();
                        // Exactly one match becomes the target; connecting starts only if the
                        // search fragment is still present.
                        mDeviceAddress = scanResultList.get(0).mAddress;
                        F_SearchForDevice fragment = (F_SearchForDevice) getSupportFragmentManager().findFragmentByTag(F_SearchForDevice.class.getSimpleName());
                        if (fragment != null && !TextUtils.isEmpty(mDeviceAddress)) {
                            fragment.onDeviceFound();
                            if(enableLog)
                                Logger.e("ActivitySetup: "+"onScanCompleted, Try to Connect to " + mDeviceAddress);
                            status = STATE_CONNECTING;
                            // The outcome of the connection arrives later as
                            // ConnectionSuccessEvent or ConnectionFailedEvent.
                            connectToDevice(mDeviceAddress, mServiceUuid);
                            // 30 second timeout. It only acts if status is still connecting,
                            // because the success handler removes it and the other paths change
                            // status.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(enableLog)
                                        Logger.d("ActivitySetup: "+"Connect Timeout!");
                                    if(status == STATE_CONNECTING){
                                        tryCount --;
                                        gotoDeviceNotFound(false);
                                    }
                                }
                            }, 30*1000);
                        } else {
                            Logger.d("ActivitySetup: "+"Either fragment or device mac address is null");
                            tryCount--;
                            gotoDeviceNotFound(false);
                        }
                    } else {
                        // Several matches are not connected to. The not-found screen is shown with
                        // its multiple-devices flag, and the try count is left unchanged.
                        Toast.makeText(ActivitySetup.this, scanResultList.size() + getString(R.string.devices_found), Toast.LENGTH_SHORT).show();
                        gotoDeviceNotFound(true);
                    }
                } else {
                    // A null list is treated like an empty result.
                    Toast.makeText(ActivitySetup.this, getString(R.string.no_device_found), Toast.LENGTH_SHORT).show();
                    tryCount--;
                    gotoDeviceNotFound(false);
                }
            }
        });
    }

    /**
     * Accepted only while connecting and for the target address. Success clears the connect
     * timeout, asks the band for its PIN and moves to the PIN request state.
     */
    public void onEventMainThread(ConnectionSuccessEvent event) {
        if (status != STATE_CONNECTING) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            // Clears every pending runnable on the handler, here the connect timeout.
            mHandler.removeCallbacksAndMessages(null);
            if(enableLog)
                Logger.e("ActivitySetup: "+"OnDeviceConnectionSuccess ", event.getAddress());
            status = STATE_REQUEST_PIN;
            requestPinCode(mDeviceAddress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    F_SearchForDevice fragment = (F_SearchForDevice) getSupportFragmentManager().findFragmentByTag(F_SearchForDevice.class.getSimpleName());
                    if (fragment != null) {
                        fragment.onInitialConnectionSuccessful();
                    }
                }
            });
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onDeviceConnectionSuccess: address is not matched");
        }
    }

    /**
     * A failed connection to the target goes to the not-found screen, which resets status to idle;
     * the try count is not reduced here.
     */
    public void onEventMainThread(ConnectionFailedEvent event) {
        if (status != STATE_CONNECTING) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onDeviceConnectionFail");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onDeviceConnectionFail: address is not matched");
        }
    }

    /**
     * On a failed PIN request, the top back stack entry is popped before the not-found screen is
     * added.
     */
    public void onEventMainThread(PinReadFailedEvent event) {
        if (status != STATE_REQUEST_PIN) return;
        if(TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().popBackStack();
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onPinCodeRequestFail: address is not matched");
        }
    }

    /**
     * Common failure exit. It resets status to idle and pushes the not-found screen, telling it
     * whether several bands were found. On a finishing or destroyed activity it does nothing, so
     * status also stays as it was in that case.
     */
    private void gotoDeviceNotFound(boolean multipleDevices) {
        if(!isDestroyed() && !isFinishing()) {
            status = STATE_IDLE;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim)
                    .replace(R.id.container, F_DeviceNotFound.getInstance(multipleDevices), F_DeviceNotFound.class.getSimpleName())
                    .addToBackStack(F_DeviceNotFound.class.getSimpleName()).commitAllowingStateLoss();
        }
    }


    /**
     * Called from the PIN entry screen with the digits the user typed. It stores them, starts
     * authentication with the target address and arms a 30 second timeout that counts as a failed
     * try.
     */
    @Override
    public void authenticateDevice(int[] pinCode) {
        this.pinCode = pinCode;
        status = STATE_AUTHENTICATING;
        super.authenticateDevice(mDeviceAddress, pinCode);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(status == STATE_AUTHENTICATING){
                    if(enableLog)
                        Logger.d("ActivitySetup: "+"Authentication time out");
                    tryCount--;
                    gotoDeviceNotFound(false);
                }
            }
        }, 30*1000);
    }

    /**
     * On success the timeouts are cleared and the device record gets the address and a PIN string
     * built from the first four digits; for example, {0, 7, 3, 9} gives "0739".
     */
    public void onEventMainThread(AuthenticationSuccessEvent event) {
        if (status != STATE_AUTHENTICATING) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacksAndMessages(null);
                    if(enableLog)
                        Logger.d("ActivitySetup: "+"onAuth success!");
                    mDevice = new WearableDevice();
                    mDevice.mAddress = mDeviceAddress;
                    // Without stored digits the band cannot be recorded, so the user is told setup
                    // failed, and OK cancels and restarts setup.
                    if(pinCode!= null) {
                        mDevice.mPinCode = String.valueOf(pinCode[0]) + String.valueOf(pinCode[1]) + String.valueOf(pinCode[2]) + String.valueOf(pinCode[3]);
                    } else {
                        Logger.e("ActivitySetup: "+"Pin code is null");
                        ViewsUtils.notifyUser(ActivitySetup.this, R.string.setup_device_is_failed_, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                cancelSetup();
                                startSetup();
                            }
                        });
                        return;
                    }
                    // Marks the band as connected and starts the chain of reads: device ID, then
                    // serial number, then system info, each requested by the previous success
                    // handler.
                    status = STATE_READ_SYSTEM_INFO;
                    AppSingleton.getInstance().getConnectedDevice().add(mDeviceAddress);
                    readDeviceID(mDeviceAddress);
                    F_SetupPinEntry fragment = (F_SetupPinEntry) getSupportFragmentManager().findFragmentByTag(F_SetupPinEntry.class.getSimpleName());
                    if (fragment != null) {
                        fragment.onAuthSuccess();
                    }
                }
            });

        } else {
            Logger.d("ActivitySetup: "+"onAuthSuccess: address is not matched");
        }
    }

    /**
     * A wrong PIN only informs the PIN screen. Status stays authenticating, so the user can enter
     * the PIN again, and the pending timeout still applies.
     */
    public void onEventMainThread(AuthenticationFailedEvent event) {
        if (status != STATE_AUTHENTICATING) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    F_SetupPinEntry fragment = (F_SetupPinEntry) getSupportFragmentManager().findFragmentByTag(F_SetupPinEntry.class.getSimpleName());
                    if (fragment != null) {
                        fragment.onAuthFailed();
                    }
                }
            });
        } else {
            Logger.d("ActivitySetup: "+"onAuthFailed: address is not matched");
        }
    }

    /**
     * The read handlers do not check status. They rely on the address match and on a non-null
     * mDevice, which is null before authentication and after cancelSetup.
     */
    public void onEventMainThread(DeviceIDReadSuccessEvent event) {
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
            mDevice.mDeviceId = event.getDeviceID();
            readDeviceSerialNumber(mDeviceAddress);
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: On DeviceIDReadSuccess: address is not matched");
        }
    }

    /**
     * Second read: stores the serial number and requests system info.
     */
    public void onEventMainThread(SerialNumberReadSuccessEvent event) {
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
            mDevice.mSerialNumber = event.getSerialNumber();
            readDeviceSystemInfo(mDeviceAddress);
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: On DeviceIDReadSuccess: address is not matched");
        }
    }

    /**
     * Last read: stores type, model and both versions, then starts server association.
     */
    public void onEventMainThread(SystemInfoReadSuccessEvent event) {
        if (TextUtils.equals(event.getAddress(), mDeviceAddress) && mDevice != null) {
            mDevice.mType = event.getType();
            mDevice.mModel = event.getModel();
            mDevice.mSoftwareVersion = event.getSoftwareVersion();
            mDevice.mHardwareVersion = event.getHardwareVersion();
            startAssociateDevice();
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onSystemInfoSuccess: address is not matched");
        }
    }

    /**
     * A failed system-info read for the target goes to the not-found screen; unlike most handlers,
     * this one does not check status.
     */
    public void onEventMainThread(SystemInfoReadFailedEvent event) {

        if (enableLog)
            Logger.d("ActivitySetup: " + "System info read failed!");
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gotoDeviceNotFound(false);
                }
            });
        }
    }

    /**
     * Registers the band with the server using the values gathered by the reads. Without a network
     * the attempt is cancelled and the user is asked to connect.
     */
    private void startAssociateDevice() {
        if(enableLog)
            Logger.e("ActivitySetup: "+"Start device associate: " + mDevice.toString());
        status = STATE_ASSOCIATING;
        if(Utility.isNetworkConnected(this)) {
            misoService.newBandAssociateProcessor().request(this,
                    mDevice.mDeviceId, mDevice.mModel, mDevice.mPinCode, mDevice.mAddress, mDevice.mSerialNumber, mDevice.mHardwareVersion, mDevice.mSoftwareVersion,
                    new RequestCallback<Boolean>() {
                        @Override
                        public void onRequestSuccess(Boolean devices) {
                            if (devices) {
                                if(enableLog)
                                    Logger.d("ActivitySetup: "+"Band Association Successful");

                                // If a band is already paired, the current one is dissociated on
                                // the server and removed locally before the new band is added.
                                if(appSingleton.getPairedDeviceList(ActivitySetup.this).size() > 0){
                                    misoService.newBandDissociateProcessor().request(ActivitySetup.this, appSingleton.getCurrentDeviceId(ActivitySetup.this), null);
                                    appSingleton.removeDevice(ActivitySetup.this, appSingleton.getCurrentDevice(ActivitySetup.this));
                                }
                                appSingleton.addToPairedDevice(ActivitySetup.this, mDevice);

                                // initially sync band settings
                                NabuSettings settings = new NabuSettings();
                                // Initial settings for the new band are keyed by its device ID,
                                // model and serial number.
                                settings.DeviceID = mDevice.mDeviceId;
                                settings.Model = mDevice.mModel;
                                settings.SerialNumber = mDevice.mSerialNumber;
                                UserDataV7 userData = AppSingleton.getInstance().getSDKUserData(ActivitySetup.this);
                                // Display unit follows the user's height unit: imperial gives 1,
                                // anything else gives 0. With no user data or no unit, it is left
                                // unset here.
                                if(userData != null && userData.GetHeightFitnessUnit() != null) {
                                    settings.DisplayUnit = userData.GetHeightFitnessUnit() == FitnessUnit.Imperial ? 1 : 0;
                                }

                                // initialize alarms for new Tracker
                                if(TextUtils.equals(mDevice.mModel, "04")){
                                    // Model 04 bands get three alarms at indexes 0 to 2 and hours
                                    // 8, 9 and 10, all with status 0, plus the default menu.
                                    Alarm firstAlarm = new Alarm();
                                    firstAlarm.Index = 0;
                                    firstAlarm.Hour = 8;
                                    firstAlarm.Status = 0;
                                    settings.Alarms.List.add(firstAlarm);

                                    Alarm mornAlarm = new Alarm();
                                    mornAlarm.Index = 1;
                                    mornAlarm.Hour = 9;
                                    mornAlarm.Status = 0;
                                    settings.Alarms.List.add(mornAlarm);

                                    Alarm aftAlarm = new Alarm();
                                    aftAlarm.Index = 2;
                                    aftAlarm.Hour = 10;
                                    aftAlarm.Status = 0;
                                    settings.Alarms.List.add(aftAlarm);

                                    settings.getMenu().setDefaultMenu(true);
                                }

                                // Settings are saved locally before being uploaded for the same
                                // device ID.
                                BandSettingsFactory.getInstance().saveSettings(ActivitySetup.this, mDevice.mDeviceId, settings, true);
                                BandSettingsFactory.getInstance().uploadSettings(ActivitySetup.this, mDevice.mDeviceId);
                                // The completed state is outside the in-progress range, so onPause
                                // and back no longer cancel setup while the next screen opens.
                                status = STATE_SETUP_COMPLETED;
                                checkSoftwareUpdate();
                            }
                        }

                        @Override
                        public void onRequestFailed(final String message) {
                            if(enableLog)
                                Logger.e("ActivitySetup: "+"Band Assocaiteion failed: " + message);
                            // On a failed association, the user's OK cancels the attempt and
                            // starts setup again from the beginning.
                            ViewsUtils.notifyUser(ActivitySetup.this, R.string.syncing_is_failed_try_again_, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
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
     * A cancelled task only matters while the reads run; the top back stack entry is popped and
     * the not-found screen is shown.
     */
    public void onEventMainThread(TaskCancelledEvent event) {
        if (status != STATE_READ_SYSTEM_INFO) return;
        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onTaskFailed: status " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().popBackStack();
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onTaskFailed: address is not matched");
        }
    }

    /**
     * Disconnects count only from connecting through reading system info. Before that there is no
     * target, and from associating on, this activity sends no further requests to the band.
     */
    public void onEventMainThread(DisconnectionedEvent event) {
        if (status < STATE_CONNECTING || status >= STATE_ASSOCIATING)
            return;

        if (TextUtils.equals(event.getAddress(), mDeviceAddress)) {
            if(enableLog)
                Logger.d("ActivitySetup:"+ "onDeviceDisconnect " + mDeviceAddress);
            // The band is removed from the connected set, and the PIN screen, if present, is
            // popped before the not-found screen is pushed.
            AppSingleton.getInstance().getConnectedDevice().remove(event.getAddress());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // if F_SetupPinEntry is being displayed, pop backstack
                    F_SetupPinEntry fSetupPinEntry = (F_SetupPinEntry) getSupportFragmentManager().findFragmentByTag(F_SetupPinEntry.class.getSimpleName());
                    if (fSetupPinEntry != null) {
                        getSupportFragmentManager().popBackStack();
                    }
                    gotoDeviceNotFound(false);
                }
            });
        } else {
            if(enableLog)
                Logger.d("ActivitySetup: "+"onDeviceDisconnect: address is not matched");
        }
    }

    /**
     * Bluetooth turning off cancels setup in any state and closes the restart dialog if it is
     * showing.
     */
    public void onEventMainThread(BluetoothStateChangedEvent event) {
        if (event.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            cancelSetup();
            ViewsUtils.notifyUser(this, R.string.turn_on_your_bluetooth_to_setup_your_tracker);
        }
    }

    /**
     * A reported state of 0 while setup is in progress cancels setup and asks the user to enable
     * the network.
     */
    public void onEventMainThread(NetworkConnectionStateChangedEvent event){
        if(event.getState() == 0 && isSetupInProgress()){
            cancelSetup();
            ViewsUtils.notifyUser(this, R.string.enable_network_connection_to_setup_your_tracker);
        }
    }


    /**
     * Final step: opens the firmware update screen when newer firmware exists for the new band,
     * otherwise the guide screen with mMode in the model extra. Either way this activity finishes;
     * without a device record nothing happens.
     */
    public void checkSoftwareUpdate() {
        if(enableLog)
            Logger.e("ActivitySetup: "+"onCheckSoftwareUpdate! =========== Succes");
        if(mDevice !=null){
            if(FWUpdateUtils.hasNewFWUpdate(this, mDevice)){
                startActivity(new Intent(this, ActivityFirmwareUpdate.class));
                finish();
            } else {
                Intent intent = new Intent(ActivitySetup.this, ActivityGuide.class);
                intent.putExtra(Constants.EXTRA_MODEL, mMode);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * A GATT failure between connecting and reading system info only shows an error. Status is
     * unchanged, so timeouts or other events decide what happens next.
     */
    public void onEventMainThread(GattFailedEvent event) {
        if(status >= STATE_CONNECTING && status <= STATE_READ_SYSTEM_INFO){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewsUtils.notifyUser(ActivitySetup.this, getString(R.string.general_bluetooth_error));
                }
            });
        }
    }

    /**
     * Resets to idle, clears the record and all pending timeouts, disconnects the target and drops
     * it from the connected set, then unwinds the back stack.
     */
    private void cancelSetup(){
        if(enableLog)
            Logger.d("ActivitySetup: "+"Cancel Setup: status: " + status);
        status = STATE_IDLE;
        mDevice = null;
        if(mHandler!= null)mHandler.removeCallbacksAndMessages(null);
        super.disconnectDevice(mDeviceAddress);
        AppSingleton.getInstance().getConnectedDevice().remove(mDeviceAddress);
        // The address is cleared only after the disconnect and remove calls, which still need it.
        mDeviceAddress = "";
        // The count is read once, and the loop pops count minus 2 entries, or count minus 1 for
        // model 04. For example, four entries lose two for other models, leaving two, and lose
        // three for model 04, leaving one; with two or fewer entries, other models pop nothing.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if(TextUtils.equals(mModel, "04")) count++;
        for (int i = 1; i < count - 1; i++) {
            // If a pop throws, the activity finishes instead and the loop stops.
            try {
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                finish();
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen anywhere from connecting through associating cancels setup and
        // disconnects the band.
        if(isSetupInProgress()){
            cancelSetup();
        }
    }

    /**
     * Called from the not-found screen; it resets any partial attempt, then starts again with the
     * same checks as the first start.
     */
    @Override
    public void onTryAgain() {
        cancelSetup();
        startSetup();
    }

    /**
     * True from connecting through associating; idle, scanning and completed are not counted.
     */
    private boolean isSetupInProgress(){
        return  status >= STATE_CONNECTING && status <= STATE_ASSOCIATING;
    }

    @Override
    protected void onDestroy() {
        // Restores the alarm manager that onCreate stopped.
        Utilities.setAlarmManager(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location request is handled here: OK records location as enabled, and any other
        // result closes setup.
        if(requestCode == ENABLE_LOCATION_REQUST_CODE){
            if(resultCode == Activity.RESULT_OK){
                isLocationEnabled = true;
            } else {
                finish();
            }
        }
    }
}

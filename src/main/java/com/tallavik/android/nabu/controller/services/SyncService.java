/*
 * Runs one sync of the current wearable band over Bluetooth LE as a foreground service. Starting
 * the service scans, a scan result leads to connect, connection to authentication, and
 * authentication to alarm reads (model "04" only) and settings writes. After that it reads the
 * battery, waits for fitness data, queues the upload, reconciles today's summary and completes.
 * Each step is a bus event handler, with a main-looper Handler holding the timeout for the step in
 * flight. A shared-preferences sync flag plus in-memory flags make late or repeated events fall
 * through; failures go through syncFailed and success through onSyncCompleted.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.Alarm;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.BLEScanCompletedEvent;
import com.tallavik.android.nabu.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.nabu.ble.utility.BLEIntentUtils;
import com.tallavik.android.nabu.ble.utility.NotificationCreator;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.events.AlarmReadProcessSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AlarmReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.AllFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationFailedEvent;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.BatteryStatusReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionFailedEvent;
import com.tallavik.android.nabu.controller.device.events.ConnectionSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.DeviceSyncEvent;
import com.tallavik.android.nabu.controller.device.events.FitnessSummaryReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.HandshakeReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.HidReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.HitGoalsEvent;
import com.tallavik.android.nabu.controller.device.events.LowBatteryEvent;
import com.tallavik.android.nabu.controller.device.events.SystemInfoReadSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.TimePreferenceReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.TodaySummaryReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.UploadFitnessEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.tape.exception.InvalidPinException;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.AppUtils;
import com.tallavik.android.nabu.controller.utils.FWUpdateUtils;
import com.tallavik.android.nabu.controller.utils.NotificationUtils;
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SyncService extends Service {
    /**
     * Shared-preferences key for a one-shot retry permit. Each authentication success sets it
     * true, and retryConnection clears it before scheduling a restart, so one authenticated
     * session allows at most one automatic reconnect.
     */
    public static final String NEED_RETRY_CONNECTION = "NEED_RETRY_CONNECTION";
    /**
     * In-memory step flags for the current sync. The timeout runnables read them to tell whether
     * their step already finished, and syncFailed or a GATT disconnect resets them.
     */
    boolean isConnected = false;
    boolean isAuthenticated = false;
    boolean isWaitingForBandData = false;
    boolean isWaitingForLiveData = false;
    boolean isWaitingForReadAlarm = false;
    /**
     * Sampled at sync start and combined with isBgTaskEnabled in startSyncing; a sync proceeds
     * past connection only if at least one of them is true.
     */
    boolean isAppInForground = true; //is application in foreground?
    boolean isBgTaskEnabled = true;

    /**
     * 90 000 ms. It is both the period of receiveDataRunnable and the largest gap allowed since
     * the last live packet.
     */
    public static final int DELAY_MILLIS = 90 * 1000;
    // disconnects and fails the sync when live data stops arriving
    Runnable receiveDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the sync still waits for band data and the current device is in the
            // live-data set; otherwise it returns without rescheduling, which ends the polling.
            if (isWaitingForBandData) {
                if (appSingleton.getLiveDataDevices().contains(appSingleton.getCurrentDeviceMacAddress(SyncService.this))) {
                    long curTimeStamp = TimeUtils.getCalendar(SyncService.this).getTimeInMillis();
                    long lostTime = 0;
                    boolean timeout = false;
                    // Example: last live packet at 100 000 ms and now 200 000 ms gives a gap of
                    // 100 000, which exceeds 90 000, so the band is disconnected and the sync
                    // fails. A gap of 60 000 reschedules the check another 90 s out.
                    lostTime = curTimeStamp - appSingleton.getLastLiveTimeStamp();
                    if (lostTime > DELAY_MILLIS) {
                        timeout = true;
                    }

                    if (!timeout) {
                        mHandler.postDelayed(receiveDataRunnable, DELAY_MILLIS);
                    } else {
                        if (enableLog)
                            Logger.d("Live data is not coming every 90 sec, disconnect and sync failed");
                        bleTaskUtils.disconnectDevice(SyncService.this, appSingleton.getCurrentDeviceMacAddress(SyncService.this));
                        syncFailed();
                    }
                }
            }
        }
    };

    /**
     * Armed for 30 s when the current-day summary is requested. TodaySummaryReceivedEvent clears
     * isWaitingForLiveData and removes it; otherwise it fails the sync.
     */
    Runnable receiveSummaryRunnable = new Runnable() { // current day summary timeout
        @Override
        public void run() {
            if (isWaitingForLiveData) {
                if (enableLog)
                    Logger.d("Reading current day summary time out");
                syncFailed();
            }
        }
    };

    AppSingleton appSingleton;
    SynapseService service;
    BleEventBus mBleEventBus;
    BLETaskUtils bleTaskUtils;
    MisoService misoService;

    /**
     * Gates most debug logging in this class; a few Logger calls run regardless of it.
     */
    boolean enableLog = true;

    /**
     * Takes every collaborator from its singleton provider, so construction needs no Context;
     * onStartCommand fetches appSingleton again if it is null.
     */
    public SyncService() {
        appSingleton = AppSingleton.getInstance();
        service = APIModule.getInstance().provideSynapseService();
        mBleEventBus = BleEventBus.getInstance();
        bleTaskUtils = BLETaskUtils.getInstance();
        misoService = APIModule.getInstance().provideMisoService();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before startForeground posts the notification. startForeground is
        // needed because retryConnection starts this service with startForegroundService.
        NotificationCreator.createNotificationChannel(getApplication());
        startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        // Registering makes the onEventBackgroundThread handlers below receive bus events;
        // onTaskRemoved and onDestroy unregister.
        mBleEventBus.register(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        //stop service
        mHandler.removeCallbacksAndMessages(null);
        mBleEventBus.unregister(this);
        stopForeground(true);
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        mBleEventBus.unregister(this);
        // The in-progress flag lives in shared preferences and outlives this instance, so clearing
        // it here lets the next start begin a fresh sync.
        setSyncInProgress(false);
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Runs on the main looper. Every timeout, the connect call and the retry delay go through it,
     * and removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (enableLog)
            Logger.d("Sync: Sync service started");
        if (appSingleton == null) {
            appSingleton = AppSingleton.getInstance();
        }
        try {
            // Nothing happens without a current device; any exception in the start sequence is
            // printed and swallowed.
            if (appSingleton.getCurrentDevice(this) != null) {
                //forcefully cancel a stale sync that is not connecting
                if (isSyncInProgress() && appSingleton.getCurrentDevice(this).mConnectionState != BluetoothGatt.STATE_CONNECTING
                        && System.currentTimeMillis() - appSingleton.getCurrentDevice(this).mLastSyncDate > 10 * 60 * 1000) {
                    // The flag survives service instances, so a stale one is failed first when the
                    // sync is marked in progress, the device is not connecting, and the last sync
                    // is over 600 000 ms old. For example, a connected device last synced 12
                    // minutes ago qualifies, while a connecting device never does.
                    syncFailed();
                }
                if (!isSyncInProgress()) {
                    if (Utility.isBluetoothEnable(this)) {
                        if (enableLog)
                            Logger.d("Sync: Scanning...");
                        // Marking progress before the scan lets the scan-completed handler act on
                        // the result, because it ignores scans while no sync is in progress.
                        setSyncInProgress(true);
                        isAppInForground = AppUtils.isApplicationInForeground(this);
                        NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(this);
                        // BackgroundSync == 1 is the only value that enables background sync;
                        // missing settings disable it.
                        if (nabuSettings != null && nabuSettings.BackgroundSync == 1)
                            isBgTaskEnabled = true;
                        else
                            isBgTaskEnabled = false;

                        // Status 0 tells listeners a sync started. The scan then looks for the
                        // refresh service UUID and reports back through BLEScanCompletedEvent.
                        appSingleton.getCurrentDevice(this).mConnectionState = BluetoothGatt.STATE_CONNECTING;
                        DeviceSyncEvent event = new DeviceSyncEvent(appSingleton.getCurrentDeviceMacAddress(this), 0);
                        mBleEventBus.post(event);
                        BLEIntentUtils.startScanService(this, WearableDevice.NABU_REFRESH_SERVICE_UUID, 1000);
                    } else {
                        if (enableLog)
                            Logger.d("Sync: BLE is off!");
                        // With Bluetooth off, status 2 is posted with an empty address and the
                        // in-progress flag is left untouched.
                        DeviceSyncEvent event = new DeviceSyncEvent("", 2);
                        mBleEventBus.post(event);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Called when scan is completed
     *
     * @param event
     */
    public void onEventBackgroundThread(BLEScanCompletedEvent event) {
        // Scan results that arrive while no sync is running are ignored.
        if (!isSyncInProgress()) {
            //do nothing
            return;
        }
        // A device seen advertising is removed from the connected set, so the check below
        // reconnects it rather than syncing over the old link.
        if (event.getWearableDevices() != null && event.getWearableDevices().contains(appSingleton.getCurrentDevice(this))) {
            //disconnect the gatt object if scan result contains the connected device address
            appSingleton.getConnectedDevice().remove(appSingleton.getCurrentDevice(this).mAddress);
        }
        final WearableDevice device = appSingleton.getCurrentDevice(this);
        if (device != null) {
            if (!appSingleton.getConnectedDevice().contains(device.mAddress)) {
                if (enableLog)
                    Logger.d("Sync: Connecting...");
                device.mConnectionState = BluetoothGatt.STATE_CONNECTING;
                //connect to device
                isConnected = false;
                // The connect call is posted to the main looper instead of running on the thread
                // that delivered the event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bleTaskUtils.connectDevice(getApplicationContext(), device.mAddress, device.getServiceUuid());
                    }
                });
                // ConnectionSuccessEvent clears all handler callbacks, which cancels this 30 000
                // ms timeout on success.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConnected) {
                            if (enableLog)
                                Logger.d("Sync: Connection time out!");
                            syncFailed();
                        }
                    }
                }, 30000);
            } else {
                if (enableLog)
                    Logger.d("Sync: Nabu is Connected");
                // The device is already authenticated and connected, so connect and authentication
                // are skipped and the sync checks run at once.
                startSyncing();
            }
        } else {
            // Without a current device the flag is cleared and the service stops.
            setSyncInProgress(false);
            this.stopSelf();
        }
    }

    /**
     * Called when the connection is success
     *
     * @param event
     */
    public void onEventBackgroundThread(ConnectionSuccessEvent event) {
        // The device is looked up among paired devices by the event's address, not taken as the
        // current device.
        final WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            if (enableLog)
                Logger.d("Sync: Connect Success " + event.getAddress()
                        + " isSyncInProgress: " + isSyncInProgress());
            // A connection that began outside a sync starts one here. It posts the same status as
            // onStartCommand and sets the background flag the same way, but loads settings by this
            // device's id.
            if (!isSyncInProgress()) {
                setSyncInProgress(true);
                DeviceSyncEvent syncEvent = new DeviceSyncEvent(appSingleton.getCurrentDeviceMacAddress(this), 0);
                mBleEventBus.post(syncEvent);
                isAppInForground = AppUtils.isApplicationInForeground(this);
                NabuSettings nabuSettings = BandSettingsFactory.getInstance().loadSettings(this, device.mDeviceId);
                if (nabuSettings != null && nabuSettings.BackgroundSync == 1)
                    isBgTaskEnabled = true;
                else
                    isBgTaskEnabled = false;
            }
            isConnected = true;
            // Clears every pending callback, which cancels the 30 s connection timeout.
            mHandler.removeCallbacksAndMessages(null);
            authenticateDevice(device);
        } else {
            if (enableLog)
                Logger.d("Sync: connect success, device is not in the paired list. " + event.getAddress());
            this.stopSelf();
        }

    }

    /**
     * Try to authenticate the device
     *
     * @param device
     */
    private void authenticateDevice(WearableDevice device) {
        try {
            // Reset so the 20 s timeout fails the sync unless AuthenticationSuccessEvent sets it
            // first.
            isAuthenticated = false;
            bleTaskUtils.authenticate(this, device.mAddress, device);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAuthenticated) {
                        if (enableLog)
                            Logger.d("Sync: Authentication time out!");
                        syncFailed();
                    }
                }
            }, 20000);
        } catch (InvalidPinException e) {
            // An invalid PIN fails the sync at once rather than waiting for the timeout.
            syncFailed();
            e.printStackTrace();
        }
    }

    /**
     * Called when device authentication successes
     *
     * @param event
     */
    public void onEventBackgroundThread(AuthenticationSuccessEvent event) {
        if (enableLog)
            Logger.d("Sync: Auth Success " + event.getAddress());
        // A repeated success for a band already authenticated and in the connected set is ignored,
        // so settings are not written twice.
        if (isAuthenticated && appSingleton.getConnectedDevice().contains(event.getAddress())) {
            Logger.d("Sync: Auth Success recived while band has already authenticated.");
            return;
        }
        final WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            isAuthenticated = true;
            // Cancels the 20 s authentication timeout along with any other pending callback.
            mHandler.removeCallbacksAndMessages(null);
            //add authenticated device to the set
            appSingleton.getConnectedDevice().add(event.getAddress());
            // The daylight-saving state at authentication is stored so startSyncing can rewrite
            // the band's time once it differs.
            SharedPrefHelper.saveData(this, "DAYLIGHT_SAVING_FLAG", inDaylightSaving());
            // Grants one automatic reconnect for this authenticated session.
            SharedPrefHelper.saveData(this, NEED_RETRY_CONNECTION, true);
            setSyncInProgress(true);
            DeviceSyncEvent syncEvent = new DeviceSyncEvent(appSingleton.getCurrentDeviceMacAddress(this), 0);
            mBleEventBus.post(syncEvent);
            // Only model "04" reads its three alarms, at indexes 0, 1 and 2, before writing
            // settings. Then either AlarmReadSuccessEvent for index 2 or the 10 s timeout
            // continues the sync. Other models write settings after 500 ms.
            if (device.mModel.equals("04")) {
                isWaitingForReadAlarm = true;
                bleTaskUtils.readMainClockAlarmSetting(this, event.getAddress(), 0);
                bleTaskUtils.readMainClockAlarmSetting(this, event.getAddress(), 1);
                bleTaskUtils.readMainClockAlarmSetting(this, event.getAddress(), 2);
                mHandler.postDelayed(mWaitingForReadAlarmTimeout, 10000);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writePendingSettings();
                    }
                }, 500);
            }
        } else {
            Logger.d("Sync: Device is null ");
            this.stopSelf();
        }
    }

    Runnable mWaitingForReadAlarmTimeout = new Runnable() {
        @Override
        public void run() {
            // Acts only if the alarm reads have not finished and the sync is still running;
            // otherwise the index-2 handler has already continued.
            if (isWaitingForReadAlarm && isSyncInProgress()) {
                String nabuMac = appSingleton.getCurrentDeviceMacAddress(SyncService.this);
                isWaitingForReadAlarm = false;
                // With a known address the sync continues without the missing alarms; otherwise it
                // fails.
                if (!TextUtils.isEmpty(nabuMac)) {
                    //write all settings and continue sync if possible
                    writePendingSettings();
                } else {
                    bleTaskUtils.disconnectDevice(SyncService.this, nabuMac);
                    syncFailed();
                }
            }
        }
    };

    /**
     * Read Alarm 3, if success then read daily summary and daily goal
     *
     * @param event
     */
    public void onEventBackgroundThread(AlarmReadSuccessEvent event) {
        final WearableDevice device = appSingleton.getCurrentDevice(this);
        if (device != null) {
            // An alarm event for a non-"04" device, or one carrying no alarm, fails the sync.
            if (device.mModel.equals("04") && event != null && event.getAlarm() != null) {
                if (enableLog)
                    Logger.d("Sync: Alarm read success, index: " + event.getAlarm().Index);
                Alarm alarm = event.getAlarm();
                NabuSettings settings = BandSettingsFactory.getInstance().loadSettings(this);
                // The alarm replaces the stored one only if the list already holds its index.
                // Index 2 with a list of size 3 is saved; with a list of size 2 it is skipped.
                if (settings != null && settings.Alarms.List.size() > alarm.Index) {
                    settings.Alarms.List.set(alarm.Index, alarm);
                    BandSettingsFactory.getInstance().saveSettings(this, settings, true);
                }
                mBleEventBus.post(new AlarmReadProcessSuccessEvent(event.getAddress()));
                // Index 2 is the last of the three reads issued at authentication; its arrival
                // ends the wait whether or not indexes 0 and 1 were seen.
                if (alarm.Index == 2 && isWaitingForReadAlarm && isSyncInProgress()) {
                    //read alarm completed, write settings and continue to sync.
                    isWaitingForReadAlarm = false;
                    try {
                        // Cancels only the alarm timeout and leaves other callbacks in place.
                        mHandler.removeCallbacks(mWaitingForReadAlarmTimeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // after delay of 0.5 sec
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writePendingSettings();
                        }
                    }, 500);
                }
            } else {
                syncFailed();
            }
        } else {
            this.stopSelf();
        }
    }

    private void writePendingSettings() {
        final WearableDevice device = appSingleton.getCurrentDevice(this);
        if (device != null) {
            if (enableLog)
                Logger.d("Sync: writing settings...");
            // writeBandSettings and writeUserSettings call syncFailed when they throw, which
            // clears the in-progress flag; the check after each write stops the sequence in that
            // case.
            writeBandSettings(device.mAddress);
            if (!isSyncInProgress())
                return;
            writeUserSettings(device.mAddress);
            if (!isSyncInProgress())
                return;
            // Builds today at 00:15 in the default time zone; seconds and milliseconds keep their
            // current values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 15);
            //need to get the daily summary the first day the day after the last sync
            if (device.mLastSyncDate < calendar.getTimeInMillis()) {
                if (enableLog)
                    Logger.d("Sync: Need to read daily summary and system info");
                readDailySummary();
                bleTaskUtils.getSystemInfo(SyncService.this, device.mAddress);
            }
            // Indications and battery notifications are enabled on every sync; live fitness data
            // is enabled only for devices in the live-data set.
            bleTaskUtils.enableDataIndication(this, device.mAddress);
            bleTaskUtils.enableAuthIndication(this, device.mAddress);
            bleTaskUtils.enableBatteryNotification(this, device.mAddress);
            if (appSingleton.getLiveDataDevices().contains(device.mAddress))
                bleTaskUtils.enableLiveFitnessData(this, device.mAddress);
            startSyncing();
        }
    }

    /**
     * Start sync only when bgSync or Foreground mode is true else quit the sync.
     */
    private void startSyncing() {
        if (enableLog)
            Logger.d("Sync: Sync Started");
        final WearableDevice device = appSingleton.getCurrentDevice(this);
        if (device != null && appSingleton.getConnectedDevice().contains(device.mAddress)) {
            // The XOR is true only when the stored flag and the current daylight-saving state
            // differ, for example stored false in winter and true after the clock change. Only
            // then is the band's time set.
            if (SharedPrefHelper.getBooleanData(this, "DAYLIGHT_SAVING_FLAG") ^ inDaylightSaving()) {
                bleTaskUtils.setTime(this, device.mAddress);
            }
            // Example: a last sync 4 minutes ago falls within 300 000 ms, so the sync completes
            // without reading data; 6 minutes ago continues.
            if (System.currentTimeMillis() - device.mLastSyncDate <= 5 * 60 * 1000) {
                if (enableLog)
                    Logger.d("Sync: It has already synced less than 5 minute");
                onSyncCompleted();
            } else if (isBgTaskEnabled || isAppInForground) {
                // Reaching here with background sync off means the app is in the foreground, so
                // data indication is enabled again for this session.
                if (!isBgTaskEnabled)
                    bleTaskUtils.enableDataIndication(this, device.mAddress);
                device.mConnectionState = BluetoothGatt.STATE_CONNECTED;
                appSingleton.saveCurrentDevice(this);
                // A sync needs a non-empty id from the SynapseService; without one it fails before
                // any data is requested.
                if (TextUtils.isEmpty(service.getId(this))) {
                    if (enableLog)
                        Logger.e("Sync: UUID is empty");
                    syncFailed();
                } else {
                    isWaitingForBandData = true;
                    if (enableLog)
                        Logger.d("Sync: Waiting for sync Nabu data");
                    // The battery level comes back as BatteryStatusReadSuccessEvent. Fitness data
                    // arrives as DataReceivedEvent packets until AllFitnessDataReceivedEvent ends
                    // the wait.
                    bleTaskUtils.getBattery(this, device.mAddress);
                    if (AppUtils.isApplicationInForeground(this)) {
                        // The 90 s live-data watchdog is armed only while the app is in the
                        // foreground.
                        mHandler.postDelayed(receiveDataRunnable, DELAY_MILLIS);
                    }
                }
            } else {
                if (enableLog)
                    Logger.d("Sync: Sync failed, neither bgSync or AppInForeground are not enabled");
                // Devices in the live-data set keep their data indication enabled.
                if (!appSingleton.getLiveDataDevices().contains(device.mAddress))
                    bleTaskUtils.disableDataIndication(this, device.mAddress);
                syncFailed();
            }
        } else {
            if (enableLog)
                Logger.e("Sync: Failed cause: device is not connected.");
            syncFailed();
        }
    }


    /**
     * Called when all fitness data is received
     *
     * @param event
     */
    public void onEventBackgroundThread(AllFitnessDataReceivedEvent event) {
        // Only the first completion event during a wait is processed; the flag is cleared at once
        // so duplicates fall through.
        if (isSyncInProgress() && isWaitingForBandData) {
            isWaitingForBandData = false;
            mHandler.removeCallbacks(receiveDataRunnable);
            if (enableLog) {
                Logger.d("Sync: fitness data synced, upload to server: last time stamp: " + event.getLatestTimeStamp());
            }
            if (Utility.isNetworkConnected(this)) {
                // The upload is queued only with a network connection; its result comes back as
                // UploadFitnessEvent.
                Intent intent = new Intent(this, FitnessUploadService.class);
                try {
                    JobIntentService.enqueueWork(getApplicationContext(), FitnessUploadService.class, 44, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (enableLog)
                    Logger.d("Sync: No internet connection to upload data to server");
            }
            // Example: a live packet 10 s ago is within 30 000 ms, so the cached live data counts
            // as current and updateDevice runs at once. A packet 40 s ago triggers a current-day
            // summary read with a 30 s timeout.
            if (appSingleton.getLastLiveTimeStamp() > TimeUtils.getCalendar(this).getTimeInMillis() - 30000){
                updateDevice();
            } else {
                if (enableLog)
                    Logger.d("Sync: Read current summary from band");
                isWaitingForLiveData = true;
                bleTaskUtils.readCurrentDaySummary(this, appSingleton.getCurrentDeviceMacAddress(this));
                mHandler.postDelayed(receiveSummaryRunnable, 30000);
            }

        }
    }

    /**
     * Called when today summary is retrieved, update device with the new summary
     *
     * @param event
     */
    public void onEventBackgroundThread(TodaySummaryReceivedEvent event) {
        if (isSyncInProgress() && isWaitingForLiveData) {
            isWaitingForLiveData = false;
            // Caches the band's current-day figures as live data before updateDevice reconciles
            // them with the database.
            appSingleton.setCurrentDeviceLiveFitnessData(this, event.getNabuFitnessDetailsData());
            mHandler.removeCallbacks(receiveSummaryRunnable);
            updateDevice();
        }
    }

    /**
     * Called when data is uploaded onto the server
     *
     * @param event
     */
    public void onEventBackgroundThread(UploadFitnessEvent event) {
        if (enableLog)
            Logger.d("Sync: Upload finished! " + event.getStatus());
        if (event.getStatus()) {
            // Only successful uploads stamp the upload time; a failed one leaves the previous
            // value.
            SharedPrefHelper.saveData(this, "UPLOAD_FITNESS_TIMESTAMP", System.currentTimeMillis());
        }

    }

    /**
     * Update user goals
     */
    private void updateDevice() {
        // Runs only while the sync is active and the current device is connected; otherwise the
        // sync fails.
        if (isSyncInProgress() && appSingleton.getConnectedDevice().contains(appSingleton.getCurrentDeviceMacAddress(this))) {
            FitnessHistory dbFitnessData = new FitnessHistory();
            NabuFitnessDetails liveData = appSingleton.getCurrentDeviceLiveFitnessData();
            String message = null;

            int liveTotal = 0;
            if (liveData != null) {
                // Totals add steps, distance, calories and active minutes as plain numbers and are
                // only compared with each other.
                liveTotal = liveData.steps + liveData.distanceWalked + liveData.calories + liveData.activeMinutes;
                if (enableLog)
                    Logger.d("Sync: Live Summary: " + liveData.toString() + " Total: " + liveTotal);
            }


            int dbTotal;
            Cursor cursor = null;
            try {
                RemoteFitnessHistoryTableHelper fitnessTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(this);
                // Reads the first row for today's range from the local history table, with columns
                // in the order steps, distance, calories, active minutes.
                cursor = fitnessTableHelper.getFitnessHistoryNumbers(TimeUtils.getStartOfToday(this), TimeUtils.getEndOfToday(this));
                if (cursor != null && cursor.moveToFirst()) {
                    dbFitnessData.steps = cursor.getInt(0);
                    dbFitnessData.distanceWalked = cursor.getInt(1);
                    dbFitnessData.calories = cursor.getInt(2);
                    dbFitnessData.activeMins = cursor.getInt(3);
                    dbTotal = dbFitnessData.steps + dbFitnessData.distanceWalked + dbFitnessData.calories + dbFitnessData.activeMins;
                    if (enableLog)
                        Logger.d("Sync: DB Summary: " + dbFitnessData.toString() + " Total: " + dbTotal);
                    // Example: live 3000+2000+150+30 = 5180 against a db total of 4000, so the
                    // band's numbers win. If live is 0 or not larger and db is non-zero, the db
                    // figures go to the band and into the cache. If both are zero, or there is no
                    // row, no message is built.
                    if (liveTotal != 0 && liveTotal > dbTotal) {
                        if (enableLog)
                            Logger.d("Sync: Live Data > DB Data ==> Done");

                        dbFitnessData.steps = liveData.steps;
                        dbFitnessData.distanceWalked = liveData.distanceWalked;
                        dbFitnessData.calories = liveData.calories;
                        dbFitnessData.activeMins = liveData.activeMinutes;
                        message = NotificationUtils.getUserGoalMessage(this, dbFitnessData);
                    } else if (dbTotal != 0) {
                        if (enableLog)
                            Logger.d("Sync: DB Data > Live data ==> Update Nabu");
                        bleTaskUtils.setDailySummary(this, appSingleton.getCurrentDeviceMacAddress(this),
                                dbFitnessData.steps, dbFitnessData.distanceWalked, dbFitnessData.calories, dbFitnessData.activeMins, 0);
                        // No live data may have been cached yet, so a new object receives the db
                        // figures.
                        if (liveData == null)
                            liveData = new NabuFitnessDetails();
                        liveData.steps = dbFitnessData.steps;
                        liveData.distanceWalked = dbFitnessData.distanceWalked;
                        liveData.calories = dbFitnessData.calories;
                        liveData.activeMinutes = dbFitnessData.activeMins;
                        appSingleton.setCurrentDeviceLiveFitnessData(this, liveData);
                        message = NotificationUtils.getUserGoalMessage(this, dbFitnessData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // A goal message goes to the tray only if the user enabled push notifications, and is
            // posted as HitGoalsEvent either way.
            if (!TextUtils.isEmpty(message)) {
                UserDataV7 userProfile = appSingleton.getSDKUserData(this);
                if (userProfile != null && userProfile.IsPushNotificationEnabled())
                    NotificationUtils.sendHitGoalsNotificationToTray(this, message);
                mBleEventBus.post(new HitGoalsEvent(appSingleton.getCurrentDeviceMacAddress(this), message));
            }
            // Database errors are only printed; the sync still completes.
            onSyncCompleted();
        } else {
            if (enableLog)
                Logger.e("Sync: Failed cause: device is not connected or sync is not in progress");
            syncFailed();
        }
    }


    /**
     * Mark the sync as done and cancel pending timeouts
     */
    private void onSyncCompleted() {
        WearableDevice device = appSingleton.getCurrentDevice(this);
        // Completion requires the device to still be in the connected set; otherwise it counts as
        // a failure.
        if (device != null && appSingleton.getConnectedDevice().contains(device.mAddress)) {
            if (enableLog) {
                Logger.d("Sync: Sync Done");
            }
            // 3 is the state stored after a completed sync; syncFailed stores 4.
            device.mConnectionState = 3;
            // The 5-minute check in startSyncing and the 10-minute stale check in onStartCommand
            // both compare against this time.
            device.mLastSyncDate = System.currentTimeMillis();
            appSingleton.saveCurrentDevice(this);

            // Status 1 announces success; the flag and all timeouts are cleared after it.
            DeviceSyncEvent event = new DeviceSyncEvent(device.mAddress, 1);
            mBleEventBus.post(event);
            setSyncInProgress(false);
            isWaitingForBandData = false;
            mHandler.removeCallbacksAndMessages(null);
            // The badges are checked against the synced history and the day's live data.
            JobIntentService.enqueueWork(getApplicationContext(), BadgeIntentService.class, 66, new Intent(this, BadgeIntentService.class));
            // In the background DynamicIconProcessService is also started; start failures are
            // printed and ignored.
            if (!AppUtils.isApplicationInForeground(this)) {
                Intent goalMetIntent = new Intent(this, DynamicIconProcessService.class);
                try {
                    this.startService(goalMetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            syncFailed();
        }
    }

    /**
     * Mark the device disconnected and fail the running sync
     *
     * @param event
     */
    public void onEventBackgroundThread(ConnectionFailedEvent event) {
        if (enableLog)
            Logger.d("Sync: Connect Failed: " + event.getAddress());

        // Events for unknown addresses are ignored.
        WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            // Marks the device disconnected. A running sync fails; otherwise only status 2 is
            // posted, with no direct retry call here.
            device.mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
            appSingleton.saveCurrentDevice(this);

            if (isSyncInProgress()) {
                syncFailed();
            } else {
                DeviceSyncEvent event1 = new DeviceSyncEvent(device.mAddress, 2);
                mBleEventBus.post(event1);
            }
        }
    }

    /**
     * Reset authenticated flag, connected flag and retry connection
     *
     * @param event
     */
    public void onEventBackgroundThread(GattConnectionStateChangedEvent event) {
        // Only transitions to disconnected are handled; other states are ignored.
        if (event.getNewState() == BluetoothGatt.STATE_DISCONNECTED) {
            if (enableLog)
                Logger.d("Sync: On Disconnected " + event.getAddress());
            // Removing the address first means syncFailed sees the current device as not connected
            // when it is this one.
            appSingleton.getConnectedDevice().remove(event.getAddress());
            isConnected = false;
            isAuthenticated = false;
            isWaitingForReadAlarm = false;
            WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
            if (device != null) {
                device.mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
                appSingleton.saveCurrentDevice(this);

                // A running sync fails; an idle one posts status 2 and tries the one allowed
                // reconnect.
                if (isSyncInProgress()) {
                    syncFailed();
                } else {
                    DeviceSyncEvent event1 = new DeviceSyncEvent(device.mAddress, 2);
                    mBleEventBus.post(event1);
                    retryConnection();
                }
            }
        }
    }

    private void retryConnection() {
        // Example: after an authentication the key is true, so the first disconnect schedules a
        // restart 5 s later and sets the key false. A second disconnect before the next
        // authentication schedules nothing.
        if (SharedPrefHelper.getBooleanData(this, NEED_RETRY_CONNECTION)) {
            SharedPrefHelper.saveData(this, NEED_RETRY_CONNECTION, false);

            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enableLog)
                            Logger.d("Sync: Retry connection called!");
                        // Clears any sync state before the restart; because the permit is already
                        // false, syncFailed schedules no further retry.
                        syncFailed();
                        try {
                            Intent retryIntent = new Intent(SyncService.this, SyncService.class);
                            // startForegroundService lets the restart run from the background;
                            // onCreate then calls startForeground.
                            ContextCompat.startForegroundService(SyncService.this.getApplicationContext(), retryIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            }
        }

    }

    /**
     * show a notification if low battery hit
     *
     * @param event
     */
    public void onEventBackgroundThread(BatteryStatusReadSuccessEvent event) {
        WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            // Stores the level on the device record and posts status 4 to report it.
            device.mBatteryStatus = event.getBatteryLevel();
            appSingleton.saveCurrentDevice(this);
            /*Battery status is now updated sucessfully hence send device sync success event.*/
            DeviceSyncEvent deviceSyncEvent = new DeviceSyncEvent(appSingleton.getCurrentDeviceMacAddress(this), 4);
            mBleEventBus.post(deviceSyncEvent);

            // Example: a level of 15 with no prior notice sends one tray notification and a
            // LowBatteryEvent, then sets the stored flag. Later readings at or below 15 send
            // nothing while that flag stays set.
            if (device.mBatteryStatus <= 15 && !SharedPrefUtils.getBatteryNotificationStatus(this)) {
                SharedPrefUtils.setBatteryNotificationStatus(this);
                NotificationUtils.sendLowBatteryNotificationToTray(this);

                mBleEventBus.post(new LowBatteryEvent(event.getAddress()));
            }
        }
    }

    /**
     * show a notification is there is firmware update is available
     *
     * @param event
     */
    public void onEventBackgroundThread(SystemInfoReadSuccessEvent event) {
        if (enableLog)
            Logger.d("Sync: Read System Info Success");
        WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            // Saves only when the reported version differs; TextUtils.equals treats two nulls as
            // equal.
            if (!TextUtils.equals(device.mSoftwareVersion, event.getSoftwareVersion())) {
                device.mSoftwareVersion = event.getSoftwareVersion();
                AppSingleton.getInstance().saveCurrentDevice(this);
            }
            //show a notification if applicable
            if (FWUpdateUtils.hasNewFWUpdate(this, appSingleton.getCurrentDevice(this))) {
                if (AppUtils.isApplicationInForeground(this)) {
                    NotificationUtils.sendFWNotificationToTray(this);
                }
            }
        } else {
            Logger.d("onSystemInfoSuccess: address is not matched");
        }
    }

    /**
     * Called when auth failed, retry connection and cancel all plans
     *
     * @param event
     */
    public void onEventBackgroundThread(AuthenticationFailedEvent event) {
        if (enableLog)
            Logger.d("Sync: Auth Failed " + event.getAddress());
        // Removed before the lookup, so even an unknown address leaves the connected set.
        appSingleton.getConnectedDevice().remove(event.getAddress());

        WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        if (device != null) {
            device.mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
            appSingleton.saveCurrentDevice(this);

            // Same split as a GATT disconnect: a running sync fails, and an idle one posts status
            // 2 and may reconnect once.
            if (isSyncInProgress()) {
                syncFailed();
            } else {
                DeviceSyncEvent event1 = new DeviceSyncEvent(device.mAddress, 2);
                mBleEventBus.post(event1);
                retryConnection();
            }
        }
    }

    /**
     * Hand the received data to DataPersistanceService
     *
     * @param event
     */
    public void onEventBackgroundThread(DataReceivedEvent event) {
        // Each raw data packet is queued as work for DataPersistanceService, with the device id
        // looked up from the address; the UUID extra is always the data characteristic constant.
        Intent intent = new Intent(this, DataPersistanceService.class);
        intent.putExtra("EXTRA_ADDRESS", event.getAddress());
        intent.putExtra("EXTRA_UUID", UUIDUtils.DATA_UUID);
        intent.putExtra("EXTRA_DATA", event.getData());
        intent.putExtra("EXTRA_DEVICE_ID", AppSingleton.getInstance().getDeviceId(this, event.getAddress()));
        try {
            // JobIntentService needs one fixed job id per service class: 22 here, 44 for uploads
            // and 66 for badges.
            JobIntentService.enqueueWork(getApplicationContext(), DataPersistanceService.class, 22, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventBackgroundThread(HandshakeReceivedEvent event) {
        // Handshake packets start HandshakeService directly with the band's address and id.
        Intent intent = new Intent(this, HandshakeService.class);
        intent.putExtra("BAND_MAC_ADDRESS_HANDSHAKE", event.getAddress());
        intent.putExtra("BAND_ID_HANDSHAKE", AppSingleton.getInstance().getDeviceId(this, event.getAddress()));
        startService(intent);
    }

    /**
     * broadcast the received data directly to media player if APP_ID is 2
     *
     * @param event
     */
    public void onEventBackgroundThread(HidReceivedEvent event) {
        int app = event.getApp();
        int action = event.getAction();
        event.getControl();

        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Only app 2 is handled. Action 1 toggles pause or play, 2 sends next, 3 sends previous,
        // and any other action sends nothing.
        if (app == 2) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            switch (action) {
                case 1:
                    // When nothing is playing, the music player activity opens first, which from a
                    // service needs FLAG_ACTIVITY_NEW_TASK, and then play is broadcast. If the
                    // activity cannot start, the error is printed and play is still broadcast.
                    if (manager.isMusicActive()) {
                        i.putExtra("command", "pause");
                        SyncService.this.sendBroadcast(i);
                    } else {
                        try {
                            Intent it = new Intent("android.intent.action.MUSIC_PLAYER");
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SyncService.this.startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i.putExtra("command", "play");
                        SyncService.this.sendBroadcast(i);
                    }
                    break;

                case 2:
                    i.putExtra("command", "next");
                    SyncService.this.sendBroadcast(i);
                    break;

                case 3:
                    i.putExtra("command", "previous");
                    SyncService.this.sendBroadcast(i);
                    break;

            }
        }
    }

    private void readDailySummary() {
        long start = TimeUtils.getStartOfToday(this);
        // One day is 86 400 000 ms, so the first read is for the start of yesterday.
        long frame = 24 * 60 * 60 * 1000;
        long curTime = start - frame;

        String macAddress = appSingleton.getCurrentDeviceMacAddress(this);
        // Example: with today starting at T, the seven requests cover T minus 1 day back through T
        // minus 7 days.
        for (int i = 0; i < 7; i++) { //get last 7 days summary
            bleTaskUtils.readDailySummary(this, macAddress, curTime);
            curTime -= frame;
        }
    }

    public void onEventBackgroundThread(TimePreferenceReceivedEvent event) {
        // Answered only while the app is in the background, with settings loaded for the event's
        // own device id.
        if (!AppUtils.isApplicationInForeground(this)) {
            NabuSettings settings = null;
            String wid = AppSingleton.getInstance().getDeviceId(this, event.getAddress());
            if (!TextUtils.isEmpty(wid)) {
                settings = BandSettingsFactory.getInstance().loadSettings(this, wid);
            }
            if (settings != null) {
                int autoSync = settings.AutomaticTimeSync;
                // Example: AutomaticTimeSync 1 takes the phone's format; otherwise WatchTimeFormat
                // 1 gives 0 and any other value keeps 1.
                int format = 1;
                if (autoSync == 1) {
                    format = Utility.getTimeFormat(this);
                } else {
                    if (settings.WatchTimeFormat == 1) {
                        format = 0;
                    }
                }
                int dateFormat = Utility.getDateFormat(this);
                bleTaskUtils.setWatchSettingPreference(this, event.getAddress(), event.isAutoSyncEnabled(),
                        dateFormat, format, event.getChime(), false);
            }
        }
    }

    /**
     * Update the summary based on the time and total, add into db
     *
     * @param event
     */
    public void onEventBackgroundThread(FitnessSummaryReceivedEvent event) {
        WearableDevice device = appSingleton.getDeviceByAddress(this, event.getAddress());
        // Summaries for unknown addresses are dropped.
        if (device == null)
            return;
        try {
            NabuFitnessDetails fitnessData = event.getNabuFitnessDetailsData();

            FitnessHistory summary = new FitnessHistory();
            summary.timestamp = event.getTime();
            // recordDate is the same instant in seconds, so 86 400 000 ms becomes 86 400.
            summary.recordDate = event.getTime() / 1000;
            summary.steps = fitnessData.steps;
            summary.calories = fitnessData.calories;
            summary.distanceWalked = fitnessData.distanceWalked;
            // Active minutes are divided by 60 and truncated, so 150 becomes 2.
            summary.activeMins = (int) (fitnessData.activeMinutes / 60);
            int total = summary.steps + summary.calories + (int) summary.activeMins + summary.distanceWalked;

            Date date = new Date();
            date.setTime(summary.timestamp);
            if (enableLog)
                Logger.d("Sync: Summary read success: " + date.toString() + " " + summary.toString());

            int totalDb = 0;
            RemoteFitnessHistoryTableHelper fitnessTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(this);
            // Looks up stored history from the summary's time to the end of that day.
            Cursor cursor = fitnessTableHelper.getFitnessHistoryNumbers(summary.timestamp, TimeUtils.getEndOfDay(this, summary.timestamp));
            // Each row overwrites totalDb, so only the last row's total is compared.
            while (cursor.moveToNext()) {
                FitnessHistory dbFitnessData = new FitnessHistory();
                dbFitnessData.steps = cursor.getInt(0);
                dbFitnessData.distanceWalked = cursor.getInt(1);
                dbFitnessData.calories = cursor.getInt(2);
                dbFitnessData.activeMins = cursor.getInt(3);
                totalDb = dbFitnessData.steps + dbFitnessData.distanceWalked + dbFitnessData.calories + dbFitnessData.activeMins;
                Logger.d("Sync: total from db " + dbFitnessData.toString());
            }
            if (cursor != null)
                cursor.close();
            // The summary is stored only when its total exceeds the stored one, so a total of 6000
            // against 5500 inserts a row. Equal totals leave the database as is.
            if (total > totalDb) {
                List<FitnessHistory> data = new ArrayList<>(1);
                data.add(summary);
                fitnessTableHelper.putData(data);
            }
            // Posted after every processed summary, stored or not; an exception skips it.
            mBleEventBus.post(new DownloadFitnessHistorySuccessEvent(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel timeout and remove from device and connected devices.
     */
    private void syncFailed() {
        if (enableLog)
            Logger.d("Sync: Failed!");
        // Clears the persisted flag, every wait flag and every pending timeout first, so no late
        // timer fails the sync a second time.
        setSyncInProgress(false);
        isWaitingForLiveData = false;
        isWaitingForBandData = false;
        isWaitingForReadAlarm = false;
        mHandler.removeCallbacksAndMessages(null);
        WearableDevice device = appSingleton.getCurrentDevice(this);
        if (device != null) {
            // A device outside the connected set resets the connection flags and may schedule the
            // single reconnect. A device still connected while the app is in the background starts
            // FitnessProcessService instead.
            if (!appSingleton.getConnectedDevice().contains(device.mAddress)) {
                isConnected = false;
                isAuthenticated = false;
                retryConnection();
            } else if (!AppUtils.isApplicationInForeground(this)) {
                Intent fitnessProcessIntent = new Intent(this, FitnessProcessService.class);
                try {
                    this.startService(fitnessProcessIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stores state 4 and posts status 2 even when no sync was running.
            device.mConnectionState = 4;
            appSingleton.saveCurrentDevice(this);

            DeviceSyncEvent event = new DeviceSyncEvent(device.mAddress, 2);
            mBleEventBus.post(event);
        }
    }

    /**
     * Write band settings with the user's display unit
     */
    private void writeBandSettings(String address) {
        NabuSettings nabuSettings = null;
        try {
            // Settings are loaded by the device id for this address; with no id or no settings,
            // nothing is written.
            String wid = AppSingleton.getInstance().getDeviceId(this, address);
            if (!TextUtils.isEmpty(wid))
                nabuSettings = BandSettingsFactory.getInstance().loadSettings(this, wid);
            if (nabuSettings != null) {
                // DisplayUnit becomes 1 when the profile's height unit is imperial, else 0. A null
                // profile throws here and fails the sync through the catch.
                nabuSettings.DisplayUnit = appSingleton.getSDKUserData(this).GetHeightFitnessUnit() == FitnessUnit.Imperial ? 1 : 0;
                bleTaskUtils.setBandSettings(this, address, nabuSettings);
            }
        } catch (Exception e) {
            e.printStackTrace();
            syncFailed();
        }
    }

    /**
     * Write goals settings, biodata setting
     *
     * @param address
     */
    private void writeUserSettings(String address) {
        try {
            //save user profile to the band
            UserDataV7 userProfile = AppSingleton.getInstance().getSDKUserData(this);
            Goals userGoals = AppSingleton.getInstance().getUserGoals(this);
            if (userProfile != null) {
                // Height and weight are truncated to int, so 175.9 becomes 175.
                bleTaskUtils.setBiodata(this, address, (int) userProfile.GetHeight(), (int) userProfile.GetWeight());
            }
            if (userGoals != null) {
                //when watch is connected, need to save the daily goal and goal settings
                bleTaskUtils.setDailyGoal(this, address, userGoals);
                // The daily goal and main goal setting are written only when goals exist; a
                // missing profile or missing goals skips that write without failing.
                bleTaskUtils.setMainGoalSettings(this, address, userGoals.mainGoal);
            }
        } catch (Exception e) {
            e.printStackTrace();
            syncFailed();
        }
    }

    /**
     * Get the sync in progress flag
     *
     * @return return true | false whether in sync progress
     */
    private boolean isSyncInProgress() {
        // Backed by shared preferences under "SYNC_IN_PROGRESS", so every instance and restart of
        // the service sees the same flag.
        return SharedPrefHelper.getBooleanData(this, "SYNC_IN_PROGRESS");
    }

    /**
     * Save the sync in progress flag
     *
     * @param isInProgress
     */
    private void setSyncInProgress(Boolean isInProgress) {
        // Persists at once, so the stale-sync check in onStartCommand sees the value after a
        // restart.
        SharedPrefHelper.saveData(this, "SYNC_IN_PROGRESS", isInProgress.booleanValue());
    }


    private boolean inDaylightSaving() {
        TimeZone timeZone;
        UserDataV7 userProfile = appSingleton.getSDKUserData(this);
        // Uses the profile's time zone id when set, otherwise the device default;
        // TimeZone.getTimeZone returns GMT for an unrecognized id.
        if (userProfile != null && !TextUtils.isEmpty(userProfile.GetTimezone())) {
            try {
                timeZone = TimeZone.getTimeZone(userProfile.GetTimezone());
            } catch (Exception e) {
                timeZone = TimeZone.getDefault();
            }
        } else {
            timeZone = TimeZone.getDefault();
        }

        // Evaluates daylight saving at the instant TimeUtils.getCalendar reports, in the chosen
        // zone.
        return timeZone.inDaylightTime(TimeUtils.getCalendar(this).getTime());
    }



}

/*
 * Runs one Bluetooth LE scan of SCAN_PERIOD milliseconds each time the service is started and no
 * scan is running. Advertisements from devices that are not in the paired list, and whose scan
 * record gives a non-empty id through SocialUtils.getDeviceID, are gathered into pendingPulse with
 * their RSSI and a timestamp. Lollipop and newer use BluetoothLeScanner with mLEScannCallback,
 * older versions use the adapter's startLeScan with mLeScanCallback, and both callbacks feed
 * consume. A delayed runnable on the main looper ends the scan. It then appends the pulses to a
 * JSON list in shared preferences under SocialUtils.PULSE_LOCK, posts that list as a PulseEvent,
 * and stops the service.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.PulseModel;
import com.tallavik.android.nabu.controller.system.events.PulseEvent;
import com.tallavik.android.nabu.controller.utils.SocialUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;

/**
 * Service that listens to Pulse of the Razer Band
 */

public class PulseService extends Service {
    /**
     * Milliseconds; scanLeDevice passes it to postDelayed, so each scan lasts 8 seconds.
     */
    private static final int SCAN_PERIOD = 8000;
    public static final String TAG = "PulseService";
    /**
     * Shared-preference key for the JSON array of pulses; cachePulse appends to what is stored
     * there rather than replacing it.
     */
    public static final String PULSE_LIST = "PULSE_LIST";
    /**
     * Runs the stop runnable on the main thread; onDestroy removes all of its callbacks, so a
     * pending stop never runs after the service is destroyed.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner scanner;
    /**
     * True from scanLeDevice until the stop runnable or onDestroy clears it; while it is true
     * onStartCommand returns at once, so repeated starts never open a second, overlapping scan.
     */
    private boolean mScanning = false;
    /**
     * A new instance is built on each Lollipop-or-newer scan, and that same instance must be
     * passed to stopScan.
     */
    private ScanCallback mLEScannCallback;

    /**
     * Pulses from the current scan only, cleared at each new start; as a HashSet, whether repeat
     * sightings of one source merge depends on PulseModel's equality.
     */
    Set<PulseModel> pendingPulse = new HashSet<>(2);

    /**
     * False, so every Logger call here is skipped; the Log.e in cachePulse is not guarded by it.
     */
    boolean enableLog = false;

    /**
     * listen to BLE devices
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Paired bands are skipped, so only other devices' advertisements become
                    // pulses.
                    if(isMacAddrAlreadyPaired(device.getAddress())) return;
                    consume(rssi, scanRecord, device.getAddress());
                }
            };

    /**
     * check if a device MAC address already exists in our paired device list
     * @param addr
     * @return whether it exists in paired devices
     */
    private boolean isMacAddrAlreadyPaired(String addr) {
        // Linear search with case-sensitive equals; returns true on the first address match and
        // false for an empty list.
        List<WearableDevice> list = AppSingleton.getInstance().getPairedDeviceList(this);
        for(WearableDevice device : list)
            if(device.mAddress.equals(addr))
                return true;

        return false;
    }

    public PulseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the pending stop runnable first, so it cannot call stopScan or cachePulse on the
        // adapter that is nulled below.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            try {
                // A non-null scanner means the newer API was used, so its callback is stopped;
                // otherwise the legacy callback is stopped.
                if (scanner != null)
                    scanner.stopScan(mLEScannCallback);
                else
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScanning = false;
        }
        // Forces onStartCommand to fetch the adapter again on the next start.
        mBluetoothAdapter = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start request during a running scan is ignored and does not restart the 8-second
        // window.
        if(mScanning)
            return super.onStartCommand(intent, flags, startId);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            if(enableLog)
                Logger.i(TAG + " Bluetooth LE not supported");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Drops pulses left from an earlier run before the new scan begins.
        if (pendingPulse != null) pendingPulse.clear();
        try {
            if (mBluetoothAdapter == null)
                mBluetoothAdapter = Utility.getBluetoothAdapter(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Execution continues after stopSelf; the adapter stays null, so the check below also
            // takes the stop branch.
            stopSelf();
        }

        // A stored SCAN_BANNED flag stops the service without scanning, even when Bluetooth is on.
        boolean scanBanned = SharedPrefHelper.getBooleanData(this, Constants.SCAN_BANNED);
        if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !scanBanned){
            scanLeDevice(SCAN_PERIOD);
        } else {
            if(scanBanned)
            {
                if (enableLog) Logger.i(TAG + ": Bluetooth Search is banned.");
            }
            else
            {
                if (enableLog) Logger.i(TAG + ": Bluetooth Adapter is null or not Enabled");
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void consume(int rssi, byte[] data, String deviceId)
    {
        // Only records that yield a non-empty id count; for example, RSSI -70 with id "X" becomes
        // PulseModel("X", -70, current epoch milliseconds).
        String src = SocialUtils.getDeviceID(data);
        if (!TextUtils.isEmpty(src)) {
            long timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            PulseModel pulse = new PulseModel(src, rssi, timestamp);
            if(enableLog) Logger.i(TAG + Utility.buildString(" found device ", deviceId,  " " + rssi, " ", src));
            pendingPulse.add(pulse);
        }
    }

    /**
     * scan for devices
     * @param scanPeriod
     */
    private void scanLeDevice(int scanPeriod) {
        // Posted before the scan starts, so the service still stops after scanPeriod even if
        // starting the scan throws below.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                try {
                    // Called whichever API started the scan; any exception is swallowed, so the
                    // newer-API stop below still runs.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (scanner != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            scanner.stopScan(mLEScannCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With pulses, cachePulse saves them and stops the service; with none, it stops at
                // once.
                if (pendingPulse != null && pendingPulse.size() > 0) {
                    for (PulseModel pulse : pendingPulse) {
                        if(enableLog) Logger.i(TAG + " " + pulse.toString());
                    }
                    cachePulse();
                }
                else stopSelf();
            }
        }, scanPeriod);

        // Set before the start attempt, so a failed start still blocks new starts until the stop
        // runnable clears it.
        mScanning = true;
        try {
            scanner = mBluetoothAdapter.getBluetoothLeScanner();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               ScanSettings.Builder scanBuilder = new ScanSettings.Builder();
               // Low latency, and on Marshmallow or newer aggressive matching with every match
               // reported, favour catching short advertisements during the brief window.
               scanBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   scanBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                   scanBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
               }

                mLEScannCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        // Follows the legacy path: skip paired devices, then pass RSSI, raw record
                        // bytes and address to consume.
                        if(isMacAddrAlreadyPaired(result.getDevice().getAddress())) return;
                        consume(result.getRssi(),
                                result.getScanRecord().getBytes(),
                                result.getDevice().getAddress());
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        super.onBatchScanResults(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                    }
                };
                // Null filters, so every nearby advertisement reaches the callback.
                scanner.startScan(null, scanBuilder.build(), mLEScannCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache the pulse in SharedPreferences as JSON String
     */
    protected void cachePulse() {
        // Reads, merges and writes PULSE_LIST under SocialUtils.PULSE_LOCK, so other holders of
        // that lock cannot interleave their own access to the list.
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();

        Lock lock = SocialUtils.PULSE_LOCK;
        lock.lock();

        ArrayList<PulseModel> pulseList = null;
        String pulseStr = SharedPrefHelper.getStringData(this, PULSE_LIST);

        // If the stored string is empty or cannot be parsed, pulseList stays null and a new list
        // is used, so the old entries are overwritten; for example, 3 stored plus 2 pending saves
        // 5, but an unparsable store saves only the 2.
        if(!TextUtils.isEmpty(pulseStr)) {
            try {
                pulseList = mapper.readValue(pulseStr, mapper.getTypeFactory()
                        .constructCollectionType(ArrayList.class, PulseModel.class));
            }
            catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(pulseList == null)
            pulseList = new ArrayList<PulseModel>(2);

        pulseList.addAll(pendingPulse);
        String newPulseStr = "";
        try {
            newPulseStr = mapper.writeValueAsString(pulseList);
            Log.e("Sending pulse String", newPulseStr);
            // The event carries the whole merged list, not only this scan's pulses.
            BleEventBus.getInstance().post(new PulseEvent(newPulseStr));
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Saves only when serialization produced a string; on failure the stored list is left as
        // it was.
        if(!TextUtils.isEmpty(newPulseStr)) {
            SharedPrefHelper.saveData(this, PULSE_LIST, newPulseStr);
            if(enableLog) Logger.i(TAG + Utility.buildString(" Cache pulse: ", newPulseStr));
        }

        lock.unlock();

        // Ends the service after each completed scan; the next start begins a new one.
        stopSelf();
    }
}

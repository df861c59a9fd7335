/*
 * Runs a short Bluetooth LE scan to find the nearest other band advertising a handshake, then
 * records a handshake between the user's band and that one. onStartCommand reads the band's MAC,
 * id and state from the intent and starts scanLeDevice. scanLeDevice collects advertisers through
 * mLeScanCallback into deviceList and schedules a task SCAN_PERIOD later. That task uses the
 * user's band's signal strength as a reference, drops out-of-range and paired devices, sorts the
 * rest and picks the nearest. The pair goes to the server when online or into shared preferences
 * otherwise, a HandShakeEvent and notification follow, and the service stops itself once the
 * request finishes or the cache is written.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.miso.HandShakeProcessor;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.HandShakeModel;
import com.tallavik.android.nabu.controller.system.events.HandShakeEvent;
import com.tallavik.android.nabu.controller.utils.SocialUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HandshakeService extends Service {

    /**
     * Length in milliseconds of each scan; the delayed task in scanLeDevice stops the scan and
     * evaluates the results after this long.
     */
    private static final long SCAN_PERIOD = 3000;
    public static final String TAG = "HandshakeService: ";

    BluetoothAdapter mBluetoothAdapter;
    /**
     * Bound to the main looper, so the end-of-scan task runs on the main thread; onDestroy clears
     * it to cancel a pending task.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True from the start of a scan until the delayed task stops it; it blocks a second scan from
     * onStartCommand and tells onDestroy whether stopLeScan is needed.
     */
    private boolean mScanning = false;
    private String mDeviceId = "";
    private String mDeviceMac = "";
    private byte mHandshakeState = 0;
    /**
     * Signal strength of the user's own band after the sign flip, so a reading of -60 becomes 60;
     * it keeps its earlier value, 0 at first, when that band is not seen in a scan.
     */
    private int mRssi = 0;
    /**
     * Half-width of the accepted signal window around mRssi: with mRssi 60, other devices are kept
     * only from 45 to 75 inclusive.
     */
    private final int RSSI_OFFSET = 15;

    ArrayList<HandShakeModel> pendingHandShake = new ArrayList<>(2);
    public HandshakeService() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending end-of-scan task so it cannot run after the adapter has been set to
        // null below.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning && mBluetoothAdapter != null) {
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mScanning = false;
        }
        mBluetoothAdapter = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mScanning)
            super.onStartCommand(intent, flags, startId);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (enableLog)
                Logger.e(TAG + "Bluetooth LE not supported");
            stopSelf();

        }

        try {
            if (mBluetoothAdapter == null)
                mBluetoothAdapter = Utility.getBluetoothAdapter(this);

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
                ) {
            if (enableLog)
                Logger.e(TAG + "Bluetooth Adapter is null or not Enabled or Scan is banned.");
            stopSelf();
        } else {
            if (intent != null) {
                mDeviceMac = intent.getStringExtra("BAND_MAC_ADDRESS_HANDSHAKE");
                mDeviceId = intent.getStringExtra("BAND_ID_HANDSHAKE");
                // The state defaults to 0 when the extra is missing and is only logged here.
                mHandshakeState = intent.getByteExtra("HANDSHAKE_STATE", (byte) 0x00);
                if (enableLog)
                    Logger.e(TAG + "onStartCommand: MacAdd=" + mDeviceMac + " DeviceId=" + mDeviceId + " HandShakeState=" + mHandshakeState);
                // A new start while a scan runs only updates the id and MAC fields; the pending
                // end-of-scan task reads those fields when it fires, so it uses the newest values.
                if (!mScanning && !TextUtils.isEmpty(mDeviceId) && !TextUtils.isEmpty(mDeviceMac)) {
                    scanLeDevice();
                }
            } else {
                if (enableLog)
                    Logger.e(TAG + "Intent is null");
                stopSelf();
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        return null;
    }

    /**
     * Scan results keyed by device, holding the raw RSSI that is later negated in place; a fresh
     * map is made at each scan start.
     */
    HashMap<WearableDevice, Integer> deviceList = null;

    private void scanLeDevice() {
        deviceList = new HashMap<>(2);
        // Posted before startLeScan, so the scan is bounded by SCAN_PERIOD and the results are
        // still evaluated even if starting the scan throws.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Requires at least two entries, the user's band and one other; with one or none
                // the service stops.
                if (deviceList != null && deviceList.size() > 1) {
                    Iterator<Map.Entry<WearableDevice, Integer>> it = deviceList.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<WearableDevice, Integer> entry = it.next();

                        // Negates each RSSI so that larger values mean weaker signal: -50 becomes
                        // 50 and -80 becomes 80.
                        entry.setValue(entry.getValue() * -1);

                        // The user's band is found by MAC, its value becomes the reference mRssi,
                        // and it is removed so it cannot be picked as the other band.
                        if (entry.getKey().mAddress.equalsIgnoreCase(mDeviceMac)) {
                            mRssi = entry.getValue();
                            it.remove();
                        }
                    }

                    removeItemsNotInRange(deviceList);
                    // Ascending order puts the strongest remaining signal first: with values 52
                    // and 70, the device at 52 is taken as nearest.
                    final Map<WearableDevice, Integer> sortedData = sortByValues(deviceList);

                    // identify the nearest band
                    if (sortedData != null && sortedData.size() > 0) {
                        Iterator<Map.Entry<WearableDevice, Integer>> iter = sortedData.entrySet().iterator();
                        Map.Entry<WearableDevice, Integer> entry = iter.next();

                        otherBand = entry.getKey();
                        // A device advertising the user's own id under another MAC is passed over
                        // for the next one; if none remains the service stops.
                        if (mDeviceId.equals(otherBand.mDeviceId)) {
                            if (iter.hasNext())
                                otherBand = iter.next().getKey();
                            else {
                                stopSelf();
                                return;
                            }
                        }
                        // When online, the server call's callback stops the service; when offline,
                        // cacheHandShake stores the pair and stops it.
                        if (Utility.isNetworkConnected(HandshakeService.this)) {
                            HandShakeProcessor processor = misoService.newHandShakeProcessor();
                            if (enableLog)
                                Logger.d(TAG + "Handshake api called, deviceid1 = " + mDeviceId + " deviceid2 = " + otherBand.mDeviceId);
                            processor.request(HandshakeService.this, mDeviceId, otherBand.mDeviceId, callback);

                        } else
                            cacheHandShake(mDeviceId, otherBand.mDeviceId);

                        Logger.d(TAG + "Sending Handshake" + mDeviceId + ", " + otherBand.mDeviceId);
                        // The event and notification are sent whether the handshake went to the
                        // server or into the cache.
                        BleEventBus.getInstance().post(new HandShakeEvent(mDeviceId, otherBand.mDeviceId));

                        SocialUtils.sendHiFiveReceivedNotification(HandshakeService.this, mDeviceMac);
                    } else {
                        stopSelf();
                    }

                } else {
                    // TODO WARN there is no other band
                    if (enableLog)
                        Logger.e(TAG + "No other device found!");
                    stopSelf();
                }
            }
        }, SCAN_PERIOD);

        mScanning = true;
        try {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only records that carry the handshake advertisement and a non-empty device id, and
     * stores each MAC once with the RSSI of its first sighting; MACs are compared
     * case-insensitively.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
            if (!SocialUtils.isHandshakeAdvertised(record))
                return;
            if (enableLog)
                Logger.d(TAG + "found device " + device.getName() + " " + rssi + " " + device.getAddress());
            WearableDevice wearableDevice = new WearableDevice();
            wearableDevice.mAddress = device.getAddress();
            String deviceID = SocialUtils.getDeviceID(record);
            for (WearableDevice wearableDevice1 : deviceList.keySet()) {
                if (wearableDevice1.mAddress.equalsIgnoreCase(wearableDevice.mAddress))
                    return;
            }
            if (!TextUtils.isEmpty(deviceID)) {
                if (enableLog)
                    Logger.e(TAG + "Added to list");
                wearableDevice.mDeviceId = deviceID;
                deviceList.put(wearableDevice, rssi);
            }
        }
    };

    /*
    * Removes all elements whose rssi is out of range or that are paired devices
    *
    * */
    private void removeItemsNotInRange(Map<WearableDevice, Integer> deviceList) {
        // Paired devices are matched with contains, so their removal depends on WearableDevice's
        // equals.
        List<WearableDevice> paidDeviceList = AppSingleton.getInstance().getPairedDeviceList(this);

        for (Iterator<Map.Entry<WearableDevice, Integer>> iter = deviceList.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<WearableDevice, Integer> entry = iter.next();
            if (enableLog)
                Logger.e(TAG + " myRSSI: " + mRssi + "  Other RSSI: " + entry.getValue());
            // Both bounds are inclusive: with mRssi 60, a value of 75 stays and 76 is removed.
            if (entry.getValue() < (mRssi - RSSI_OFFSET) || entry.getValue() > (mRssi + RSSI_OFFSET) || paidDeviceList.contains(entry.getKey())) {
                iter.remove();
                if (enableLog)
                    Logger.e(TAG + " removed");
            }

        }
    }

    /**
     * Appends the pair to a JSON list stored under the Hand_SHAKE_LIST preference key, skipping a
     * pair already present by HandShakeModel's equals, then stops the service.
     */
    protected void cacheHandShake(String band_id_1, String band_id_2) {
        if (enableLog)
            Logger.d(TAG + "Cashing pending handshake of following band ids: " + band_id_1 + ", " + band_id_2);
        HandShakeModel handShakeModel = new HandShakeModel();
        handShakeModel.band_id_1 = band_id_1;
        handShakeModel.band_id_2 = band_id_2;
        ArrayList<HandShakeModel> handShakeList = null;
        String handShakeData = "";
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        String previousHandShakeList = SharedPrefHelper.getStringData(this, "Hand_SHAKE_LIST");
        if (!TextUtils.isEmpty(previousHandShakeList)) {
            try {
                if (enableLog)
                    Logger.e(TAG + "Pending handshake request:\n" + previousHandShakeList);
                handShakeList = mapper.readValue(previousHandShakeList,
                        mapper.getTypeFactory().constructCollectionType(List.class, HandShakeModel.class));
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the stored data is missing or fails to parse, the list restarts with only this pair,
        // and saving then replaces the old stored text.
        if (handShakeList == null) {
            handShakeList = new ArrayList<>(2);
            handShakeList.add(handShakeModel);
        } else if (handShakeList != null && !handShakeList.contains(handShakeModel)) {
            handShakeList.add(handShakeModel);
        }
        try {
            handShakeData = mapper.writeValueAsString(handShakeList);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nothing is written when serialization failed and left the string empty, so the earlier
        // stored list stays in that case.
        if (!TextUtils.isEmpty(handShakeData)) {
            SharedPrefHelper.saveData(this, "Hand_SHAKE_LIST", handShakeData);
            if (enableLog)
                Logger.e(TAG + " Cash handshake: " + handShakeData);
        }
        stopSelf();

    }

    /**
     * Both outcomes end the service; a failed request is only logged, not cached for later.
     */
    RequestCallback<Boolean> callback = new RequestCallback<Boolean>() {
        @Override
        public void onRequestSuccess(Boolean result) {

            if (enableLog)
                Logger.e(TAG + " Handshake success: " + Boolean.toString(result));
            stopSelf();
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            if (enableLog)
                Logger.e(TAG + " Handshake Failed: " + errorMessage);
            stopSelf();

        }
    };

    WearableDevice otherBand = null;
    /**
     * Returns maps of zero or one entry unchanged; otherwise builds a LinkedHashMap that iterates
     * in ascending value order. Collections.sort is stable, so equal values keep the order in
     * which the source map iterated them.
     */
    public <K, V extends Comparable> Map<K, V> sortByValues(Map<K, V> map) {


        if (map.size() > 1) {
            List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
                public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                    return o1.getValue().compareTo(o2.getValue());
                }
            });

            map = new LinkedHashMap();
            for (Map.Entry<K, V> entry : list) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * Obtained during field initialization, when the service object is constructed.
     */
    MisoService misoService = APIModule.getInstance().provideMisoService();
    /**
     * Gates most logging in this class; with false those messages are dropped, though the Logger.d
     * call announcing the sent handshake is not gated.
     */
    boolean enableLog = false;
}

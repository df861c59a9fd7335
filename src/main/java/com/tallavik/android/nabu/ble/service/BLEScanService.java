/*
 * Runs one timed Bluetooth LE scan as a started service. onStartCommand reads the wanted service
 * UUIDs from the intent and starts a scan, and a main-looper timer ends it after mScanPeriod ms.
 * Each advertisement goes to consumeResult, which parses its service UUIDs and stores each
 * in-range device that advertises a wanted UUID, together with its absolute RSSI. stopScanning
 * posts those devices on the event bus, sorted from the smallest absolute RSSI up, and stops the
 * service. mScanning keeps a second start from interfering with a scan that is running.
 */
package com.tallavik.android.nabu.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.events.BLEScanCompletedEvent;
import com.tallavik.android.nabu.ble.utility.NotificationCreator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BLEScanService extends Service {

    public static final String EXTRA_SCAN_PERIOD = "EXTRA_SCAN_PERIOD";
    public static final String EXTRA_DEVICE_UUID = "EXTRA_DEVICE_UUID";
    /**
     * Scan length in milliseconds, used as the delay of the auto-stop timer.
     */
    private int mScanPeriod = 3000;

    private BleEventBus mBleEventBus = BleEventBus.getInstance();

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices mapped to absolute RSSI; it is recreated for each scan and stays null if Bluetooth
     * was never on, in which case the posted result is null.
     */
    private Map<WearableDevice, Integer> mBluetoothDevices = null;
    private boolean mScanning = false;
    private Handler mHandler;
    private UUID[] mServiceUUIDs;

    /**
     * Compared with the absolute RSSI, so -70 dBm (70) is kept and -80 dBm (80) is dropped.
     */
    private static final int IN_RANGE_RSSI_LIMIT=75;
    boolean enableLog=false;
    private String mDeviceType = "";
    private String mDeviceModel = "";
    
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(getApplication());
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mScanning){
            stopScanning();
        }
    }

    /**
     * Swiping the app's task away ends any running scan, which still posts its result, and then
     * removes the foreground notification and the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        if(mScanning) stopScanning();
        stopForeground(true);
        stopSelf();
    }

    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A start request during a running scan is ignored; the scan's own timer still ends it.
        if (mScanning) return START_NOT_STICKY;

        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager= (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter= bluetoothManager.getAdapter();
        }

        // The intent must carry EXTRA_DEVICE_UUID as strings in UUID form, because UUID.fromString
        // throws on any other form.
        String[] uuid = intent.getExtras().getStringArray(EXTRA_DEVICE_UUID);
        mServiceUUIDs = new UUID[uuid.length];
        for (int i=0; i<mServiceUUIDs.length; i++){
            mServiceUUIDs[i] = UUID.fromString(uuid[i]);
        }
        
        // With no adapter, or with Bluetooth off, the service stops without posting a completion
        // event.
        if (mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()){
            mBluetoothDevices = new ConcurrentHashMap<>(2);
            scanCount=0;
            scanLeDevice(true);
        }else{
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            consumeResult(device, rssi, scanRecord);
        }
    };

    private void scanLeDevice(boolean enable) {
        if (enable) {
            startScanning(mScanPeriod);
        } else {
            stopScanning();
        }
    }

    private void startScanning(int scanPeriod) {
        // The stop timer is posted before the scan is started, so stopScanning still runs and
        // posts a result even if starting the scan throws inside the try.
        mHandler=new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
                stopScanning();
            }
        },scanPeriod);

        mScanning = true;
        try{
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                scanner=mBluetoothAdapter.getBluetoothLeScanner();
                ScanSettings.Builder sb=new ScanSettings.Builder();
                sb.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                scanCallback=new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        consumeResult(result.getDevice(),result.getRssi(),result.getScanRecord().getBytes());
                    }
                };
                // A null filter list delivers every advertisement; matching against mServiceUUIDs
                // happens in consumeResult.
                scanner.startScan(null,sb.build(),scanCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Clearing the handler cancels a pending timer, so a stop that comes from onDestroy or
     * onTaskRemoved is not followed by a second post. Both the legacy and the Lollipop stop calls
     * are tried, and their failures are swallowed.
     */
    private void stopScanning() {
        mScanning = false;
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);

        try{
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                scanner.stopScan(scanCallback);
            }
        }catch(Exception e){} //Ignore this crash.

        if (enableLog) {
            Logger.d("Scanning count" + scanCount);
        }
        // Sorted so that the strongest signal, the smallest absolute RSSI, comes first.
        mBleEventBus.post(new BLEScanCompletedEvent(sortByValues(mBluetoothDevices)));
        stopSelf();
    }

    ScanCallback scanCallback;
    BluetoothLeScanner scanner;


    int scanCount=0;

    /**
     * A device is stored once for each wanted UUID it advertises, with a WearableDevice built for
     * that UUID. Any parsing exception drops the advertisement.
     */
    private void consumeResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try{
            List<UUID> uuids = parseUUIDs(scanRecord);

            if (Math.abs(rssi) <= IN_RANGE_RSSI_LIMIT) {
                for(UUID u : mServiceUUIDs){
                    if (uuids.contains(u)) {
                        if (enableLog) Logger.e(device.getAddress() + " " + Math.abs(rssi));
                        WearableDevice w=WearableDevice.getWearableDevice(device, u, scanRecord);
                        mBluetoothDevices.put(w,Math.abs(rssi));
                    }
                }

            }
        }catch(Exception e){e.printStackTrace();
        } //Ignore this crash.
    }


    /**
     * Parses the 16-bit and 128-bit service UUIDs out of advertisement data.
     * @param advData raw advertisement record
     * @return the UUIDs found
     * @throws Exception if the record cannot be parsed
     */
    public static List<UUID> parseUUIDs(final byte[] advData) throws Exception {
        try{
            List<UUID> uuids = new ArrayList<UUID>(3);
            int offset = 0;

            // Walks AD structures laid out as [len][type][len-1 data bytes], where len counts the
            // type byte. A zero length ends the record, and fewer than three remaining bytes also
            // ends the walk.
            while (offset < (advData.length - 2)) {
                int len = advData[offset++];
                if (len == 0)
                    break;
                int type = advData[offset++];
                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        // Each UUID takes two data bytes, so len 5 yields two UUIDs and leaves len
                        // 1. The bytes are little-endian: 0x0D then 0x18 give 0x180D, which is
                        // placed into the Bluetooth base UUID.
                        while (len > 1) {
                            int uuid16 = advData[offset++] & 0xFF;
                            uuid16 += ((advData[offset++] & 0xFF) << 8);
                            len -= 2;
                            uuids.add(UUID.fromString(String.format(
                                    "%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                        }
                        break;

                    case 0x06:// Partial list of 128-bit UUIDs
                    case 0x07:// Complete list of 128-bit UUIDs
                        // A len of 17 yields one 128-bit UUID and leaves 1, which ends the loop.
                        while (len >= 16){
                            try{
                                int l = 16;
                                // The wrap starts at offset and the increment plus the later += 15
                                // advances 16 bytes in all. Reading little-endian, the first long
                                // holds the low 64 bits of the UUID, so it is passed as the least
                                // significant half even though its variable name says otherwise.
                                ByteBuffer buffer = ByteBuffer.wrap(advData, offset++, l).order(ByteOrder.LITTLE_ENDIAN);
                                long mostSignificantBit = buffer.getLong();
                                long leastSignificantBit = buffer.getLong();
                                uuids.add(new UUID(leastSignificantBit,mostSignificantBit));
                            }catch(IndexOutOfBoundsException e){
                                // Truncated UUID entry; skip it
                            }catch(Throwable e){
                                throw e;
                            }
                            offset+=15;
                            len-=16;
                        }
                        break;
                    default:
                        // The type byte has already been read, so len - 1 data bytes remain to
                        // skip.
                        offset += (len - 1);
                        break;
                }
            }

            return uuids;
        }catch (Exception e){throw e;}
    }


    /**
     * Sorts the map's keys by their values in ascending order.
     * @param map devices mapped to their absolute RSSI
     * @return the sorted keys, or null for a null or empty map
     */
    public static List<WearableDevice> sortByValues(Map<WearableDevice, Integer> map) {
        // Returns null, not an empty list, for a null or empty map, and subscribers of
        // BLEScanCompletedEvent receive that null.
        if (map!=null && map.size()>0){
            List<Map.Entry<WearableDevice, Integer>> list = new LinkedList<Map.Entry<WearableDevice, Integer>>( map.entrySet() );

            // Sorting the list based on values
            Collections.sort( list, new Comparator<Map.Entry<WearableDevice, Integer>>()
            {
                public int compare(Map.Entry<WearableDevice, Integer> o1,
                                   Map.Entry<WearableDevice, Integer> o2)
                {
                    // Collections.sort is stable, so devices with equal RSSI keep the map's
                    // iteration order.
                    return (o1.getValue()).compareTo( o2.getValue() );
                }
            } );

            List<WearableDevice> sortedKeys=new ArrayList<>(list.size());

            for(Map.Entry<WearableDevice, Integer> entry:list ){
                sortedKeys.add(entry.getKey());
            }

            return sortedKeys;
        }
        return null;
    }

}

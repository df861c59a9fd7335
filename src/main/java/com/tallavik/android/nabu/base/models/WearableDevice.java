/*
 * Describes one Bluetooth wearable found in a scan: type and model codes, address, versions, sync
 * and connection state, and the service UUID used to reach it. getWearableDevice builds an
 * instance from a scanned BluetoothDevice, an optional service UUID and raw advertisement bytes,
 * recognising a Nabu X by service UUID and name and other models by the manufacturer data that
 * AdvertisementRecord.parseScanRecord extracts. Instances are equal when their addresses match
 * ignoring case.
 */
package com.tallavik.android.nabu.base.models;

import android.bluetooth.BluetoothDevice;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class WearableDevice {

    /**
     * Model and type codes are two-character strings matching the hex digits read from
     * manufacturer data in getWearableDevice.
     */
    public static final String MODEL_NABU_X = "02";
    public static final String MODEL_NABU_R = "03";
    public static final String MODEL_NABU_WATCH = "04";

    public static final String TYPE_WEARABLE = "01";
    public static final String TYPE_WATCH = "02";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_SYNCING = 2;
    public static final int STATE_SYNCED = 3;
    public static final int STATE_SYNC_FAILED = 4;
    public static final int STATE_ERROR = 5;

    public static final int MODE_NABU = 0;
    public static final int MODE_NABU_X = 1;
    public static final int MODE_NABU_WATCH = 2;

    public static final UUID NABU_X_SERVICE_UUID = UUID.fromString("00007777-0000-1000-8000-00805f9b34fb");
    public static final UUID NABU_REFRESH_SERVICE_UUID = UUID.fromString("5240263a-f97c-7f90-0e7f-6c6f4e36db1c");

    /* Wearable Device Information */
    public String mType;
    public String mModel;
    public String mAddress;
    public String mSerialNumber;
    public String mSKU;
    public String mDeviceId;
    public String mSoftwareVersion;
    public String mHardwareVersion;
    public long mLastSyncDate;
    public String mPinCode;

    public int mConnectionState;
    public int mBatteryStatus;

    /**
     * Stored as text and parsed by getServiceUuid on each call, so it must hold a valid UUID
     * string.
     */
    public String mServiceUUID;

    /**
     * Fields start as empty strings rather than null, so equals and hashCode work on a fresh
     * instance.
     */
    public WearableDevice(){
        mType = TYPE_WEARABLE;
        mModel = "";
        mAddress = "";
        mSerialNumber = "";
        mSKU = "";
        mDeviceId = "";
        mSoftwareVersion = "";
        mHardwareVersion = "";
        mLastSyncDate = 0;
        mPinCode = "";
        mConnectionState = STATE_DISCONNECTED;
        mBatteryStatus = 50;
        mServiceUUID = NABU_REFRESH_SERVICE_UUID.toString();
    }

    /**
     * uuid must not be null, since its toString is called.
     */
    public WearableDevice(UUID uuid){
        this();
        mServiceUUID = uuid.toString();
    }

    @Override
    public String toString() {
        return "WearableDevice{" +
                "mType='" + mType + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mSKU='" + mSKU + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mHardwareVersion='" + mHardwareVersion + '\'' +
                ", mLastSyncDate=" + mLastSyncDate +
                ", mConnectionState=" + mConnectionState +
                ", mPinCode=" + mPinCode +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof WearableDevice)) {
            return false;
        }

        WearableDevice device = (WearableDevice) o;
        if (!mAddress.equalsIgnoreCase(device.mAddress)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uppercasing with Locale.ROOT gives the same hash for addresses differing only in case,
        // matching equals on any device locale.
        return mAddress.toUpperCase(Locale.ROOT).hashCode();
    }

    public void setServiceUUID(UUID uuid){
        mServiceUUID = uuid.toString();
    }

    public UUID getServiceUuid(){
        return UUID.fromString(mServiceUUID);
    }

    /**
     * A Nabu X is detected first, without parsing. Otherwise returns null when the scan record
     * yields no structure; with no manufacturer record or no known prefix, the device keeps
     * TYPE_WEARABLE and an empty model.
     */
    public static WearableDevice getWearableDevice(BluetoothDevice device, UUID uuid, byte[] scanRecord){
        WearableDevice newDevice;
        if(uuid != null){
            newDevice = new WearableDevice(uuid);
        }else{
            newDevice = new WearableDevice();
        }
        newDevice.mAddress = device.getAddress();

        /* For Nabu X */
        if(WearableDevice.NABU_X_SERVICE_UUID.equals(uuid) && device.getName() != null && device.getName().startsWith("NabuX")){
            newDevice.mModel = WearableDevice.MODEL_NABU_X;
            newDevice.mType = WearableDevice.TYPE_WEARABLE;
            return newDevice;
        }

        /* For Nabu Refresh and Watch */
        Map<Integer, AdvertisementRecord> records = AdvertisementRecord.parseScanRecord(scanRecord);
        if(records.size() > 0){
            // Record types are stored as signed bytes, so type 0xFF is keyed as -1
            AdvertisementRecord manufacturerRecord = records.get(-1);
            if (manufacturerRecord != null){
                // The prefix is a type code then a model code: 0103 gives type 01 and model 03,
                // 0204 gives 02 and 04.
                if(HexUtils.getString(manufacturerRecord.getData()).startsWith("0103")){
                    newDevice.mType = WearableDevice.TYPE_WEARABLE;
                    newDevice.mModel = WearableDevice.MODEL_NABU_R;
                }else if(HexUtils.getString(manufacturerRecord.getData()).startsWith("0102")){
                    newDevice.mType = WearableDevice.TYPE_WEARABLE;
                    newDevice.mModel = WearableDevice.MODEL_NABU_X;
                }else if(HexUtils.getString(manufacturerRecord.getData()).startsWith("0204")){
                    newDevice.mType = WearableDevice.TYPE_WATCH;
                    newDevice.mModel = WearableDevice.MODEL_NABU_WATCH;
                }
            }
        }else{
            return null;
        }

        return newDevice;
    }

    /**
     * Holds the payload bytes of one advertisement structure, without its length and type bytes.
     */
    public static class AdvertisementRecord {
        byte[] data = null;

        public AdvertisementRecord(int length, int type, byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Each structure is a length byte, a type byte, then length - 1 data bytes. For bytes 02
         * 01 06 the loop reads length 2, type 1, data [06] and moves to index 3. A later structure
         * of the same type replaces an earlier one in the map.
         */
        public static Map<Integer, AdvertisementRecord> parseScanRecord(byte[] scanRecord)  {
            Map<Integer, AdvertisementRecord> records = new HashMap<Integer, AdvertisementRecord>();
            int index = 0;
            while (index < scanRecord.length) {
                // Masking with 0xFF reads the length as 0..255 instead of a negative byte.
                int length = scanRecord[index++] & 0xFF;
                //Zero value indicates that we are done with the record now
                if (length == 0) break;
                //A record that runs past the end of the scan data cannot be read
                if (length > scanRecord.length - index) break;

                int type = scanRecord[index];
                //if the type is zero, then we are past the significant section of the data,
                // and we are thus done
                if (type == 0) break;

                // index points at the type byte, so data spans index + 1 up to index + length,
                // exclusive, and adding length next lands on the following length byte.
                byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);

                records.put(type, new AdvertisementRecord(length, type, data));
                //advance
                index += length;
            }
            return records;
        }
    }
}

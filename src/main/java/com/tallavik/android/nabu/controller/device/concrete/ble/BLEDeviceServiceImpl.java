/*
 * Implements the device service for Bluetooth LE by forwarding every call to the single shared
 * NabuBleEventAdapter, which the constructor fetches once. Methods that name the characteristic by
 * a String turn it into a UUID with UUID.fromString before forwarding, so a malformed string
 * throws IllegalArgumentException before the adapter is reached. Each call can log its arguments
 * first, but only when enableLog is true.
 */
package com.tallavik.android.nabu.controller.device.concrete.ble;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.device.interfaces.DeviceService;
import com.tallavik.android.nabu.controller.utils.NabuBleEventAdapter;

import java.util.UUID;

public class BLEDeviceServiceImpl implements DeviceService {
    NabuBleEventAdapter adapter;
    /**
     * Off by default; when set, each method logs the address and UUID before delegating, and
     * writes also log the payload as hex.
     */
    boolean enableLog = false;

    public BLEDeviceServiceImpl()
    {
        this.adapter = NabuBleEventAdapter.getInstance();
    }
    @Override
    public void connect(Context context, String address, UUID uuid) {
        if(enableLog) Logger.d("### Connecting... " + address);
        adapter.connectDevice(context, address, uuid);
    }

    @Override
    public void disconnect(Context context, String address) {
        if(enableLog) Logger.d("### Disconnecting... " + address);
        adapter.disconnectDevice(context, address);
    }

    @Override
    public void readData(Context context, String address, String uuid) {
        if(enableLog) Logger.d("### Reading... " + address + " " + uuid.toString());
        adapter.read(context, address, UUID.fromString(uuid));
    }

    @Override
    public void writeData(Context context, String address, String uuid, byte[] data) {
        // The payload array is passed to the adapter as is; HexUtils renders it only for the log
        // line, and only when logging is on.
        if(enableLog) Logger.d("### Writing... " + address + " uuid= " + uuid.toString() + " data= " + HexUtils.getString(data));
        adapter.write(context, address, UUID.fromString(uuid), data);
    }

    @Override
    public void enableNotification(Context context, String address, String uuid) {
        if(enableLog) Logger.d("### Enable Notification... " + address + " uuid= " + uuid.toString() );
        adapter.enableNotification(context, address, UUID.fromString(uuid));
    }

    @Override
    public void enableIndication(Context context, String address, String uuid) {
        if(enableLog) Logger.d("### Enable Indication... " + address + " uuid= " + uuid.toString() );
        adapter.enableIndication(context, address, UUID.fromString(uuid));
    }

    @Override
    public void disableNotification(Context context, String address, String uuid) {
        if(enableLog) Logger.d("### Disable Notification... " + address + " uuid= " + uuid.toString() );
        adapter.disableIndication(context, address, UUID.fromString(uuid));
    }
}

package com.tallavik.android.nabu.ble.utility;

import java.util.UUID;

/**
 * GATT UUIDs of the band. PIN, AUTH, DATA, SYSTEM and OLD_DFU are looked up in the service given
 * at connect time (WearableDevice.NABU_REFRESH_SERVICE_UUID or NABU_X_SERVICE_UUID); battery and
 * the notification descriptor are the standard Bluetooth SIG ones.
 */
public class UUIDUtils {
    /**
     * Commands written by the app and the replies it reads back.
     */
    public static final UUID PIN_UUID = UUID.fromString("a5fe0001-67d9-4520-a5eb-28158155a345");
    /**
     * Indications: PIN generation, remote control and watch pushes.
     */
    public static final UUID AUTH_UUID = UUID.fromString("a5fe0002-67d9-4520-a5eb-28158155a345");
    /**
     * Indications: fitness, sleep and live data.
     */
    public static final UUID DATA_UUID = UUID.fromString("a5fe0003-67d9-4520-a5eb-28158155a345");
    /**
     * Bootloader switch in the refresh service.
     */
    public static final UUID SYSTEM_UUID = UUID.fromString("a5fe0004-67d9-4520-a5eb-28158155a345");
    /**
     * Bootloader switch in the legacy service.
     */
    public static final UUID OLD_DFU_UUID = UUID.fromString("a5fe0005-67d9-4520-a5eb-28158155a345");

    public static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor.
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}

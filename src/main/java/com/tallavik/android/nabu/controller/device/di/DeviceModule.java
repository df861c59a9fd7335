/*
 * Lazily built singleton that owns one BLE-backed DeviceService, created along with the module,
 * and returns that same object on every provideDeviceService call.
 */
package com.tallavik.android.nabu.controller.device.di;

import com.tallavik.android.nabu.controller.device.concrete.ble.BLEDeviceServiceImpl;
import com.tallavik.android.nabu.controller.device.interfaces.DeviceService;

public class DeviceModule {
    final DeviceService service;
    private static volatile DeviceModule instance;

    private DeviceModule()
    {
        service = new BLEDeviceServiceImpl();
    }


    /**
     * Same double-checked locking as the other modules: a volatile field, with a null check both
     * outside and inside the class lock.
     */
    public static DeviceModule getInstance() {
        if (instance == null) {
            synchronized (DeviceModule.class) {
                if (instance == null) {
                    instance = new DeviceModule();
                }
            }
        }
        return instance;
    }
    public DeviceService provideDeviceService()
    {
        return service;
    }
}

/*
 * Extracts a device ID from a 16-byte payload: bytes 4 to 15, twelve in all, are turned into an
 * ASCII string through HexUtils.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.Arrays;

public class DeviceIDReadSuccessEvent {
    String mAddress;
    String mDeviceID;

    public DeviceIDReadSuccessEvent(String address, byte[] data) {
        mAddress = address;

        // Null data, or any length other than 16, leaves the ID null.
        if (data != null && data.length == 16)
            mDeviceID = HexUtils.getAsciiString(Arrays.copyOfRange(data, 4, data.length));
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDeviceID() {
        return mDeviceID;
    }
}

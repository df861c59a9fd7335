/*
 * Extracts an ASCII serial number from a device packet alongside the device address.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.Arrays;

public class SerialNumberReadSuccessEvent {
    String mAddress, mSerialNumber;

    public SerialNumberReadSuccessEvent(String address, byte[] data) {
        mAddress = address;

        if (data != null) {
            // Only 19-byte packets are decoded: the 15 bytes after the 4-byte header become the
            // serial. Any other length, or null data, leaves the serial null.
            if (data.length == 19) {
                data = Arrays.copyOfRange(data, 4, data.length);
                mSerialNumber = HexUtils.getAsciiString(data);
            }
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }
}

/*
 * Reads a battery level, and possibly a charging flag, from a characteristic payload whose layout
 * depends on which characteristic sent it.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.ble.utility.UUIDUtils;

import java.util.UUID;

public class BatteryStatusReadSuccessEvent {
    String mAddress;
    int mBatteryLevel;
    boolean isCharging;

    public BatteryStatusReadSuccessEvent(String address, UUID charUUID, byte[] data) {
        mAddress = address;
        // From the battery characteristic the level is byte 0 and isCharging stays false. Any
        // other characteristic must send exactly six bytes, with the level at byte 4 and charging
        // when byte 5 equals 1; otherwise both fields keep 0 and false.
        if(charUUID.equals(UUIDUtils.BATTERY_UUID))
        {
            mBatteryLevel = data[0];
        }
        else if (data != null && data.length == 6) {
            mBatteryLevel = data[4];
            isCharging = (data[5] == 1);
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean iCharging() {
        return isCharging;
    }

    @Override
    public String toString() {
        return "BatteryStatusReadSuccessEvent{" +
                "mAddress='" + mAddress + '\'' +
                ", mBatteryLevel=" + mBatteryLevel +
                ", isCharging=" + isCharging +
                '}';
    }
}

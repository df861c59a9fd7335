/*
 * Decodes a system info packet into strings for device type, model, hardware version and software
 * version. It logs type and model, and toString prints all five fields.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.orhanobut.logger.Logger;

public class SystemInfoReadSuccessEvent {
    String mAddress, mSoftwareVersion, mHardwareVersion, mType, mModel;

    public SystemInfoReadSuccessEvent(String address, byte[] data) {
        mAddress = address;

        if (data != null) {
            // Type and model are formatted as two-digit decimals, so byte 5 gives "05". A negative
            // byte prints with its minus sign.
            mType = String.format("%02d", data[4]);
            mModel = String.format("%02d", data[5]);
            // Versions join four bytes with dots, so bytes 1, 2, 0, 3 give 1.2.0.3. Hardware comes
            // from bytes 6 to 9 and software from bytes 10 to 13.
            mHardwareVersion = (int) data[6] + "." + (int) data[7] + "." + (int) data[8] + "." +
                    (int) data[9];
            mSoftwareVersion = (int) data[10] + "." + (int) data[11] + "." + (int) data[12] + "." +
                    (int) data[13];

            // Logged at error level on every parse of non-null data.
            Logger.e("mType: "+mType + " mModel: "+mModel);
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public String getHardwareVersion() {
        return mHardwareVersion;
    }

    public String getType() {
        return mType;
    }

    public String getModel() {
        return mModel;
    }

    @Override
    public String toString() {
        return "SystemInfoReadSuccessEvent{" +
                "mAddress='" + mAddress + '\'' +
                ", mSoftwareVersion='" + mSoftwareVersion + '\'' +
                ", mHardwareVersion='" + mHardwareVersion + '\'' +
                ", mType='" + mType + '\'' +
                ", mModel='" + mModel + '\'' +
                '}';
    }
}

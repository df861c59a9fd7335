/*
 * Event object that pairs a device MAC address with an integer progress value. DFU_ERROR is a
 * reserved progress constant.
 */
package com.tallavik.android.nabu.controller.tape.ble;

public class DFUProgressEvent {
    public static final int DFU_ERROR = -100;

    public int mProgress;
    public String mMacAddress;
    public DFUProgressEvent(String macAddress, int progress)
    {
        mMacAddress = macAddress;
        mProgress = progress;
    }

}

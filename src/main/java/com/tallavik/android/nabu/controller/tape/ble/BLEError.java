package com.tallavik.android.nabu.controller.tape.ble;

/**
 * Why a BLE task failed: the GATT status and a short description.
 */
public class BLEError {
    final int mStatus;
    final String mMessage;

    public BLEError(int status, String message) {
        mStatus = status;
        mMessage = message;
    }
}

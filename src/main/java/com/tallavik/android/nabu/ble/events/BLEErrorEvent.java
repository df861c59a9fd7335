/*
 * Immutable event carrying one integer status code for a BLE error.
 */
package com.tallavik.android.nabu.ble.events;

public class BLEErrorEvent {

    private final int mStatus;

    public BLEErrorEvent(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

}

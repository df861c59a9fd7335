/*
 * Immutable event with a remote signal strength reading and the status code of the read that
 * produced it.
 */
package com.tallavik.android.nabu.ble.events;

public class ReadRemoteRssiEvent {

    private final int mRssi;

    private final int mStatus;

    public ReadRemoteRssiEvent(int rssi, int status) {
        mRssi = rssi;
        mStatus = status;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getStatus() {
        return mStatus;
    }
}

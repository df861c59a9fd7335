/*
 * Immutable event for a GATT connection change, holding the device address, a status code and the
 * new connection state.
 */
package com.tallavik.android.nabu.ble.events;

public class GattConnectionStateChangedEvent {
    private final int mStatus;
    private final int mNewState;
    private final String mAddress;

    /**
     * The second argument, named state, is stored as the status and the third as the new state, so
     * callers must pass them in that order.
     */
    public GattConnectionStateChangedEvent(String address, int state, int newState) {
        mStatus = state;
        mNewState = newState;
        mAddress = address;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getNewState() {
        return mNewState;
    }

    @Override
    public String toString() {
        return "GattConnectionStateChangedEvent{" +
                ", mStatus=" + mStatus +
                ", mNewState=" + mNewState +
                ", mAddress='" + mAddress + '\'' +
                '}';
    }
}

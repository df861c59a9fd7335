/*
 * Event posted when service discovery finishes, carrying the device address and status.
 */
package com.tallavik.android.nabu.ble.events;

public class ServiceDiscoveredEvent {
    private final int mStatus;

    String mAddress;

    public ServiceDiscoveredEvent(String address, int status) {
        mAddress = address;
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        // Only the status is printed; the address is left out of this text.
        return "ServiceDiscoveredEvent{" +
                "mStatus=" + mStatus +
                '}';
    }
}

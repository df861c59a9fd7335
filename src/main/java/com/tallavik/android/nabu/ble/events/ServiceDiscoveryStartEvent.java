/*
 * Event marking the start of service discovery with a status code, which has no getter and is
 * visible only through toString.
 */
package com.tallavik.android.nabu.ble.events;

public class ServiceDiscoveryStartEvent {
    public static final int GATT_DISCOVERING = 1;

    private final int mStatus;


    public ServiceDiscoveryStartEvent(int status) {
        mStatus = status;
    }


    @Override
    public String toString() {
        return "DiscoveryServiceEvent{" +
                "mStatus=" + mStatus +
                '}';
    }
}

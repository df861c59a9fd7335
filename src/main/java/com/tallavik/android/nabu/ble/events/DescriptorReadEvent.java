package com.tallavik.android.nabu.ble.events;

/**
 * Event carrying the status of a descriptor read.
 */
public class DescriptorReadEvent {

    /**
     * Only the raw status is carried; there is no address or descriptor identity.
     */
    private final int mStatus;

    public DescriptorReadEvent(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

}

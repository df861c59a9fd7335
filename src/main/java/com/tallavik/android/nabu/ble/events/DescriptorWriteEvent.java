/*
 * Event giving the status of a descriptor write and the address of the device it was written to.
 */
package com.tallavik.android.nabu.ble.events;

public class DescriptorWriteEvent {
    String mAddress;
    private final int mStatus;

    public DescriptorWriteEvent(String address, int status){
        mAddress = address;
        mStatus = status;
    }

    public int getStatus(){
        return mStatus;
    }

    public String getAddress(){
        return mAddress;
    }
}

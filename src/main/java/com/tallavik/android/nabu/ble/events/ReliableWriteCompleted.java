/*
 * Immutable event carrying the status code of a finished reliable write.
 */
package com.tallavik.android.nabu.ble.events;

public class ReliableWriteCompleted {

    private final int mStatus;

    public ReliableWriteCompleted(int status){
        mStatus = status;
    }

    public int getStatus(){
        return mStatus;
    }
}

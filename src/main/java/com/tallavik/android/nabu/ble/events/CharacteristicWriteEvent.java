/*
 * Event reporting the outcome of a characteristic write with address, UUID, bytes and status;
 * unlike the read and changed events it does not implement CharacteristicEvent.
 */
package com.tallavik.android.nabu.ble.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.UUID;

public class CharacteristicWriteEvent {
    String mAddress;
    byte[] mValue;
    String mUuid;
    private final int mStatus;

    public CharacteristicWriteEvent(String address, UUID uuid, byte[] value, int status){
        mAddress = address;
        mStatus = status;
        // uuid must not be null, since it is converted to a string at once and getUuid parses that
        // string back.
        mUuid = uuid.toString();
        mValue = value;
    }

    public int getStatus(){
        return mStatus;
    }

    public String getAddress(){
        return mAddress;
    }

    public byte[] getValue(){
        return mValue;
    }

    public UUID getUuid(){
        return UUID.fromString(mUuid);
    }

    @Override
    public String toString() {
        return "CharacteristicWriteEvent{" +
                "mAddress='" + mAddress + '\'' +
                ", mValue=" + HexUtils.getString(mValue)+
                ", mUuid='" + mUuid + '\'' +
                ", mStatus=" + mStatus +
                '}';
    }
}

/*
 * Event reporting the result of a characteristic read, with device address, characteristic UUID,
 * value bytes and status code, also exposed through CharacteristicEvent.
 */
package com.tallavik.android.nabu.ble.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.UUID;

public class CharacteristicReadEvent implements CharacteristicEvent {

    String mAddress;
    /**
     * Stored as a string and parsed back by getUuid, so each getUuid call returns a new but equal
     * UUID.
     */
    String mUuid;
    byte[] mValue;
    private final int mStatus;

    public CharacteristicReadEvent(String address, UUID uuid, byte[] value, int status){
        mAddress = address;
        mStatus = status;
        mUuid = uuid.toString();
        mValue = value;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getAddress(){
        return mAddress;
    }

    /**
     * Returns the stored array itself, so a change made by one handler is seen by other
     * subscribers of the same event.
     */
    public byte[] getValue(){
        return mValue;
    }

    public UUID getUuid(){
        return UUID.fromString(mUuid);
    }

    @Override
    public String toString() {
        return "CharacteristicReadEvent{" +
                "mAddress='" + mAddress + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mValue=" + HexUtils.getString(mValue) +
                ", mStatus=" + mStatus +
                '}';
    }
}

/*
 * Event carrying a characteristic value change from one device address; it implements
 * CharacteristicEvent so handlers can read address and value generically.
 */
package com.tallavik.android.nabu.ble.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.UUID;

public class CharacteristicChangedEvent implements CharacteristicEvent{
    /**
     * The UUID is kept as its string form, and getUuid parses it back into a new UUID on each
     * call.
     */
    String mUuid;
    String mAddress;
    byte[] mValue;

    public CharacteristicChangedEvent(String address, UUID uuid, byte[]value){
        mAddress = address;
        // A null uuid throws NullPointerException here.
        mUuid = uuid.toString();
        mValue = value;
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
        return "CharacteristicChangedEvent{" +
                "mUuid='" + mUuid + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mValue=" + HexUtils.getString(mValue) +
                '}';
    }
}

/*
 * Common view of characteristic events: the device address and the raw value bytes.
 */
package com.tallavik.android.nabu.ble.events;

public interface CharacteristicEvent {
    String getAddress();
    byte[] getValue();
}

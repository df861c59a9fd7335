/*
 * Integer constants for the three GATT connection states: disconnected, connecting and connected.
 */
package com.tallavik.android.nabu.ble.state;

public abstract class GattConnectionState {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
}

/*
 * Carries one Bluetooth state code, set by the constructor and read through getState().
 */
package com.tallavik.android.nabu.controller.system.events;

public class BluetoothStateChangedEvent
{
    int mState;


    public BluetoothStateChangedEvent(int state)
    {
        this.mState = state;
    }

    public int getState() {
        return mState;
    }
}

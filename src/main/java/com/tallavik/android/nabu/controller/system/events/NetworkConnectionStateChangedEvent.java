/*
 * Carries a network connection state code, meant to be one of the two constants below, though the
 * constructor stores any int without checking it.
 */
package com.tallavik.android.nabu.controller.system.events;

public class NetworkConnectionStateChangedEvent
{
    int mState = STATE_DISCONNECTED;

    /**
     * The field default, replaced by whatever the constructor receives.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    public NetworkConnectionStateChangedEvent(int state)
    {
        this.mState = state;
    }

    public int getState() {
        return mState;
    }
}

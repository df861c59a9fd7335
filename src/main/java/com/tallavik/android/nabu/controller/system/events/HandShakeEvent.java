/*
 * Carries two identifiers, a device ID and another band's ID, in public fields set by the
 * constructor.
 */
package com.tallavik.android.nabu.controller.system.events;

public class HandShakeEvent {
    public String mDeviceID;
    public String otherBandID;
    public HandShakeEvent( String deviceID, String otherId)
    {
        mDeviceID=deviceID;
        otherBandID=otherId;
    }
}

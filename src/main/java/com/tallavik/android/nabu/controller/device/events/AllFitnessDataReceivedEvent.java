/*
 * Carries a device's address and ID together with a timestamp, stored as latestTimeStamp, once all
 * fitness data has been received; all three values are set at construction.
 */
package com.tallavik.android.nabu.controller.device.events;

public class AllFitnessDataReceivedEvent {
    String address;
    String deviceId;
    long latestTimeStamp;
    public AllFitnessDataReceivedEvent(String address, String deviceId, long timeStamp)
    {
        this.address = address;
        this.deviceId = deviceId;
        latestTimeStamp = timeStamp;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getLatestTimeStamp() {
        return latestTimeStamp;
    }
}

/*
 * Carries only the address of a device reported as low on battery.
 */
package com.tallavik.android.nabu.controller.device.events;

public class LowBatteryEvent {
    String address;
    public LowBatteryEvent(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

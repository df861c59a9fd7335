/*
 * Decodes a device's reply to a dynamic icon write. Bytes 4 and 5 form the icon index through
 * HexUtils.getIntFrom2Bytes, byte 6 is the goal animation index and byte 7 is the home screen
 * animation index.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.base.utils.HexUtils;

import java.util.Arrays;

public class DynamicIconWriteSuccessEvent {
    String address;
    byte[] data;
    int iconIndex;
    int goalAnimIndex;
    int homeScreenAnimIndex;

    public DynamicIconWriteSuccessEvent(String address, byte[] data)
    {
        this.address = address;
        this.data = data;

        // Null data leaves all three indexes at 0, while the null array is still kept.
        if(data != null)
        {
            iconIndex = HexUtils.getIntFrom2Bytes(Arrays.copyOfRange(data, 4, 6));
            goalAnimIndex = data[6];
            homeScreenAnimIndex = data[7];
        }
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public int getGoalAnimIndex() {
        return goalAnimIndex;
    }

    public int getHomeScreenAnimIndex() {
        return homeScreenAnimIndex;
    }
}

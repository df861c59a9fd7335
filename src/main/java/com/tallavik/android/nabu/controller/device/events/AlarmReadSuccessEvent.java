/*
 * Decodes an alarm read from a device. The index, on/off flag, hour, minute and a repeat bitmask
 * sit in bytes 4 to 8, and getAlarm copies them into a new Alarm marked as synced.
 */
package com.tallavik.android.nabu.controller.device.events;

import com.tallavik.android.nabu.base.db.models.Alarm;

public class AlarmReadSuccessEvent {
    String address;
    byte[] data;
    int alarmIndex;
    boolean isAlarmOn;
    int hour, min;
    int[] repeat;

    public AlarmReadSuccessEvent(String address, byte[] data)
    {
        this.address = address;
        this.data = data;

        // With null data every decoded field keeps its default, so getAlarm yields index 0, time
        // 0:00, status 0 and a null repeat.
        if(data != null)
        {
            alarmIndex = data[4];
            isAlarmOn = (data[5] == 1);
            hour = data[6];
            min = data[7];
            repeat = getRepeatFromByte(data[8]);
        }
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    public Alarm getAlarm() {
        Alarm alarm = new Alarm();
        alarm.Index = alarmIndex;
        alarm.Hour = hour;
        alarm.Minute = min;
        alarm.Repeat = repeat;
        alarm.Status = isAlarmOn ? 1 : 0;
        alarm.IsSynced = 1;
        return alarm;
    }

    /**
     * Bit i of the byte sets day slot i. For example, 0x05 has bits 0 and 2 set, giving
     * [1,0,1,0,0,0,0]; bit 7 is ignored.
     */
    private int[] getRepeatFromByte(byte b)
    {
        int[] repeat = new int[7];
        for(int i = 0; i < repeat.length; i++)
        {
            int maskTmp = 1 << i;
            boolean isSelect = (b & maskTmp) != 0;
            if(isSelect)
                repeat[i] = 1;
        }
        return repeat;
    }
}

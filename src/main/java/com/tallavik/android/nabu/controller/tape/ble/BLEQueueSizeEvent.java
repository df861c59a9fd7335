/*
 * Carries a queue size as a public final int fixed at construction.
 */
package com.tallavik.android.nabu.controller.tape.ble;

public class BLEQueueSizeEvent
{
    public final int size;


    public BLEQueueSizeEvent(int size)
    {
        this.size = size;
    }
}

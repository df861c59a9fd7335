/*
 * Carries one long dateTime value in a package-private field set by the constructor, with no
 * getter.
 */
package com.tallavik.android.nabu.controller.system.events;

public class OnNewDayEvent
{
    long dateTime;


    public OnNewDayEvent(long dateTime)
    {
        this.dateTime = dateTime;
    }
}

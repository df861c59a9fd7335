/*
 * Holds the package names of apps whose notifications are allowed, as a mutable list. Callers fill
 * it with a default built from the device's SMS, email, phone, alarm and calendar apps plus fixed
 * names, or replace it from a set. toSet gives a de-duplicated copy, which the factory in this
 * package uses for membership checks. Instances are also handed to the database helper for
 * storage.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationWhiteList implements Comparable<NotificationWhiteList> {

    /**
     * The capacity of 2 is only a starting size, since the list grows as entries are added.
     * Nothing prevents the same package from appearing twice.
     */
    private List<String> whiteList = new ArrayList<>(2);

    public List<String> getWhiteList()
    {
        return whiteList;
    }

    /**
     * Appends rather than replaces, so a second call repeats every entry. Repeats are harmless to
     * callers that read through toSet. The app's own package is always included.
     */
    public void setDefaultWhiteList(Context context)
    {
        List<String> smsList = BLENotificationUtils.getSMSPackageList(context);
        List<String> emailList = BLENotificationUtils.getEmailPackageList(context);
        List<String> callerAlarmList = BLENotificationUtils.getAlarmPackageList(context);
        List<String> callerPaltforomList = BLENotificationUtils.getPhonePackageList(context);
        List<String> calenderPackageList  =BLENotificationUtils.getCalendarPackageList(context);
        whiteList.addAll(smsList);
        whiteList.addAll(emailList);
        whiteList.addAll(callerPaltforomList);
        whiteList.addAll(callerAlarmList);
        whiteList.addAll(calenderPackageList);
        whiteList.add(context.getPackageName());
        whiteList.add("com.facebook.katana");
        whiteList.add("com.facebook.orca");
        whiteList.add("com.joelapenna.foursquared");
        whiteList.add("com.foursquare.robin");
        whiteList.add("com.google.android.apps.maps");
        whiteList.add("com.instagram.android");
        whiteList.add("com.tallavik.comms");
        whiteList.add("com.twitter.android");
        whiteList.add("com.tencent.mm");
        whiteList.add("com.skype.raider");
        whiteList.add("com.skype.rover");
        whiteList.add("com.whatsapp");
    }

    /**
     * Copies into a new set, so repeated entries collapse and lookups are constant-time. Changing
     * the returned set does not change this list.
     */
    public HashSet<String> toSet()
    {
        return new HashSet<>(whiteList);
    }

    /**
     * Replaces the backing list with a copy of the set's elements, in the set's iteration order.
     */
    public void setList(Set<String> set)
    {
        whiteList = new ArrayList<>(set);
    }


    @Override
    public boolean equals(Object o) {
        if(o instanceof NotificationWhiteList)
        {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(NotificationWhiteList another) {
        return 0;
    }
}

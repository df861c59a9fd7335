/*
 * Holds per-app notification settings keyed by package name: an enable flag, three colour codes
 * and three vibration levels. getVibration expands the levels into a fixed 12-slot on/off pattern.
 * Ordering, equality and hashing all use packageName alone, so two configs for the same package
 * count as one in sets and maps. The Parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.tallavik.android.nabu.controller.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationItemConfig implements Comparable<NotificationItemConfig>, Parcelable
{
    public static final String PACKAGE_NAME_INCOMING_CALL = ".incoming";
    public static final String PACKAGE_NAME_ALARM = ".alarm";

    /**
     * Colour codes stored in colorCode; the constructors fill all three slots with GREEN.
     */
    public static final int GREEN = 2;
    public static final int RED = 0;
    public static final int BLUE = 1;
    public static final int GRAY = 3;

    /**
     * Vibration levels stored in vibration; in getVibration a lower value gives a longer run of
     * ones.
     */
    public static final int low = 2;
    public static final int medium = 1;
    public static final int high = 0;

    public long _id;
    public boolean isEnable;
    public String packageName;
    public String appName;

    public int[] colorCode;
    public int[] vibration;

    public NotificationItemConfig()
    {
        packageName = "";
        appName = "";
        isEnable = true;
        colorCode = new int[GRAY];
        vibration = new int[GRAY];
        colorCode = new int[]{GREEN,GREEN,GREEN};
        vibration = new int[]{low,low,low};
    }

    /**
     * Unlike the no-argument constructor, this leaves isEnable false.
     */
    public NotificationItemConfig(String _packageName, String _appName)
    {
        packageName = _packageName;
        appName = _appName;
        colorCode = new int[]{GREEN,GREEN,GREEN};
        vibration = new int[]{low,low,low};
    }

    /**
     * Each level becomes a run of ones (high 3, medium 2, low 1) followed by a 0, and an unknown
     * level adds only the 0. The default {low,low,low} gives 1,0,1,0,1,0 and then six trailing
     * zeros, while three highs fill all 12 slots exactly.
     */
    public int[] getVibration()
    {
        int[] pattern_t = new int[12];
        List<Integer> items_t = new ArrayList<>(12);

        for(int index:vibration)
        {
            switch (index)
            {
                case high:
                    items_t.add(1);
                    items_t.add(1);
                    items_t.add(1);
                    break;
                case medium:
                    items_t.add(1);
                    items_t.add(1);
                    break;
                case low:
                    items_t.add(1);
                    break;
            }

            items_t.add(0);
        }
        for(int i=0;i<items_t.size();i++)
        {
            pattern_t[i] = items_t.get(i);
        }
        return pattern_t;
    }

    /**
     * Orders by package name with String.compareTo, so case matters.
     */
    @Override
    public int compareTo(NotificationItemConfig another) {
        return this.packageName.compareTo(another.packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the vibration length before the array so the reader can size it; the Parcel
     * constructor sizes colorCode at GRAY, which is 3.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(isEnable?1:0);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeIntArray(colorCode);
        dest.writeInt(vibration.length);
        dest.writeIntArray(vibration);
    }

    public static final Creator<NotificationItemConfig> CREATOR = new Creator<NotificationItemConfig>() {
        @Override
        public NotificationItemConfig createFromParcel(Parcel in) {
            return new NotificationItemConfig(in);
        }

        @Override
        public NotificationItemConfig[] newArray(int size) {
            return new NotificationItemConfig[size];
        }
    };

    protected NotificationItemConfig(Parcel in)
    {
        _id = in.readLong();
        isEnable = in.readInt() == 1;
        packageName = in.readString();
        appName = in.readString();

        // GRAY serves as the colour slot count here; readIntArray fills the array in place.
        colorCode = new int[GRAY];
        in.readIntArray(colorCode);

        int length = in.readInt();
        vibration = new int[length];

        in.readIntArray(vibration);
    }

    /**
     * Only packageName matters; the enable flag, app name, colours and vibration are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotificationItemConfig)) {
            return false;
        } else {
            return packageName.equals(((NotificationItemConfig) o).packageName);
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}

/*
 * Models one notification in two forms: a local one that names a built-in icon by number, and a
 * third-party one that carries its own icon bytes decoded from Base64. The two public constructors
 * set the type and stamp lastUpdated with the current time. The Parcel constructor must read
 * fields in the exact order writeToParcel writes them, and the icon goes out as a length prefix
 * followed by its bytes only when present. Sorting goes by priority, highest first, while equality
 * and hashing use only title, message and iconId.
 */
package com.tallavik.android.nabu.controller.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.HashMap;

public class NabuNotification implements Comparable<NabuNotification>,Parcelable
{
    /**
     * String keys for the built-in icons, which getIconMap translates to numeric icon ids.
     */
    public static class IconSet{
        public static final String RAZER_DEFAULT = "RAZER_DEFAULT";
        public static final String EMAIL = "EMAIL";
        public static final String FACEBOOK = "FACEBOOK";
        public static final String GOOGLE_MAPS = "GOOGLE_MAPS";
        public static final String INCOMING_CALL = "INCOMING_CALL";
        public static final String INSTAGRAM = "INSTAGRAM";
        public static final String RAZER_COMMS = "RAZER_COMMS";
        public static final String SKYPE = "SKYPE";
        public static final String SMS = "SMS";
        public static final String TWITTER = "TWITTER";
        public static final String WECHAT = "WECHAT";
        public static final String WHATS_APP = "WHATS_APP";
        public static final String GENERIC_NOTIFICATION = "GENERIC_NOTIFICATION";
        public static final String REMAINDER = "REMAINDER";
        public static final String ALARM = "ALARM";
        public static final String ACHIEVEMENT = "ACHIEVEMENT";
        public static final String HANDSHAKE = "HANDSHAKE";
        public static final String HI_FIVE = "HI_FIVE";
        public static final String MISSED_CALL = "MISSED_CALL";

        /**
         * Builds a new map on each call, so a caller may change it without affecting other
         * callers. Ids 0 to 17 follow the declaration order, while MISSED_CALL maps to 54 rather
         * than the next value, 18.
         */
        public static HashMap<String, Integer> getIconMap()
        {
            HashMap<String, Integer> iconMap = new HashMap<>();

            iconMap.put(RAZER_DEFAULT, 0);
            iconMap.put(EMAIL, 1);
            iconMap.put(FACEBOOK, 2);
            iconMap.put(GOOGLE_MAPS, 3);
            iconMap.put(INCOMING_CALL, 4);
            iconMap.put(INSTAGRAM, 5);
            iconMap.put(RAZER_COMMS, 6);
            iconMap.put(SKYPE, 7);
            iconMap.put(SMS, 8);
            iconMap.put(TWITTER, 9);
            iconMap.put(WECHAT, 10);
            iconMap.put(WHATS_APP, 11);
            iconMap.put(GENERIC_NOTIFICATION, 12);
            iconMap.put(REMAINDER, 13);
            iconMap.put(ALARM, 14);
            iconMap.put(ACHIEVEMENT, 15);
            iconMap.put(HANDSHAKE, 16);
            iconMap.put(HI_FIVE, 17);
            iconMap.put(MISSED_CALL, 54);

            return iconMap;
        }
    }

    /**
     * Values for type: the icon-id constructor sets TYPE_LOCAL and the Base64 constructor sets
     * TYPE_TPT.
     */
    public static final int TYPE_LOCAL = 999;
    public static final int TYPE_TPT = 1000;

    public static final int PRIORITY_NORMAL = 333;

    public long _id;
    public int iconId;
    public String title=" ";
    public String message=" ";
    public long lastUpdated;
    public String clientId = "";
    public String eTag = "";
    /**
     * Raw icon bytes, null for local notifications and after a parcel round trip of a notification
     * without an icon.
     */
    public byte[] customIcon;

    public int type = TYPE_LOCAL;
    public int priority = PRIORITY_NORMAL;

    public NotificationItemConfig notificationItemConfig;

    /**
     * Local notification: priority keeps its PRIORITY_NORMAL default, and clientId, eTag and
     * customIcon stay at their initial values.
     */
    public NabuNotification(
            int _iconId,
            String _title,
            String _message,
            NotificationItemConfig _notificationItemConfig) {
        type = TYPE_LOCAL;
        iconId = _iconId;
        title = _title;
        message = _message;
        notificationItemConfig = _notificationItemConfig;
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Third-party notification whose icon arrives as Base64 text. Flag 0 is Base64.DEFAULT, and
     * malformed input makes Base64.decode throw IllegalArgumentException. iconId stays 0.
     */
    public NabuNotification(
            String _clientId,
            String _title,
            String _message,
            String _customIcon,
            NotificationItemConfig _notificationItemConfig)
    {
        type = TYPE_TPT;
        clientId = _clientId;
        title = _title;
        message = _message;
        customIcon = Base64.decode(_customIcon,0);
        notificationItemConfig = _notificationItemConfig;
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Space-separated iconId, title, message, type and priority, e.g. "1 Hi Body 999 333".
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(iconId);
        str.append(" ");
        str.append(title);
        str.append(" ");
        str.append(message);
        str.append(" ");
        str.append(type);
        str.append(" ");
        str.append(priority);
        return str.toString();
    }

    /**
     * Subtracts this priority from the other's, so a sort puts higher priority first. With this at
     * 500 and another at 333 it returns 333 - 500 = -167, placing this item ahead.
     */
    @Override
    public int compareTo(NabuNotification another) {
        return another.priority - this.priority;
    }

    /**
     * Compares only title, message and iconId. Type, clientId, customIcon and priority are
     * ignored, so a local and a third-party notification with the same text and iconId are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;
        if(o instanceof NabuNotification)
        {
            if (title.equals(((NabuNotification) o).title)
                    && message.equals(((NabuNotification) o).message)
                    && iconId == ((NabuNotification) o).iconId)
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Combines the same three fields that equals uses, so equal notifications hash alike; a null
     * title or message counts as 0.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + iconId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly. The icon length is written
     * first, with 0 meaning no icon, and the bytes follow only for a non-null array.
     * notificationItemConfig and lastUpdated are not written, so they come back as null and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(iconId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(clientId);
        dest.writeString(eTag);
        dest.writeInt(type);
        dest.writeInt(priority);

        if(customIcon != null)
        {
            dest.writeInt(customIcon.length);
        }
        else
        {
            dest.writeInt(0);
        }

        if(customIcon != null)
        {
            dest.writeByteArray(customIcon);
        }
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<NabuNotification> CREATOR = new Creator<NabuNotification>() {
        @Override
        public NabuNotification createFromParcel(Parcel in) {
            return new NabuNotification(in);
        }

        @Override
        public NabuNotification[] newArray(int size) {
            return new NabuNotification[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. A length of 0 restores customIcon as null, so after
     * a round trip an empty icon array and no icon look the same.
     */
    protected NabuNotification(Parcel in)
    {
        _id = in.readLong();
        iconId = in.readInt();
        title = in.readString();
        message = in.readString();
        clientId = in.readString();
        eTag = in.readString();
        type = in.readInt();
        priority = in.readInt();

        int length = in.readInt();
        if(length == 0)
        {
            customIcon = null;
        }
        else
        {
            customIcon = new byte[length];
            in.readByteArray(customIcon);
        }
    }
}

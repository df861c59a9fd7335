/*
 * Icon record with a nullable _id in which both the icon type and the write status are stored as
 * enum ordinals.
 */
package com.tallavik.android.nabu.base.db.models;

public class DynamicIcon {

    public Long _id;
    public int iconIndex;
    public int iconId = 0;
    public String appId;
    public String packageName;
    public String data;
    public int iconType;
    /**
     * New icons start as pending, ordinal 0. Because the value is an ordinal, reordering
     * WRITE_STATUS would change what stored numbers mean.
     */
    public int writeStatus = WRITE_STATUS.WRITE_STATUS_PENDING.ordinal();

    public enum WRITE_STATUS {
        WRITE_STATUS_PENDING,
        WRITE_STATUS_COMPLETED
    }

    public enum TYPE {
        TYPE_NOTIFICATION_ICON,
        TYPE_HOME_SCREEN_ANIM,
        TYPE_GOAL_ANIM,
    }

    /**
     * The type is kept as its ordinal, so TYPE_GOAL_ANIM is stored as 2; iconId stays 0 and
     * writeStatus stays pending.
     */
    public  DynamicIcon(int iconIndex, String appId, String packageName, String data, TYPE type) {
        this.iconIndex = iconIndex;
        this.appId = appId;
        this.packageName = packageName;
        this.data = data;
        this.iconType = type.ordinal();
    }

    public  DynamicIcon() {
    }

    public DynamicIcon (long id) {
        this._id = id;
    }

    @Override
    public String toString() {
        return "DynamicIcon{" +
                "_id=" + _id +
                ", iconIndex=" + iconIndex +
                ", iconId=" + iconId +
                ", appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", data='" + data + '\'' +
                ", iconType=" + iconType +
                ", writeStatus=" + writeStatus +
                '}';
    }
}

/*
 * Carries one badge's name, value, description, progress and share link, and is Parcelable so it
 * can be passed between Android components.
 */
package com.tallavik.android.nabu.controller.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Badge implements Parcelable {
    public String value;
    public String name;
    public String description;
    public int progress;
    public String shareURL;

    public Badge(String name, String value, String description, int progress, String shareURL) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.progress = progress;
        this.shareURL = shareURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order is name, value, description, shareURL, then progress; the Parcel constructor
     * must read in exactly this order, or the fields shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.description);
        dest.writeString(this.shareURL);
        dest.writeInt(this.progress);
    }

    protected Badge(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
        this.description = in.readString();
        this.shareURL = in.readString();
        this.progress = in.readInt();
    }

    /**
     * Lets Android rebuild single Badge objects and arrays from a parcel.
     */
    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * The hash uses only name, which must be non-null here.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

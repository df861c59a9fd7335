/*
 * Describes a band parsed from JSON that can be passed between Android components as a Parcelable;
 * the parcel carries all ten fields, written and read in the same order.
 */
package com.tallavik.android.nabu.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuBand implements Parcelable {
    @JsonProperty("band_id")
    public String bandId;

    @JsonProperty("model")
    public String model;

    @JsonProperty("name")
    public String name;

    @JsonProperty("serial_number")
    public String serialNumber;

    @JsonProperty("hardware_version")
    public String hardwareVersion;

    /**
     * The firmware_version key fills softwareVersion.
     */
    @JsonProperty("firmware_version")
    public String softwareVersion;

    /**
     * The passcode key fills pin, and toString prints it as is.
     */
    @JsonProperty("passcode")
    public String pin;

    @JsonProperty("mac_address")
    public String macAddress;

    /**
     * A primitive long, so a missing last_data_time stays 0 rather than null; the same holds for
     * lastMerged.
     */
    @JsonProperty("last_data_time")
    public long lastUpdated;

    @JsonProperty("last_merge_time")
    public long lastMerged;

    @Override
    public String toString() {
        return "NabuBand{" +
                "bandId='" + bandId + '\'' +
                ", model='" + model + '\'' +
                ", name='" + name + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", pin='" + pin + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", lastUpdated=" + lastUpdated +
                ", lastMerged=" + lastMerged +
                '}';
    }

    public NabuBand() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight strings, then two longs; the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bandId);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeString(hardwareVersion);
        dest.writeString(softwareVersion);
        dest.writeString(pin);
        dest.writeString(macAddress);
        dest.writeLong(lastUpdated);
        dest.writeLong(lastMerged);
    }

    /**
     * Mirrors writeToParcel field for field; reading out of order would put string data in the
     * wrong fields or misread the longs.
     */
    private NabuBand(Parcel in) {
        bandId = in.readString();
        model = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        hardwareVersion = in.readString();
        softwareVersion = in.readString();
        pin = in.readString();
        macAddress = in.readString();
        lastUpdated = in.readLong();
        lastMerged = in.readLong();
    }

    /**
     * Lets Android rebuild single NabuBand objects and arrays from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<NabuBand> CREATOR = new Parcelable.Creator<NabuBand>() {
        public NabuBand createFromParcel(Parcel in) {
            return new NabuBand(in);
        }

        public NabuBand[] newArray(int size) {
            return new NabuBand[size];
        }
    };
}

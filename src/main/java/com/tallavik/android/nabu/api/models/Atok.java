/*
 * Holds an access token parsed from JSON, with its lifetime in seconds, and can be passed between
 * Android components as a Parcelable. Setting the lifetime through setExp also records the current
 * time, and isValid compares the clock against that time plus the lifetime.
 */
package com.tallavik.android.nabu.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Atok implements Parcelable {

    @JsonProperty("access_token")
    public String aT = "";

    @JsonProperty("expires_in")
    public int exp = -1;

    @JsonProperty("token_type")
    public String tokenType = "";

    @JsonProperty("scope")
    public String scope;

    /**
     * Must be in epoch milliseconds, since isValid compares it with System.currentTimeMillis; it
     * is not mapped from JSON.
     */
    public long timeStamp;

    @JsonProperty("open_id")
    public String userID = "";

    public Atok() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; tokenType is not parceled, so a
     * restored token keeps its initial empty tokenType.
     */
    private Atok(Parcel in) {
        aT = in.readString();
        exp = in.readInt();
        scope = in.readString();
        timeStamp = in.readLong();
        userID = in.readString();
    }

    public Atok(String aT, int exp, String scope, long timeStamp, String userID) {
        super();
        this.aT = aT;
        this.exp = exp;
        this.scope = scope;
        this.timeStamp = timeStamp;
        this.userID = userID;
    }

    /**
     * Jackson prefers this annotated setter over the field for expires_in, so parsing a token
     * stamps the moment it was received.
     */
    @JsonProperty("expires_in")
    public void setExp(int exp) {
        this.exp = exp;
        timeStamp = System.currentTimeMillis();
    }


    public boolean isValid() {
        synchronized (this) {
            // exp * 1000L widens to long before multiplying, so a large exp cannot overflow int.
            // Example: exp 3600 set at time T stays valid until T + 3,600,000 ms; a default Atok
            // (exp -1, timeStamp 0) is never valid.
            if (System.currentTimeMillis() < (timeStamp + (exp * 1000L))) return true;
            return false;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aT);
        dest.writeInt(exp);
        dest.writeString(scope);
        dest.writeLong(timeStamp);
        dest.writeString(userID);
    }

    public static final Parcelable.Creator<Atok> CREATOR = new Parcelable.Creator<Atok>() {
        public Atok createFromParcel(Parcel in) {
            return new Atok(in);
        }

        public Atok[] newArray(int size) {
            return new Atok[size];
        }
    };

    @Override
    public String toString() {
        return "Atok [aT=" + aT + ", exp=" + exp + ", tokenType=" + tokenType + ", scope=" + scope + ", timeStamp="
                + timeStamp + ", userID=" + userID + "]";
    }
}

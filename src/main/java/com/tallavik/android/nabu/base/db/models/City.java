/*
 * City record that can be filled from JSON, written to and read from a Parcel, serialised by
 * Simple XML, or turned back into a JSON string. Ordering, equality and hashing all use cityName
 * only, so two cities with the same name in different countries count as equal. The no-argument
 * constructor and init both leave string fields non-null, which compareTo and equals depend on.
 */
package com.tallavik.android.nabu.base.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class City implements Comparable<City>, Parcelable
{
    @Element(required = false)
    public long _id;

    @Element(required = false)
    public String timeZoneID;

    @Element(required = false)
    public String cityName;

    @Element(required = false)
    public String countryName;

    @Element(required = false)
    public String countryISO;

    @Element(required = false)
    public String timezoneOffset;

    /**
     * optString returns an empty string for a missing key, so no field is left null. _id is not
     * read and stays 0.
     */
    public static City init(JSONObject jsonObject) {
        City city = new City();
        city.timeZoneID = jsonObject.optString("timezone_id");
        city.cityName = jsonObject.optString("city_name");
        city.countryName = jsonObject.optString("country_name");
        city.countryISO = jsonObject.optString("country_iso");
        city.timezoneOffset = jsonObject.optString("offset");

        return city;
    }

    /**
     * Empty strings rather than nulls keep compareTo, equals and hashCode from failing on a
     * default object.
     */
    public City() {
        timeZoneID = "";
        cityName = "";
        countryName = "";
        countryISO = "";
        timezoneOffset = "";
    }

    /**
     * Case-sensitive comparison of city names only.
     */
    @Override
    public int compareTo(City o) {
        return cityName.compareTo(o.cityName);
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof City)) {
            return false;
        }
        return cityName.equals(((City) o).cityName);
    }

    @Override
    public int hashCode() {
        return cityName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in City(Parcel); changing one without the other
     * scrambles the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(timeZoneID);
        dest.writeString(cityName);
        dest.writeString(countryName);
        dest.writeString(countryISO);
        dest.writeString(timezoneOffset);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected City(Parcel in) {
        _id = in.readLong();
        timeZoneID = in.readString();
        cityName = in.readString();
        countryName = in.readString();
        countryISO = in.readString();
        timezoneOffset = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public String toString() {
        return "City{" +
                "_id=" + _id +
                ", timeZoneID='" + timeZoneID + '\'' +
                ", cityName='" + cityName + '\'' +
                ", countryName='" + countryName + '\'' +
                ", countryISO='" + countryISO + '\'' +
                ", timezoneOffset='" + timezoneOffset + '\'' +
                '}';
    }

    /**
     * Uses the same keys that init reads, so the output can be parsed back, but _id is left out.
     * Returns an empty string if building the JSON fails.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("timezone_id", timeZoneID);
            object.put("city_name", cityName);
            object.put("country_name", countryName);
            object.put("country_iso", countryISO);
            object.put("offset", timezoneOffset);

            return object.toString();

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}

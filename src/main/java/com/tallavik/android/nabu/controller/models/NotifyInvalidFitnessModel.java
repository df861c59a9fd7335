/*
 * Jackson-mapped payload that reports a band's invalid fitness data by band id, sync time and last
 * record time. Equality compares both strings ignoring case, treating null and empty alike, and
 * compares sync time exactly. Hashing uses only the band id, in a case-folded form, so ids that
 * differ only by case hash alike.
 */
package com.tallavik.android.nabu.controller.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NotifyInvalidFitnessModel {

    @JsonProperty("band_id")
    public String band_id = "";
    @JsonProperty("sync_time")
    public long sync_time = 0;
    @JsonProperty("last_record_time")
    public String last_record_time = "";

    public NotifyInvalidFitnessModel() {
    }

    public NotifyInvalidFitnessModel(String band_id, long sync_time, String last_record_time){
        this.band_id = band_id;
        this.sync_time = sync_time;
        this.last_record_time = last_record_time;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((band_id == null) ? 0 : caseInsensitiveHash(band_id));
        return result;
    }

    /**
     * Works like String.hashCode but folds each char to upper case and then lower case, so "AB12"
     * and "ab12" give the same value.
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NotifyInvalidFitnessModel other = (NotifyInvalidFitnessModel) obj;
        if (TextUtils.isEmpty(band_id)) {
            if (!TextUtils.isEmpty(other.band_id)) {
                return false;
            }
        } else if (!band_id.equalsIgnoreCase(other.band_id)) {
            return false;
        }
        if (TextUtils.isEmpty(last_record_time)) {
            if (!TextUtils.isEmpty(other.last_record_time)) {
                return false;
            }
        } else if (!last_record_time.equalsIgnoreCase(other.last_record_time)) {
            return false;
        }
        // Zero is treated like the empty strings above: an unset sync time equals only another
        // unset one.
        if(sync_time==0) {
        	if(other.sync_time != 0) {
        		return false;
        	}
        } else if(sync_time != other.sync_time) {
        	return false;
        }
        return true;
    }
}

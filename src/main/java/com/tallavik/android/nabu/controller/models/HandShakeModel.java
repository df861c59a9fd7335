/*
 * Holds two band IDs mapped by Jackson, and treats models as equal by these IDs, ignoring letter
 * case and treating null like empty.
 */
package com.tallavik.android.nabu.controller.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HandShakeModel {

    @JsonProperty("band_id_1")
    public String band_id_1 = "";

    @JsonProperty("band_id_2")
    public String band_id_2 = "";


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null ID hashes to 0, the same as an empty one, which matches equals treating null and
        // empty as equal.
        result = prime * result + ((band_id_1 == null) ? 0 : caseInsensitiveHash(band_id_1));
        result = prime * result + ((band_id_2 == null) ? 0 : caseInsensitiveHash(band_id_2));
        return result;
    }

    /**
     * Folds each char through upper- then lower-case, as equalsIgnoreCase does, so IDs equal
     * ignoring case hash alike; for example "AB" and "ab" both give 31*97+98 = 3105.
     */
    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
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
        HandShakeModel other = (HandShakeModel) obj;
        if (TextUtils.isEmpty(band_id_1)) {
            if (!TextUtils.isEmpty(other.band_id_1))
                return false;
        } else if (!band_id_1.equalsIgnoreCase(other.band_id_1))
            return false;
        if (TextUtils.isEmpty(band_id_2)) {
            if (!TextUtils.isEmpty(other.band_id_2))
                return false;
        } else if (!band_id_2.equalsIgnoreCase(other.band_id_2))
            return false;
        return true;
    }



}

/*
 * Jackson-mapped single reading of a band's signal strength (rssi) at a timestamp. Equality and
 * hashing use band_id only, ignoring case, with null and empty treated alike. Two readings of the
 * same band at different times or strengths are therefore equal.
 */
package com.tallavik.android.nabu.controller.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PulseModel {

    @JsonProperty("band_id")
    public String band_id = "";
    @JsonProperty("rssi")
    public int rssi = 0;
    @JsonProperty("time_stamp")
    public long timeStamp = 0;

	@Override
	public String toString() {
		return "PulseModel [band_id=" + band_id + ", rssi=" + rssi
				+ ", timeStamp=" + timeStamp + "]";
	}

	public PulseModel() {
	}

	/**
	 * Stores all three values as given; a null band_id compares equal to an empty one.
	 */
	public PulseModel(String band_id, int rssi, long timeStamp) {
		super();
		this.band_id = band_id;
		this.rssi = rssi;
		this.timeStamp = timeStamp;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + ((band_id == null) ? 0 : caseInsensitiveHash(band_id));
		return result;
	}

	/**
	 * Folds each char to upper case and then lower case before the usual base-31 hash, e.g. "Ab"
	 * and "aB" both give 31 * 97 + 98 = 3105.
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
		PulseModel other = (PulseModel) obj;
		if (TextUtils.isEmpty(band_id)) {
			if (!TextUtils.isEmpty(other.band_id)) {
				return false;
			}
		} else if (!band_id.equalsIgnoreCase(other.band_id)) {
			return false;
		}
		return true;
	}

}

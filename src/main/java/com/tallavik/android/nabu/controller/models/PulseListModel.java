/*
 * Jackson-mapped batch of pulse data: a timestamp, band ids, ranges and GPS coordinates, with null
 * fields left out of the JSON. Identity rests only on the timestamp, compared ignoring case with
 * null and empty treated alike; the arrays play no part in equals or hashCode.
 */
package com.tallavik.android.nabu.controller.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PulseListModel {

    @JsonProperty("timestamp")
	public String timestamp = "";

    @JsonProperty("band_id_list")
	public String[] band_id_list;
    @JsonProperty("range")
	public Integer[] range;

    @JsonProperty("gps_coordinates")
	public double[] gps_coordinates;

	public PulseListModel() {
		super();
	}

	public String toString() {
		return "PulseListModel [timeStamp=" + timestamp + ", bandIdList="
				+ Arrays.toString(band_id_list) + ", range="
				+ Arrays.toString(range) + ", gpsCoordinates="
				+ Arrays.toString(gps_coordinates) + "]";
	}

	/**
	 * Hashes the timestamp with String.hashCode; both an empty and a null timestamp give 31 * 1 +
	 * 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((timestamp == null) ? 0 : timestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PulseListModel other = (PulseListModel) obj;
		if (TextUtils.isEmpty(timestamp)) {
			if (!TextUtils.isEmpty(other.timestamp)) {
				return false;
			}
		} else if (!timestamp.equalsIgnoreCase(other.timestamp)) {
			return false;
		}
		return true;
	}

}

/*
 * Jackson-mapped record of a third-party app icon: app id, MAC address, eTag and icon index, with
 * -1 meaning the index is unset. Equality checks each string ignoring case, treating null and
 * empty alike, and checks the index exactly.
 */
package com.tallavik.android.nabu.controller.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ThirdPartyAppIcon {

	@JsonProperty("appId")
	public String appId;

	@JsonProperty("macAddress")
	public String macAddress;

	@JsonProperty("eTag")
	public String eTag;

	/**
	 * -1 marks an unset index; the no-argument constructor leaves it at that value.
	 */
	@JsonProperty("iconIndexId")
	public int iconIndexId = -1;

	public ThirdPartyAppIcon() {
		super();
	}

	public ThirdPartyAppIcon(String appId, String macAddress, String eTag, int iconIndexId) {
		this.appId = appId;
		this.macAddress = macAddress;
		this.eTag = eTag;
		this.iconIndexId = iconIndexId;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		// Each string adds 0 when null or empty, matching equals, which treats the two alike. With
		// every field unset, result goes 31, 961, 29791 and ends at 31^4 = 923521.
		result = prime * result + ((appId == null) ? 0 : TextUtils.isEmpty(appId) ? 0 : caseInsensitiveHash(appId));
		result = prime * result + ((macAddress == null) ? 0 : TextUtils.isEmpty(macAddress) ? 0 : caseInsensitiveHash(macAddress));
		result = prime * result + ((eTag == null) ? 0 : TextUtils.isEmpty(eTag) ? 0 : caseInsensitiveHash(eTag));
		result = prime * result + ((iconIndexId == -1) ? 0 : iconIndexId);
		return result;
	}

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
		ThirdPartyAppIcon other = (ThirdPartyAppIcon) obj;
		if (TextUtils.isEmpty(appId)) {
			if (!TextUtils.isEmpty(other.appId)) {
				return false;
			}
		} else if (!appId.equalsIgnoreCase(other.appId)) {
			return false;
		}
		if (TextUtils.isEmpty(macAddress)) {
			if (!TextUtils.isEmpty(other.macAddress)) {
				return false;
			}
		} else if (!macAddress.equalsIgnoreCase(other.macAddress)) {
			return false;
		}
		if (TextUtils.isEmpty(eTag)) {
			if (!TextUtils.isEmpty(other.eTag)) {
				return false;
			}
		} else if (!eTag.equalsIgnoreCase(other.eTag)) {
			return false;
		}
		// -1 is handled like the empty strings: an unset index equals only another unset index.
		if(iconIndexId==-1) {
        	if(other.iconIndexId != -1) {
        		return false;
        	}
        } else if(this.iconIndexId != other.iconIndexId) {
        	return false;
        }

		return true;
	}

}

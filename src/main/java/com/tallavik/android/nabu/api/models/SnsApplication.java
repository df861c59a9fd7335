/*
 * Models an application entry keyed by appId. Jackson binds it to and from JSON, and it passes
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor use
 * the same field order: appId, status, hasToken, name. equals and hashCode both ignore the case of
 * appId, so entries differing only in letter case count as the same. With NON_NULL, a null appId
 * or name is left out when serialized to JSON.
 */
package com.tallavik.android.nabu.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SnsApplication implements Parcelable {
	@JsonProperty("status")
	public int status;
	@JsonProperty("has_token")
	public int hasToken;
	@JsonProperty("app_id")
	public String appId;
	public String name = "";

	public SnsApplication() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
	 * would shift every later value.
	 */
	private SnsApplication(Parcel in) {
		this.appId = in.readString();
		this.status = in.readInt();
		this.hasToken = in.readInt();
		this.name = in.readString();
	}

	public SnsApplication(String appId) {
		this.appId = appId;
	}

	public SnsApplication(String appId, int status, String name) {
		this.appId = appId;
		this.status = status;
		// This constructor always starts hasToken at zero, whatever the caller knows.
		this.hasToken = 0;
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.appId);
		dest.writeInt(this.status);
		dest.writeInt(this.hasToken);
		dest.writeString(this.name);
	}

	/**
	 * Compares only appId, ignoring case; two null ids are equal, and status, hasToken and name
	 * play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SnsApplication) {
			String otherId = ((SnsApplication) obj).appId;
			if (this.appId == null)
				return otherId == null;
			return this.appId.equalsIgnoreCase(otherId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		if (appId == null)
			return 0;
		int h = 0;
		for (int i = 0; i < appId.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(appId.charAt(i)));
		return h;
	}

	@Override
	public String toString() {
		return "SnsApplication [appId=" + appId + ", status=" + status + "]";
	}

	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<SnsApplication> CREATOR = new Parcelable.Creator<SnsApplication>() {
		@Override
		public SnsApplication createFromParcel(Parcel in) {
			return new SnsApplication(in);
		}

		@Override
		public SnsApplication[] newArray(int size) {
			return new SnsApplication[size];
		}
	};
}

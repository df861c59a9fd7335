/*
 * Platform element describing the device, read and written by Simple XML. OS defaults to Android,
 * and Arch is the only optional element.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Platform {
	/**
	 * Locale, Model and Mfr have no default, unlike the other required elements, so each starts as
	 * null until the caller sets it.
	 */
	@Element
	public String Locale;
	@Element
	public String SKU = "";
	@Element
	public String OSVer = "";
	@Element
	public String Model;
	@Element
	public String OS = "Android";
	@Element
	public String Mfr;
	@Element(required=false)
	public String Arch = "";
	
	@Override
	public String toString() {
		return "Platform [Locale=" + Locale + ", SKU=" + SKU + ", OSVer="
				+ OSVer + ", Model=" + Model + ", OS=" + OS + ", Mfr=" + Mfr
				+ ", Arch=" + Arch + "]";
	}
}

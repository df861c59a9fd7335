/*
 * Location element whose fields are all optional, keeping their defaults when absent: empty
 * coordinates and Enabled set to 1.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;

public class Location {
	@Element(required=false)
	public String Latitude = "";
	@Element(required=false)
	public String Longitude = "";
	@Element(required=false)
	public int Enabled = 1;
}

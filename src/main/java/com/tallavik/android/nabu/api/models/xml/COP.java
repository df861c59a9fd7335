/*
 * Request document for Simple XML, carrying a country code and a nested User, with fixed defaults
 * for AppId, ApiVersion and ServiceCode; each element name is the field name.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class COP extends BaseXML {
	@Element
	public String CountryCode;
	@Element
	public User User;
	@Element
	public String AppId = "miso";
	/**
	 * Only ContentType and NoOfChunks may be absent when the document is read.
	 */
	@Element(required=false)
	public String ContentType;
	@Element(required=false)
	public int NoOfChunks = 1;
	@Element
	public String ApiVersion = "1";
	@Element
	public String ServiceCode = "0220";
}

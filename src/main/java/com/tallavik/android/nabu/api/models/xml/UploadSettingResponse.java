/*
 * Reads a document with root element response; status is optional, and Status stays 0 when it is
 * missing.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response")
public class UploadSettingResponse extends BaseXML {
	@Element(required = false, name = "status")
	public int Status = 0;
}

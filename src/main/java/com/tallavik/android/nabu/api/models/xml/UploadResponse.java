/*
 * Upload result with Location, Bucket, Key and ETag, each required, so a reply missing any of them
 * fails to parse.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class UploadResponse {
	@Element
	public String Location;
	@Element
	public String Bucket;
	@Element
	public String Key;
	@Element
	public String ETag;
}

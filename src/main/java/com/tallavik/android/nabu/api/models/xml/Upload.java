/*
 * Upload parameters returned inside COPResponse and read by Simple XML. URL, Policy,
 * SuccessActionStatus, ContentType and MaxContentLength are required, and the rest are optional.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Upload {
	@Element(required=false)
	public String ApiVersion;
	@Element
	public String URL;
	/**
	 * AWSAccessKeyId and Signature are optional, as are the X-Amz fields below, so a response may
	 * carry either set and leave the others null.
	 */
	@Element(required=false)
	public String AWSAccessKeyId;
	@Element(required=false)
	public String Key;
	@Element
	public String Policy;
	@Element(required=false)
	public String Signature;
	@Element
	public String SuccessActionStatus;
	@Element
	public String ContentType;
	/**
	 * Kept as text; convert it before comparing it with a content size.
	 */
	@Element
	public String MaxContentLength;
	/**
	 * An explicit name is needed because the hyphenated element names cannot be Java field names.
	 */
	@Element(required=false, name="X-Amz-Credential")
	public String XAmzCredential;
	@Element(required=false, name="X-Amz-Algorithm")
	public String XAmzAlgorithm;
	@Element(required=false, name="X-Amz-Date")
	public String XAmzDate;
	@Element(required=false, name="X-Amz-Signature")
	public String XAmzSignature;
	@Override
	public String toString() {
		return "Upload [ApiVersion=" + ApiVersion + ", URL=" + URL
				+ ", AWSAccessKeyId=" + AWSAccessKeyId + ", Key=" + Key
				+ ", Policy=" + Policy + ", Signature=" + Signature
				+ ", SuccessActionStatus=" + SuccessActionStatus
				+ ", ContentType=" + ContentType + ", MaxContentLength="
				+ MaxContentLength + ", XAmzCredential=" + XAmzCredential
				+ ", XAmzAlgorithm=" + XAmzAlgorithm + ", XAmzDate=" + XAmzDate
				+ ", XAmzSignature=" + XAmzSignature + "]";
	}
}

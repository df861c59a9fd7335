/*
 * Request outcome parsed by Simple XML: an error number, message, timestamp and server name are
 * required, and Error and ErrorList may be absent.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import com.tallavik.android.nabu.api.models.error.Error;

@Root
public class RequestStatus {
	@Element
	public int Errno;
	/**
	 * Uses the Error class from the error package; it stays null when the element is missing.
	 */
	@Element(required=false)
	public Error Error;
	@Element
	public String Message;
	@Element
	public String Timestamp;
	@Element
	public String Server;
	/**
	 * ErrorList is read as one raw string, not as a list of entries.
	 */
	@Element(required=false)
	public String ErrorList;
	@Override
	public String toString() {
		return "RequestStatus [Errno=" + Errno + ", Error=" + Error
				+ ", Message=" + Message + ", Timestamp=" + Timestamp
				+ ", Server=" + Server + ", ErrorList=" + ErrorList + "]";
	}
}

/*
 * Status element of a response, holding a required error number and message.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Status {
	@Element
	public int Errno;
	@Element
	public String Message;
	
	@Override
	public String toString() {
		return "Status [Errno=" + Errno + ", Message=" + Message + "]";
	}
}

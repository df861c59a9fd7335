/*
 * Response document parsed by Simple XML; RequestStatus and Status must be present or parsing
 * fails, while Upload is optional and stays null when absent.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class COPResponse extends BaseXML {
	@Element
	public RequestStatus RequestStatus;
	@Element(required=false)
	public Upload Upload;
	@Element
	public Status Status;
	@Override
	public String toString() {
		return "COPResponse [Upload=" + Upload + ", Status=" + Status
				+ ", RequestStatus=" + RequestStatus + "]";
	}
}

/*
 * Response document with root element COP; all four elements are required, so a reply missing any
 * one fails to parse.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="COP")
public class ProductCOPResponse {
	@Element
	public RequestStatus RequestStatus;
	@Element
	public Status Status;
	@Element
	public Platform Platform;
	@Element
	public Product Product;
}

/*
 * Request document with root element COP that pairs a Platform with a Product; both are required.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="COP")
public class ProductCOP {
	@Element
	public Platform Platform;
	@Element
	public Product Product;
	@Override
	public String toString() {
		return "ProductCOP [Platform=" + Platform + ", Product=" + Product
				+ "]";
	}
}

/*
 * User element carrying the ID and Token sent inside COP; both are required elements.
 */
package com.tallavik.android.nabu.api.models.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class User {
	@Element
	public String ID;
	@Element
	public String Token;
}

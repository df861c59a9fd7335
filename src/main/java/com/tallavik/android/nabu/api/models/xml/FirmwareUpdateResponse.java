/*
 * Reads a document whose root element is COP into a list of Module entries.
 */
package com.tallavik.android.nabu.api.models.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="COP")
public class FirmwareUpdateResponse {
	/**
	 * Required by default, so a document without ModuleList fails to parse.
	 */
	@ElementList
	public List<Module> ModuleList = new ArrayList<>();
}

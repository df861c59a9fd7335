/*
 * Product element holding version, name and optional descriptive text, plus a list of Module
 * entries parsed by Simple XML.
 */
package com.tallavik.android.nabu.api.models.xml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Product {
	@Element
	public String Version = "";
	@Element
	public String Name = "";
	@Element(required=false)
	public String DeviceList = "";
	@Element(required=false)
	public String FileList = "";
	@Element(required=false)
	public String Description = "";
	/**
	 * Optional and initialised empty, so a document without ModuleList yields an empty list rather
	 * than null.
	 */
	@ElementList(required=false)
	public List<Module> ModuleList = new ArrayList<Module>();
	/**
	 * Includes ModuleList through each Module's own toString, so the output can be long.
	 */
	@Override
	public String toString() {
		return "Product [Version=" + Version + ", Name=" + Name
				+ ", DeviceList=" + DeviceList + ", FileList=" + FileList
				+ ", Description=" + Description + ", ModuleList="
				+ ModuleList + "]";
	}
}

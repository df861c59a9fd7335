/*
 * Wraps a list of Alarm elements that are written inline, with no enclosing list element.
 */
package com.tallavik.android.nabu.base.db.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class Alarms {
    @ElementList(inline = true, required=false)
    public List<Alarm> List = new ArrayList<>(1);

}

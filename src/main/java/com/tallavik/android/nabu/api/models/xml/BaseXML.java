/*
 * Empty common supertype for COP, COPResponse and UploadSettingResponse; it adds no fields or
 * behaviour.
 */
package com.tallavik.android.nabu.api.models.xml;

public class BaseXML {
}

package com.tallavik.synapsesdk;

/**
 * A stored setting with its data already fetched.
 */
public class SettingData
{
    public String Name;
    public String Path;
    public byte[] Data;
    public long Timestamp;
}

package com.tallavik.synapsesdk;

/**
 * One entry of a settings list. DataUrl is where the setting's data is fetched from.
 */
public class Setting
{
    public String Name;
    public String Path;
    public String DataUrl;
    public long Timestamp;

    public Setting()
    {
    }

    public Setting(Setting other)
    {
        Name = other.Name;
        Path = other.Path;
        DataUrl = other.DataUrl;
        Timestamp = other.Timestamp;
    }
}

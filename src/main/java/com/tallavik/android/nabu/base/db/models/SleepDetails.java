/*
 * Stored sleep record whose per-minute state list is kept as the rawData string. The constructors
 * fill rawData in three ways: list and NabuSleep input is written as JSON by the shared
 * ObjectMapper, string input is stored as given, and byte input is expanded into '0'/'1' text.
 * getData parses rawData back as a JSON integer list on first use and caches the result, falling
 * back to an empty list if parsing fails.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabu.base.di.UtilityModule;

import java.util.ArrayList;
import java.util.List;

public class SleepDetails
{
    public Long _id;
    public String bandId;
    public long timestamp;
    public long startTime = -1;
    public long endTime = -1;

    public String rawData;

    /**
     * Cache of the parsed list, rebuilt from rawData by getData; marked transient so serializers
     * that honour the modifier skip it.
     */
    private transient List<Integer> data;


    public SleepDetails() {}

    public SleepDetails(long id)
    {
        this._id = id;
    }

    public SleepDetails(long timestamp, long startTime, long endTime, List<Integer> data)
    {
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = data;
        bandId = "";
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        try
        {
            // If writing fails, the error is printed and rawData stays null.
            rawData = mapper.writeValueAsString(this.data);
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace();
        }
    }

    public SleepDetails(long timestamp, long endTime, String data)
    {
        this.timestamp = timestamp;
        // The string and byte constructors use timestamp as the start time and leave bandId null.
        this.startTime = timestamp;
        this.endTime = endTime;
        this.rawData = data;
    }

    public SleepDetails(long timestamp, long endTime, byte[] data)
    {
        this.timestamp = timestamp;
        this.startTime = timestamp;
        this.endTime = endTime;
        this.rawData = toBinary(data);
    }
    public SleepDetails(NabuSleep sleep){
        // The NabuSleep times are multiplied by 1000, so a start of 60 becomes 60000.
        this.timestamp = sleep.startTime*1000;
        this.startTime = sleep.startTime*1000;
        this.endTime = sleep.endTime*1000;
        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        try
        {
            // Serializes the decoded state list, not the session's raw strings.
            rawData = mapper.writeValueAsString(sleep.data);
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace();
        }
        bandId = sleep.bandId;
    }

    public List<Integer> getData()
    {
        // Parses only once; later calls return the cached list.
        if (data == null)
        {
            try
            {
                data = UtilityModule.getInstance().provideObjectMapper()
                        .readValue(rawData, new TypeReference<List<Integer>>() {});
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Caching the empty list means a bad rawData is not parsed again.
                data = new ArrayList<>();
            }
        }
        return data;
    }

    @Override
    public String toString(){
        return "StartTime: " + startTime +
                " " + "EndTime: " + endTime + " Data: " + rawData;
    }

    // Expands each byte, most significant bit first, into '0'/'1' characters
    public static String toBinary(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);
        for( int i = 0; i < Byte.SIZE * bytes.length; i++ )
            sb.append((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0' : '1');
        return sb.toString();
    }
}

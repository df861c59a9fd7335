/*
 * Jackson-bound daily fitness history keyed by record_date rather than record_time. Like
 * NabuFitness, the "data" array is decoded in setRawData into a NabuFitnessDetails, but the second
 * element is divided by 60 first.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NabuFitnessHistory {

    @JsonProperty("record_date")
    public long startDate = -1;

    @JsonProperty("band_id")
    public String bandId = "";

    @JsonProperty("model")
    public String model = "";

    public NabuFitnessDetails fitness;

    private int[] rawData;

    @JsonProperty("data")
    protected void setRawData(int[] data){
        rawData = data;
        fitness = getNabuData(rawData);
    }

    private NabuFitnessDetails getNabuData(int[] rawData) {
        if (rawData == null)
            return null;
        NabuFitnessDetails data = new NabuFitnessDetails();
        data.steps = rawData[0];
        // Integer division drops the remainder: an incoming 150 becomes 2.
        data.activeMinutes = rawData[1] / 60;
        data.calories = rawData[2];
        data.distanceWalked = rawData[3];
        return data;
    }
}

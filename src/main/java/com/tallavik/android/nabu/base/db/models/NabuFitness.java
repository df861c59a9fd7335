/*
 * Jackson-bound fitness record for one moment, carrying record_time, band_id and model. The JSON
 * "data" array goes through setRawData, which turns it into a NabuFitnessDetails stored in the
 * fitness field. Null fields are left out when it is written back.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NabuFitness {

    @JsonProperty("record_time")
    public long startTime = -1;

    @JsonProperty("band_id")
    public String bandId = "";

    @JsonProperty("model")
    public String model = "";

    /**
     * Has no annotation, so Jackson uses the field name; it stays null until a "data" array is
     * read.
     */
    public NabuFitnessDetails fitness;

    private int[] rawData;

    @Override
    public String toString(){
        // fitness is null until data has been set, and is then printed as "null".
        return "NabuFitness [bandId=" + bandId + ", " +
                "model=" + model + ", " +
                "fitness=" + fitness + "]";
    }

    @JsonProperty("data")
    protected void setRawData(int[] data){
        rawData = data;
        fitness = getNabuData(rawData);
    }

    /**
     * Array order is steps, active minutes, calories, distance, so [1200, 35, 80, 900] gives 1200
     * steps, 35 active minutes, 80 calories and distance 900. Fewer than four elements throws
     * ArrayIndexOutOfBoundsException.
     */
    private NabuFitnessDetails getNabuData(int[] rawData) {
        if (rawData == null)
            return null;
        NabuFitnessDetails data = new NabuFitnessDetails();
        data.steps = rawData[0];
        data.activeMinutes = rawData[1];
        data.calories = rawData[2];
        data.distanceWalked = rawData[3];
        return data;
    }
}

/*
 * Jackson-bound sleep session with start_time, end_time, band_id and model. The "data" string is
 * stored as given, while "data_in_minutes" is stored and then decoded one character at a time into
 * the data list of sleep states. The decoded list is excluded from JSON output.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NabuSleep {
    /**
     * State codes put in data by getData for the digits 0, 1 and 2.
     */
    public static final int GOOD_SLEEP = 0x00;
    public static final int BAD_SLEEP = 0x01;
    public static final int AWAKE = 0x02;

    @JsonProperty("start_time")
    public long startTime = -1;

    @JsonProperty("end_time")
    public long endTime = -1;

    @JsonProperty("band_id")
    public String bandId = "";

    @JsonProperty("model")
    public String model = "";

    public String rawData = "";

    public String rawDataInMinutes = "";

    @JsonProperty("data")
    public void setRawData(String data){
        rawData = data;
    }

    @JsonProperty("data_in_minutes")
    public void setRawDataInMinutes(String data){
        rawDataInMinutes = data;
        // Decoding runs only through this setter; assigning rawDataInMinutes directly leaves data
        // stale.
        this.data = getData();
    }

    @JsonIgnore
    public List<Integer> data = new ArrayList<>();

    private List<Integer> getData() {
        List<Integer> data = new ArrayList<>();
        for (char letter: rawDataInMinutes.toCharArray()) {
            // Characters that are not 0, 1 or 2 are skipped, so the list can be shorter than the
            // string: "0120x3" decodes to [0, 1, 2, 0].
            switch (Character.getNumericValue(letter)){
                case 0:
                    data.add(GOOD_SLEEP);
                    break;
                case 1:
                    data.add(BAD_SLEEP);
                    break;
                case 2:
                    data.add(AWAKE);
                    break;
            }
        }
        return data;
    }
}

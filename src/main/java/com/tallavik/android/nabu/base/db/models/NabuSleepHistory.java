/*
 * Jackson-bound daily sleep summary for one band, carrying efficiency and sleep totals. Fields
 * missing from the JSON keep the defaults below.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NabuSleepHistory {
    @JsonProperty("record_date")
    public long startDate = -1;

    @JsonProperty("band_id")
    public String bandId = "";

    @JsonProperty("model")
    public String model = "";

    /**
     * Stays -1 when the input has no efficiency.
     */
    @JsonProperty("efficiency")
    public float efficiency = -1;

    @JsonProperty("good")
    public int goodSleep = 0;

    @JsonProperty("bad")
    public int badSleep = 0;

    @JsonProperty("awake")
    public int awake = 0;

    @JsonProperty("awake_count")
    public int awakeCount = 0;
}

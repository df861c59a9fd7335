/*
 * Plain holder for four fitness totals, filled by the Nabu fitness classes and printed by
 * toString. JSON names are steps, calories and distance, with record as the root name when root
 * wrapping is enabled.
 */
package com.tallavik.android.nabu.base.db.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "record")
public class NabuFitnessDetails {
    @JsonProperty("steps")
    public int steps = 0;

    @JsonProperty("calories")
    public int calories = 0;

    @JsonProperty("distance")
    public int distanceWalked = 0;

    /**
     * Unannotated, so Jackson maps it under its field name activeMinutes.
     */
    public int activeMinutes = 0;

    @Override
    public String toString() {
        return "NabuFitnessDetails [steps=" + steps +
                ", calories=" + calories +
                ", distanceWalked=" + distanceWalked +
                ", activeMinutes=" + activeMinutes + "]";
    }
}

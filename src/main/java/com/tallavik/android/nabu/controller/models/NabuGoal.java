/*
 * Jackson-mapped goal record for steps, calories, distance and sleep, named "record" when root
 * wrapping is used; each field holds -1 until a value is set.
 */
package com.tallavik.android.nabu.controller.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "record")
public class NabuGoal {

    @JsonProperty(value = "steps")
    public int steps = -1;
    @JsonProperty(value = "calories")
    public int calories = -1;
    @JsonProperty(value = "distance")
    public int distance = -1;
    @JsonProperty(value = "sleep")
    public int sleep = -1;

    @Override
    public String toString() {
        return "NabuFitnessDetails [steps=" + steps + ", calories=" + calories + ", distance=" + distance + ", sleep=" + sleep + "]";
    }

}

/*
 * Makes a MergeFitnessDetails from any Fitness by copying its address, device, four counters and
 * record timestamp. It stamps timeCreated with the current clock instead of copying it, and leaves
 * other inherited fields at their defaults.
 */
package com.tallavik.android.nabu.base.db.models;

public class MergeFitnessDetails extends Fitness {
    public static MergeFitnessDetails getFitness(Fitness others) {
        MergeFitnessDetails my = new MergeFitnessDetails();
        my.address = others.address;
        my.deviceId = others.deviceId;
        my.steps = others.steps;
        my.distance = others.distance;
        my.calories = others.calories;
        my.activeMins = others.activeMins;
        my.recordTimeStamp = others.recordTimeStamp;
        my.timeCreated = System.currentTimeMillis();
        return my;
    }
}

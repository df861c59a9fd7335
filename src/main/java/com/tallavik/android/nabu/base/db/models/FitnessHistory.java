/*
 * Fitness history row built from a NabuFitnessHistory, keeping both the converted timestamp and
 * the raw startDate as recordDate. Equality uses timestamp and bandId, and hashCode mixes the same
 * two fields, treating a null bandId as 0. bandId defaults to an empty string.
 */
package com.tallavik.android.nabu.base.db.models;

import com.tallavik.android.nabu.base.utils.DateUtil;

public class FitnessHistory {
    public Long _id;
    public int steps = 0;
    public long timestamp;
    public int calories = 0;
    public int activeMins = 0;
    public int distanceWalked = 0;
    public String bandId = "";
    public long recordDate;

    public FitnessHistory() {

    }

    public FitnessHistory(long id) {
        this._id = id;
    }

    /**
     * timestamp holds the DateUtil-converted start date, while recordDate keeps the unconverted
     * value.
     */
    public FitnessHistory(NabuFitnessHistory item) {

        this.timestamp = DateUtil.converttoLocalDate(item.startDate);
        this.steps = item.fitness.steps;
        this.calories = item.fitness.calories;
        this.distanceWalked = item.fitness.distanceWalked;
        this.recordDate = item.startDate;
        this.bandId = item.bandId;
        this.activeMins = item.fitness.activeMinutes;
    }

    @Override
    public String toString() {
        // Comma-separated in the order steps, calories, distance, active minutes.
        return steps + ", " + calories + ", " + distanceWalked +", " + activeMins;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof FitnessHistory) {
            FitnessHistory history = (FitnessHistory) o;
            result = timestamp == history.timestamp && bandId.equals(history.bandId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (bandId == null ? 0 : bandId.hashCode());
        return result;
    }
}

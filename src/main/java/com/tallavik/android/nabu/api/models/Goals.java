/*
 * Holds activity goal targets with defaults, read from and written to JSON, plus limit constants.
 * The main goal is kept as an int code in mainGoal but appears in JSON as a string, converted by
 * the annotated setter and getter.
 */
package com.tallavik.android.nabu.api.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Goals {
    @JsonProperty("step")
    public int steps = 10000;

    /**
     * Distance should always be in Metric
     */
    @JsonProperty("distance")
    public float distance = 8050;

    @JsonProperty("calorie")
    public int calories = 2000;

    @JsonProperty("active_minute")
    public int activeMinutes = 30;

    /**
     * Has no JSON annotation of its own: main_goal reaches it only through setMainGoal and
     * getMainGoal, and it defaults to the step code.
     */
    public int mainGoal = MAIN_GOAL_STEP;

    /**
     * Bounds for goal values; no code in this class compares any field against them.
     */
    public static final int GOAL_MIN_VALUE = 1;
    public static final int GOAL_MAX_VALUE = 999999;
    public static final float GOAL_MAX_DISTANCE = 999.99f;
    public static final float GOAL_MAX_DISTANCE_IMPERIAL = 621.36f;
    public static final int GOAL_MAX_ACTIVE_MINUTES = 1440;

    /**
     * Codes stored in mainGoal; each maps to exactly one JSON string in setMainGoal and
     * getMainGoal.
     */
    public static final int MAIN_GOAL_STEP = 1;
    public static final int MAIN_GOAL_DISTANCE = 2;
    public static final int MAIN_GOAL_CALORIES = 3;
    public static final int MAIN_GOAL_ACTIVE_MINUTES = 4;

    /**
     * Unknown or null strings match no branch and leave mainGoal unchanged, so "sleep" keeps the
     * current code; TextUtils.equals accepts null without throwing.
     */
    @JsonProperty("main_goal")
    public void setMainGoal(String goal) {
        if (TextUtils.equals(goal, "step")) {
            mainGoal = MAIN_GOAL_STEP;
        } else if (TextUtils.equals(goal, "distance")) {
            mainGoal = MAIN_GOAL_DISTANCE;
        } else if (TextUtils.equals(goal, "calorie")) {
            mainGoal = MAIN_GOAL_CALORIES;
        } else if (TextUtils.equals(goal, "active_minute")) {
            mainGoal = MAIN_GOAL_ACTIVE_MINUTES;
        }
    }

    @JsonProperty("main_goal")
    public String getMainGoal() {
        // Any code outside 1 to 4 falls to the default case and serializes as "step", so even a
        // bad value yields a string that setMainGoal can read back.
        switch (mainGoal) {
            case MAIN_GOAL_STEP:
            default:
                return "step";

            case MAIN_GOAL_DISTANCE:
                return "distance";

            case MAIN_GOAL_CALORIES:
                return "calorie";

            case MAIN_GOAL_ACTIVE_MINUTES:
                return "active_minute";
        }
    }

    @Override
    public String toString() {
        return "Goals [steps=" + steps + ", distance=" + distance + ", calories=" + calories + ", activeMinutes="
                + activeMinutes + ", mainGoal=" + mainGoal + "]";
    }


}

/*
 * Holds three int constants, 0 to 2, named for double-tap choices.
 */
package com.tallavik.android.nabu.base.db.models;

public class DoubleTap {

    public static final int NO_ACTION = 0;
    public static final int MAIN_GOAL = 1;
    public static final int BATTERY = 2;

}

/*
 * Holds one sleep summary row for the Cupboard-registered SleepHistory table. Fields default to -1
 * or 0 until set. The converting constructor copies a NabuSleepHistory record, keeping its raw
 * startDate in recordDate and a DateUtil-converted copy in timestamp.
 */
package com.tallavik.android.nabu.base.db.models;

import com.tallavik.android.nabu.base.utils.DateUtil;

public class SleepHistory {
    /**
     * Boxed so it can be null. Cupboard treats a null _id on put as a new row to insert.
     */
    public Long _id;

    public long timestamp;
    public long recordDate = -1;
    public float efficiency = -1;
    public int good = 0;
    public int bad = 0;
    public int awake = 0;
    public int awakeCount = 0;
    public String bandId;

    public SleepHistory() {
        super();
    }

    public SleepHistory(long id) {
        this._id = id;
    }

    public SleepHistory(NabuSleepHistory nabuSleepHistory) {
        // timestamp holds the converted value that local queries use, while recordDate keeps the
        // unconverted startDate as received.
        this.timestamp = DateUtil.converttoLocalDate(nabuSleepHistory.startDate);
        this.recordDate = nabuSleepHistory.startDate;
        this.efficiency = nabuSleepHistory.efficiency;
        this.good = nabuSleepHistory.goodSleep;
        this.bad = nabuSleepHistory.badSleep;
        this.awake = nabuSleepHistory.awake;
        this.awakeCount = nabuSleepHistory.awakeCount;
        this.bandId = nabuSleepHistory.bandId;
    }
}

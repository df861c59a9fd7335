/*
 * Holds one sleep record as Jackson reads and writes it under the JSON keys start_time, end_time
 * and data, with equality and hashing over all three fields.
 */
package com.tallavik.android.nabu.base.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MisoSleep {
    @JsonProperty("start_time")
    public long startTime = 0;
    @JsonProperty("end_time")
    public long endTime = 0;
    @JsonProperty("data")
    public String data = "";

    /**
     * Jackson uses this no-argument constructor to create the object before filling its fields.
     */
    public MisoSleep() {
    }

    public MisoSleep(long startTime, long endTime, String data) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = data;
    }

    @Override
    public String toString() {
        return "MisoSleep{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MisoSleep)) return false;

        MisoSleep misoSleep = (MisoSleep) o;

        if (startTime != misoSleep.startTime) return false;
        if (endTime != misoSleep.endTime) return false;
        return data != null ? data.equals(misoSleep.data) : misoSleep.data == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low 32 bits, so a startTime of
        // 2^32 + 5 contributes 1 ^ 5 = 4.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}

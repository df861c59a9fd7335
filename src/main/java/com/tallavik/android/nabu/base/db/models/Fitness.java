/*
 * Fitness record holding step, calorie, distance and active-minute counts for a device, a record
 * timestamp and a creation time. It is built from a NabuFitness log, from a raw byte packet, or by
 * copying an InvalidFitness. Equality and hash use address and recordTimeStamp, so address must be
 * non-null when they are called. recordTimeStamp defaults to -1 until a source sets it.
 */
package com.tallavik.android.nabu.base.db.models;

import com.tallavik.android.nabu.base.utils.DateUtil;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.base.utils.Utility;

public class Fitness {

    public Long _id;

    public String deviceId;

    public int steps = 0;

    public int calories = 0;

    public int distance = 0;

    public int activeMins = 0;

    public long recordTimeStamp = -1;

    public long timeCreated = 0;

    public String address;

    public Fitness() {

    }

    public Fitness(long id) {
        this._id = id;
    }

    public Fitness(NabuFitness fitnessLog) {
        this.activeMins = fitnessLog.fitness.activeMinutes;
        this.steps = fitnessLog.fitness.steps;
        this.calories = fitnessLog.fitness.calories;
        this.distance = fitnessLog.fitness.distanceWalked;

        this.deviceId = fitnessLog.bandId;
        this.recordTimeStamp = DateUtil.converttoLocalDate(fitnessLog.startTime);
        this.timeCreated = System.currentTimeMillis();
    }

    /**
     * Needs at least 13 bytes: bytes 0 to 4 are version, modes, minute and second, and bytes 5 to
     * 12 hold four 2-byte values for steps, distance, calories and active time. Returns null when
     * the computed time is negative.
     */
    public static Fitness getFitness(byte[] data, String address, String deviceId) {

        byte versionNumber = data[0];
        byte presentMode = data[1];
        byte healthMode = data[2];
        byte minute = data[3];
        byte second = data[4];


        int step = HexUtils.getIntFrom2Bytes(data[5], data[6]);
        int distance = HexUtils.getIntFrom2Bytes(data[7], data[8]);
        int calories = HexUtils.getIntFrom2Bytes(data[9], data[10]);
        int activeTime = HexUtils.getIntFrom2Bytes(data[11], data[12]);
        Fitness fitnessLog = new Fitness();
        fitnessLog.address = address;
        fitnessLog.deviceId = deviceId;
        fitnessLog.steps = step;
        fitnessLog.distance = distance;
        fitnessLog.calories = calories;
        fitnessLog.activeMins = activeTime;
        fitnessLog.timeCreated = System.currentTimeMillis();

        long seconds = -1;
        // A version byte above 0 takes the time from Utility.getDateInSeconds on the whole packet.
        // Otherwise minute*60 is added to second/1000 in integer arithmetic, so minute 5 gives
        // 300.
        if(versionNumber > 0){
            seconds = Utility.getDateInSeconds(data);
        }
        else{
            seconds = (minute * 60L) + (second/1000);
        }
        if(seconds > -1) {
            fitnessLog.recordTimeStamp = seconds;
            return fitnessLog;
        }
        else{
            return null;
        }
    }

    /**
     * Copies every metric and the timestamp, but timeCreated is set to the current time and not
     * copied.
     */
    public static Fitness getFitness(InvalidFitness fitness) {
        Fitness fitnessLog = new Fitness();
        fitnessLog.address = fitness.address;
        fitnessLog.deviceId = fitness.deviceId;
        fitnessLog.steps = fitness.steps;
        fitnessLog.distance = fitness.distance;
        fitnessLog.calories = fitness.calories;
        fitnessLog.activeMins = fitness.activeMins;
        fitnessLog.recordTimeStamp = fitness.recordTimeStamp;
        fitnessLog.timeCreated = System.currentTimeMillis();

        return fitnessLog;
    }

    @Override
    public String toString() {
        return "Fitness{" +
                " recordTimeStamp=" + recordTimeStamp +
                ", steps=" + steps +
                ", calories=" + calories +
                ", distance=" + distance +
                ", activeMins=" + activeMins +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Fitness)) return false;

        Fitness fitness = (Fitness) o;

        // Two records are equal when they share recordTimeStamp and address; the metrics are not
        // compared.
        if (recordTimeStamp != fitness.recordTimeStamp) return false;
        return address.equals(fitness.address);

    }

    @Override
    public int hashCode() {
        int result = address.hashCode();
        // Folds the 64-bit timestamp into an int by XORing its high and low halves.
        result = 31 * result + (int) (recordTimeStamp ^ (recordTimeStamp >>> 32));
        return result;
    }
}

/*
 * Turns a raw band packet into an InvalidFitness record with four counters and a timestamp in
 * seconds. The value at byte 0 picks the date format: a positive flag hands the whole array to
 * Utility.getDateInSeconds, otherwise bytes 2..4 are combined here. The counters always come from
 * bytes 5..12. A negative computed time makes the factory return null instead of a record. Two
 * records are equal when their timestamp and address match.
 */
package com.tallavik.android.nabu.base.db.models;

import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.base.utils.Utility;

public class InvalidFitness
{
	public Long _id;

	/**
	 * Stays -1 on records not built by getInvalidFitness; the factory sets it only when the
	 * computed time is zero or more.
	 */
	public long recordTimeStamp = -1;

	public String address;

	public int steps = 0;

	public int calories = 0;

	public int distance = 0;

	public int activeMins = 0;

	public String deviceId;

	public long timeCreated = 0;
	public InvalidFitness() {}
	public InvalidFitness(long id)
	{
		this._id = id;
	}

	public static InvalidFitness getInvalidFitness(byte[] values, String address, String deviceId)
	{
		byte uses_longdate = values[0];

        // Counters begin after the flag byte and the date bytes, so the array needs at least 13
        // bytes or the reads below throw ArrayIndexOutOfBoundsException.
        int index = 5;

		// Java evaluates arguments left to right, so each pair of index++ reads consecutive bytes:
		// 5 and 6 here, then 7 and 8, 9 and 10, 11 and 12.
		int steps = HexUtils.getIntFrom2Bytes(values[index++],values[index++]);

		int distance = HexUtils.getIntFrom2Bytes(values[index++],values[index++]);

		int calories = HexUtils.getIntFrom2Bytes(values[index++],values[index++]);

		int activeMinutes = HexUtils.getIntFrom2Bytes(values[index++],values[index++]);


		InvalidFitness fitness = new InvalidFitness();
		fitness.address = address;
		fitness.deviceId = deviceId;
		fitness.steps = steps;
		fitness.distance = distance;
		fitness.calories = calories;
		fitness.activeMins = activeMinutes;
		fitness.timeCreated = System.currentTimeMillis();

		long time = 0;
		if (uses_longdate > 0)
		{
			time = Utility.getDateInSeconds(values);
		}
		else
		{
			// Short date: bytes 2..4 hold day, minute and millisecond parts
			int index2 = 2;
			// Each part is read as a signed Java byte, so it lies in -128..127 before the
			// arithmetic below.
			long days = values[index2++];
			long minuteofday = values[index2++];
			long msofminute = values[index2++];

			// For example, days 1, minute 2 and 3000 ms give 86400 + 120 + 3 = 86523.
			time = days * 86400 + minuteofday * 60 + msofminute / 1000;
		}

		// A negative result means no record, so callers must handle a null return.
		if (time > -1)
		{
			fitness.recordTimeStamp = time;
			return fitness;
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof  InvalidFitness) {
			// Calls equals on this object's address, so address must be non-null on the receiver.
			return recordTimeStamp == ((InvalidFitness)o).recordTimeStamp && address.equals(((InvalidFitness)o).address);
		}
		return false;
	}
}

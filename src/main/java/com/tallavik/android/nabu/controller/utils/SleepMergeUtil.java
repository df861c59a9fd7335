/*
 * Combines and trims per-minute sleep records, and also offers a few byte helpers. Each record's
 * rawData is a bracketed, comma-separated list of single-character states, one per minute from
 * startTime. merge strips that list to a bare digit string and picks an alignment case from how
 * the two time ranges relate. It then overlays or joins the strings, pads or cuts the result to
 * the span in minutes, and rebuilds the bracketed form with convertToArray. subtract trims minutes
 * off both ends of one record in the same format, and roundUp, toBinary, getDate and getData stand
 * apart from the sleep logic.
 */
package com.tallavik.android.nabu.controller.utils;

import com.tallavik.android.nabu.base.db.models.SleepDetails;

import java.util.concurrent.TimeUnit;

public class SleepMergeUtil {

    /**
     * Returns a new SleepDetails spanning the earliest start to the latest end of both inputs. The
     * branches are tested in order and the first matching relation wins, so equal start times go
     * to the same-start branch even when one range also contains the other. Where both records
     * cover a minute, '1' generally outranks '2', which outranks '0'. In the containment branches,
     * though, any '1' or '2' of the outer record wins.
     */
    public static SleepDetails merge(SleepDetails sleep1, SleepDetails sleep2) {

        StringBuilder merged = new StringBuilder();
        // Removing brackets and commas turns "[0,1,2]" into "012", so each character index is a
        // minute offset from startTime; this holds only while every state is one character.
        String sleepData1 = sleep1.rawData.replace("[", "").replace("]", "").replace(",", "");
        String sleepData2 = sleep2.rawData.replace("[", "").replace("]","").replace(",", "");

        // Identical ranges: copy sleep1, then let sleep2 overwrite position by position, a '1'
        // always and a '2' only over a '0'. Example: "0201" with "2100" gives "2101".
        if ((sleep1.startTime == sleep2.startTime) && (sleep1.endTime == sleep2.endTime)) {// same times
            merged.append(sleepData1);
            // setCharAt throws if sleepData2 is longer than sleepData1, so identical ranges must
            // carry data of equal length.
            for (int i = 0; i < sleepData2.length(); i++) {
                if (sleepData2.charAt(i) == '1') {
                    merged.setCharAt(i, sleepData2.charAt(i));
                } else if (sleepData2.charAt(i) == '2' && merged.charAt(i) == '0') {
                    merged.setCharAt(i, sleepData2.charAt(i));
                }
            }
        } else if (sleep1.startTime == sleep2.startTime) {// start time is same
            // Same start: the record with the later end becomes the base, and the shorter one is
            // overlaid from index 0 with the same '1' over '2' over '0' rule.
            if (sleep2.endTime < sleep1.endTime) {
                merged.append(sleepData1);
                for (int i = 0; i < sleepData2.length(); i++) {
                    if (sleepData2.charAt(i) == '1') {
                        merged.setCharAt(i, sleepData2.charAt(i));
                    } else if (sleepData2.charAt(i) == '2' && merged.charAt(i) == '0') {
                        merged.setCharAt(i, sleepData2.charAt(i));
                    }
                }
            }
            // Mirror of the branch above with the roles swapped, because sleep2 now ends later.
            if (sleep2.endTime > sleep1.endTime) {
                merged.append(sleepData2);
                for (int i = 0; i < sleepData1.length(); i++) {
                    if (sleepData1.charAt(i) == '1') {
                        merged.setCharAt(i, sleepData1.charAt(i));
                    } else if (sleepData1.charAt(i) == '2' && merged.charAt(i) == '0') {
                        merged.setCharAt(i, sleepData1.charAt(i));
                    }
                }
            }
        } else if (sleep1.endTime == sleep2.endTime) { // end time is same
            // Same end, sleep2 starts later: sleep2 is right-aligned inside sleep1 by shifting its
            // indexes by the length difference. For example, lengths 10 and 4 give diff 6, so
            // sleep2's minute 0 lands on merged index 6.
            if (sleep2.startTime > sleep1.startTime) {
                merged.append(sleepData1);
                int diff = Math.abs(sleepData1.length() - sleepData2.length());
                for (int i = 0; i < sleepData2.length(); i++) {

                    if (sleepData2.charAt(i) == '1') {
                        merged.setCharAt(i + diff, sleepData2.charAt(i));
                    } else if (sleepData2.charAt(i) == '2' && merged.charAt(i + diff) == '0') {
                        merged.setCharAt(i + diff, sleepData2.charAt(i));
                    }
                }
            }
            // Mirror case: sleep1 starts later and is right-aligned inside sleep2.
            if (sleep2.startTime < sleep1.startTime) {
                merged.append(sleepData2);
                int diff = Math.abs(sleepData1.length() - sleepData2.length());
                for (int i = 0; i < sleepData1.length(); i++) {
                    if (sleepData1.charAt(i) == '1') {
                        merged.setCharAt(i + diff, sleepData1.charAt(i));
                    } else if (sleepData1.charAt(i) == '2' && merged.charAt(i + diff) == '0') {
                        merged.setCharAt(i + diff, sleepData1.charAt(i));
                    }
                }
            }
        } else if (sleep2.startTime >= sleep1.startTime && sleep2.endTime <= sleep1.endTime) { // First sleep contains other

            // Offset of sleep2 inside sleep1 in whole minutes. A start 30 minutes later gives mins
            // 30, and sleepData1's characters from 30 up to 30 plus sleep2's length form the
            // overlapping window.
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(sleep2.startTime - sleep1.startTime);
            String subOfArrays = sleepData1.substring(mins, mins + sleepData2.length());

            StringBuilder substring = new StringBuilder();
            substring.append(sleepData2);
            // Inside the window sleep1 wins: its '1' or '2' replaces sleep2's minute, and sleep2's
            // value stays only where sleep1 has some other character.
            for (int i = 0; i < subOfArrays.length(); i++) {
                if (subOfArrays.charAt(i) == '1' || subOfArrays.charAt(i) == '2') {
                    substring.setCharAt(i, subOfArrays.charAt(i));
                }
            }

            // Splice sleep1's minutes before the window, then the combined window, then sleep1's
            // minutes after it, so the result keeps sleep1's length.
            merged.append(sleepData1.substring(0, mins));
            merged.append(substring.toString());
            merged.append(sleepData1.substring(mins + substring.length(), sleepData1.length()));

        } else if (sleep2.startTime <= sleep1.startTime && sleep2.endTime >= sleep1.endTime) { // Second sleep contains other

            // Same as the case above with the roles swapped: sleep1 sits mins minutes into sleep2,
            // and sleep2's '1' or '2' wins inside the window.
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(sleep1.startTime - sleep2.startTime);
            String subOfArrays = sleepData2.substring(mins, mins + sleepData1.length());

            StringBuilder substring = new StringBuilder();
            substring.append(sleepData1);
            for (int i = 0; i < subOfArrays.length(); i++) {
                if (subOfArrays.charAt(i) == '1' || subOfArrays.charAt(i) == '2') {
                    substring.setCharAt(i, subOfArrays.charAt(i));
                }
            }

            merged.append(sleepData2.substring(0, mins));
            merged.append(substring.toString());
            merged.append(sleepData2.substring(mins + sleepData1.length(), sleepData2.length()));

        } else if (sleep1.endTime < sleep2.startTime) {// First sleep ends before second start

            // Disjoint ranges are joined in time order with one filler per whole minute of gap;
            // append(2) adds the digit 2 as text.
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(sleep2.startTime - sleep1.endTime);
            // For example, a 5 minute gap inserts five '2' fillers. A gap under one minute gives
            // zero, and nothing is inserted.
            int repeat = mins;

            merged.append(sleepData1);

            for (int i = 0; i < repeat; i++) {
                merged.append(2);
            }

            merged.append(sleepData2);
        } else if (sleep2.endTime < sleep1.startTime) {// second sleep ends before first start

            // Same joining, with sleep2 placed first because it ends before sleep1 starts.
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(sleep1.startTime - sleep2.endTime);
            int repeat = mins;

            merged.append(sleepData2);

            for (int i = 0; i < repeat; i++) {
                merged.append(2);
            }

            merged.append(sleepData1);
        } else if (sleep2.startTime >= sleep1.startTime && sleep2.startTime <= sleep1.endTime && sleep2.endTime >= sleep1.endTime) {// start time of second is contained in first and second ends after first

            // Partial overlap with sleep2 later. sleep1 is padded on the right by the minutes
            // sleep2 runs past it, and sleep2 is padded on the left by its start offset. Both
            // padded strings then line up on one minute axis, with a space meaning no data.
            int diffInMinFirst = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(sleep2.endTime - sleep1.endTime));
            StringBuilder arrayToMatch1;
            StringBuilder arrayToMatch2;

            arrayToMatch1 = new StringBuilder();
            arrayToMatch1.append(sleepData1);
            for (int i = 0; i < diffInMinFirst; i++) {
                arrayToMatch1.append(' ');
            }

            int diffInMinSecond = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(sleep2.startTime - sleep1.startTime));

            arrayToMatch2 = new StringBuilder();
            for (int i = 0; i < diffInMinSecond; i++) {
                arrayToMatch2.append(' ');
            }
            arrayToMatch2.append(sleepData2);

            // Per minute, a space on either side takes the other side's character. Where both have
            // data, sleep1's minute is kept unless it is '0' or '2', in which case sleep2's wins.
            // The loop length comes from arrayToMatch2, so arrayToMatch1 must be at least as long
            // or charAt throws.
            for (int i = 0; i < arrayToMatch2.length(); i++) {
                if (arrayToMatch2.charAt(i) == ' ') {
                    merged.append(arrayToMatch1.charAt(i));
                } else if (arrayToMatch1.charAt(i) == ' ') {
                    merged.append(arrayToMatch2.charAt(i));
                } else if ((arrayToMatch1.charAt(i) == '0') || (arrayToMatch1.charAt(i) == '2')) {
                    merged.append(arrayToMatch2.charAt(i));
                } else {
                    merged.append(arrayToMatch1.charAt(i));
                }
            }

        } else if (sleep2.startTime <= sleep1.startTime && sleep2.endTime >= sleep1.startTime && sleep1.endTime >= sleep2.endTime) { // sleep2 starts before sleep1 but ends in sleep1

            // Partial overlap with sleep2 earlier: sleep1 gets left padding for its later start,
            // and sleep2 gets right padding for the minutes sleep1 runs past it. The per-minute
            // choice below matches the previous branch.
            int diffInMinFirst = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(sleep2.startTime - sleep1.startTime));
            int diffInMinSecond = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(sleep2.endTime - sleep1.endTime));

            StringBuilder arrayToMatch1 = new StringBuilder();

            for (int i = 0; i < diffInMinFirst; i++) {
                arrayToMatch1.append(' ');
            }
            arrayToMatch1.append(sleepData1);

            StringBuilder arrayToMatch2 = new StringBuilder();
            arrayToMatch2.append(sleepData2);
            for (int i = 0; i < diffInMinSecond; i++) {
                arrayToMatch2.append(' ');
            }

            for (int i = 0; i < arrayToMatch2.length(); i++) {
                if (arrayToMatch2.charAt(i) == ' ') {
                    merged.append(arrayToMatch1.charAt(i));
                } else if (arrayToMatch1.charAt(i) == ' ') {
                    merged.append(arrayToMatch2.charAt(i));
                } else if ((arrayToMatch1.charAt(i) == '0') || (arrayToMatch1.charAt(i) == '2')) {
                    merged.append(arrayToMatch2.charAt(i));
                } else {
                    merged.append(arrayToMatch1.charAt(i));
                }
            }

        }

        // The stored span always runs from the earliest start to the latest end, whichever branch
        // ran, even when none matched and merged is still empty.
        long startTime = Math.min(sleep2.startTime,sleep1.startTime);
        long endTime = Math.max(sleep2.endTime,sleep1.endTime);

        // Forces exactly one character per minute of span. A 90-minute span holding 88 characters
        // gets two '0's appended, and one holding 92 loses its last two.
        int minsFor24Hr = (int)TimeUnit.MILLISECONDS.toMinutes(endTime - startTime);
        if (minsFor24Hr != merged.toString().length()) {
            if (minsFor24Hr > merged.toString().length()) {
                while (minsFor24Hr - merged.toString().length() != 0) {
                    merged.append("0");
                }
            } else {
                merged.delete(minsFor24Hr, merged.toString().length());
            }
        }
        SleepDetails sleepDetails;
        String result = convertToArray(merged.toString());

        sleepDetails = new SleepDetails(startTime, endTime, result);
        return sleepDetails;
    }

    /**
     * Makes each character its own list element, the inverse of the stripping in merge and
     * subtract: "012" becomes "[0,1,2]", and an empty input becomes "[]".
     */
    public static String convertToArray(String binArray) {
        StringBuilder convertedString = new StringBuilder();
        for (int i = 0; i < binArray.length(); i++) {

            if (i < binArray.length() - 1) {
                convertedString.append(binArray.charAt(i));
                convertedString.append(",");
            } else {
                convertedString.append(binArray.charAt(i));
            }
        }
        convertedString.insert(0, "[");
        convertedString.append("]");
        return convertedString.toString();
    }


    /**
     * Narrows a record by dropping mins1 characters from the front and mins2 from the back. A
     * 60-minute record cut to start 10 minutes later and end 5 minutes earlier keeps characters 10
     * to 54, which is 45 minutes. Both offsets use Math.abs, so a startTime before sleep1's start
     * still removes from the front. substring throws if mins1 exceeds the length minus mins2.
     */
    public static SleepDetails subtract(SleepDetails sleep1, long startTime, long endTime) {

        int mins1 = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(startTime - sleep1.startTime));
        int mins2 = (int) TimeUnit.MILLISECONDS.toMinutes(Math.abs(sleep1.endTime - endTime));
        String sleepData1 = sleep1.rawData.replace("[", "").replace("]", "").replace(",", "");
        String sleepData2 = convertToArray(sleepData1.substring(mins1, sleepData1.length()-mins2));

        return new SleepDetails(startTime, endTime, sleepData2);
    }

    /**
     * Rounds toward positive infinity to a multiple of roundTo. 7 by 5 gives 10, while -7 by 5
     * gives -5 because a negative value drops its remainder toward zero. Exact multiples, or a
     * roundTo of 0, return value unchanged.
     */
    public static int roundUp(int value, int roundTo) {
        if (roundTo == 0)
            return value;

        int remainder = Math.abs(value) % roundTo;

        if (remainder == 0)
            return value;
        else if (value < 0)
            return -(Math.abs(value) - remainder);
        else
            return value + roundTo - remainder;
    }

    /**
     * Expands bytes into bits, most significant first: shifting byte i/8 left by i%8 moves bit i
     * into the 0x80 position. Example: 0x05 gives "00000101".
     */
    public static String toBinary(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 8);
        for (int i = 0; i < bytes.length * 8; i++)
            sb.append((bytes[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
        return sb.toString();
    }

    /**
     * Copies the first five bytes; an array shorter than five makes arraycopy throw.
     */
    public static byte[] getDate(byte[] array) {
        byte[] date = new byte[5];

        System.arraycopy(array, 0, date, 0, date.length);

        return date;
    }

    /**
     * Copies everything from index 7 on, so bytes 5 and 6 fall in neither this nor getDate. An
     * array shorter than seven bytes gives a negative size and throws.
     */
    public static byte[] getData(byte[] array) {
        byte[] data = new byte[array.length - 7];

        System.arraycopy(array, 7, data, 0, data.length);

        return data;
    }
}

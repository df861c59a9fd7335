/*
 * Turns one sleep session into stored per-minute sleep records, then rebuilds the daily sleep
 * summaries for the days those edits touched. A session either comes from a band packet, which the
 * constructor decodes at once, or is a user time range to add, delete or update. doInBackground
 * pads the session range by 15 minutes and loads overlapping stored records into detailList. The
 * chosen action then folds those records into one new record, deleting each one it absorbs. Every
 * write widens a modified time range kept in shared preferences, which then drives the per-day
 * history rebuild before the listener gets the result.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepHistoryTableHelper;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.utils.SleepMergeUtil;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class AsyncMergeSleep extends AsyncTask<Void,Void,Boolean> {

    /**
     * Action codes for the first constructor; the six-argument constructor always uses UPDATE and
     * the byte-array constructor always uses ADD.
     */
    public static final int ADD = 1, DELETE = 2, UPDATE = 3;

    MergeSleepListener callback;
    Context context;
    String deviceID;
    String mSleepData;

    private int mAction = ADD;

    /**
     * True only for the byte-array constructor: doInBackground then runs mergeSleep and ignores
     * mAction.
     */
    boolean fromBand = true;
    /**
     * Epoch milliseconds; the old pair is set only for UPDATE, where it widens the query window
     * and is compared with the new pair.
     */
    long
            startTime = 0,
            endTime = 0,
            oldStartTime = 0,
            oldEndTime = 0;

    RemoteSleepDetailsTableHelper dbHelper = null;
    /**
     * Stored records near the padded window, filled by doInBackground before any action runs; the
     * history rebuild later reuses this field for each day's records.
     */
    List<SleepDetails> detailList = null;

    /**
     * The Context is taken out of the WeakReference once here and then held directly, so it is
     * null if the reference was already cleared.
     */
    public AsyncMergeSleep(WeakReference<Context> context, long startTime, long endTime, int action, MergeSleepListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mAction = action;
        this.fromBand = false;
    }

    public AsyncMergeSleep(WeakReference<Context> context, long startTime, long endTime, long oldStartTime, long oldEndTime, MergeSleepListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endTime;
        this.oldStartTime = oldStartTime;
        this.oldEndTime = oldEndTime;
        this.mAction = UPDATE;
        this.fromBand = false;
    }

    /**
     * Decodes the packet at once on the calling thread, so startTime, endTime and mSleepData are
     * set before execute is called.
     */
    public AsyncMergeSleep(WeakReference<Context> context, String deviceID, byte[] sleepBytes, MergeSleepListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.deviceID = deviceID;
        mAction = ADD;
        fromBand = true;

        processSleepBytes(sleepBytes);
    }

    /**
     * Reads a start date and a bit count from the packet and sets startTime, endTime (one minute
     * per bit) and mSleepData from the bit string cut to that count.
     */
    private void processSleepBytes(byte[] mSleepData) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-M-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        byte[] dateBytes = SleepMergeUtil.getDate(mSleepData);
        StringBuilder strBuilder = new StringBuilder();

        // Each date byte becomes a two-digit decimal, so byte values 9 and 5 give "09" and "05";
        // separators after indices 0 to 3 build the text the "yy-M-dd HH:mm" parser expects.
        for (int i = 0; i < dateBytes.length; i++) {
            int i2 = dateBytes[i] & 0xFF;
            String s2 = String.format("%02d", i2);
            strBuilder.append(s2);
            if (i < 2) {
                strBuilder.append('-');
            }
            if (i == 2) {
                strBuilder.append(" ");
            }
            if (i == 3) {
                strBuilder.append(":");
            }
        }

        // Bytes 5 and 6 hold the number of valid data bits, and each bit stands for one minute of
        // sleep.
        int mSleepDataLength = HexUtils.getIntFrom2Bytes(mSleepData[5], mSleepData[6]);
        // Only logged: a count of 481 bits rounds up to 488, giving 61 bytes.
        int byteLength = SleepMergeUtil.roundUp(mSleepDataLength, 8) / 8;

        Logger.i("Bits Length = " + mSleepDataLength);
        Logger.i("Byte Length = " + byteLength);

        String startDate = strBuilder.toString();
        try {
            // The parser works in GMT, so the result is a zone-independent epoch instant.
            Date d = sdf.parse(startDate);

            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            this.startTime = cal.getTimeInMillis();
            Logger.i("StartTime " + this.startTime);

            // A count of 480 puts endTime 480 × 60 000 ms, that is 8 hours, after startTime.
            cal.setTimeInMillis(cal.getTimeInMillis() + mSleepDataLength * 60 * 1000);
            this.endTime = cal.getTimeInMillis();
            Logger.i("EndTime " + this.endTime);

            byte[] finalData = SleepMergeUtil.getData(mSleepData);

            StringBuilder dataString = new StringBuilder();
            dataString.append(SleepMergeUtil.toBinary(finalData));

            // The substring drops the padding bits of the last byte; with a count of 0, mSleepData
            // stays null and mergeSleep later writes nothing.
            if (mSleepDataLength > 0) {
                String snipChievedData = dataString.toString().substring(0, mSleepDataLength);
                this.mSleepData = SleepMergeUtil.convertToArray(snipChievedData);
                Logger.i("Data " + this.mSleepData);
            }
        } catch (ParseException e) {
            // On a bad date, startTime and endTime stay 0, so mergeSleep returns false without
            // writing.
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isSuccess = false;
        dbHelper = DbModule.getInstance().provideSleepDetailsTableHelper(context);

        // The 15-minute padding also catches records that sit next to the session: a 22:00–06:00
        // session queries 21:45–06:15.
        long newStartTime = (startTime - (15 * 60 * 1000));
        long newEndTime = (endTime + (15 * 60 * 1000));

        if (mAction == UPDATE) {
            // For an edit, the window covers both the old and the new range, so the records under
            // the old range are found too.
            newStartTime = Math.min(startTime, oldStartTime) - (15 * 60 * 1000);
            newEndTime = Math.max(endTime, oldEndTime) + (15 * 60 * 1000);
        }

        detailList = dbHelper.getSleepDetailsInRange(newStartTime, newEndTime);
        // The wider lookup runs only when the range query returns an empty list, not when it
        // returns null.
        if (detailList != null && detailList.isEmpty()) {

            detailList = dbHelper.getSleepDetails(newStartTime, newEndTime);
            if (detailList != null && detailList.size() > 0) {
                Iterator<SleepDetails> iterator = detailList.iterator();
                while (iterator.hasNext()) {

                    SleepDetails details = iterator.next();
                    // Keeps only records that overlap the padded window at least in part.
                    if (details.endTime < newStartTime
                            || details.startTime > newEndTime) {
                        iterator.remove();
                    }
                }
            }
        }


        // Any exception from an action leaves isSuccess false, which also skips the history
        // rebuild below.
        try {
            if(fromBand) {
                isSuccess = mergeSleep();
            } else {
                switch (mAction) {
                    case ADD:
                        isSuccess = addUserSleep();
                        break;

                    case DELETE:
                        isSuccess = deleteSleep(startTime, endTime);
                        break;

                    case UPDATE:
                        isSuccess = updateSleep();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This range is the span widened by updateSleepUploadTime on each write or delete.
        long earliestTimestamp = SharedPrefHelper.getLongData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
        long latestTimestamp = SharedPrefHelper.getLongData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");

        if (earliestTimestamp > 0 && isSuccess) {
            int rowsPersist = 2;
            try {
                List<SleepHistory> histories = new ArrayList<>(rowsPersist);
                // Whole days between the two stamps, plus one: stamps 30 hours apart give 1 + 1 =
                // 2.
                int days = (int) ((latestTimestamp - earliestTimestamp) / ((24 * 60 * 60 * 1000)) + 1);

                Calendar calendar = TimeUtils.getCalendar(context);
                calendar.setTimeInMillis(TimeUtils.getStartOfDay(context, latestTimestamp));

                // Runs days + 1 times, starting at the start of the latest day and stepping back
                // one day each time, so it also covers the day before the earliest one.
                for (int i = 0; i <= days; i++, calendar.add(Calendar.DAY_OF_MONTH, -1)) {

                    Logger.d("SleepHistory: " + calendar.getTime().toString());

                    detailList = dbHelper.getSleepDetails(calendar.getTimeInMillis(),
                            TimeUtils.getEndOfDay(context, calendar.getTimeInMillis()));

                    // The old row is removed first, so a day whose records are all gone ends up
                    // with no history row.
                    RemoteSleepHistoryTableHelper.getInstance(context)
                            .delete(calendar.getTimeInMillis());

                    if (detailList != null && detailList.size() > 0) {
                        SleepHistory sleepHistory = new SleepHistory();

                        sleepHistory.timestamp = TimeUtils.getStartOfDay(context, calendar.getTimeInMillis());
                        // timestamp is kept in milliseconds and recordDate in seconds.
                        sleepHistory.recordDate = sleepHistory.timestamp / 1000;

                        int totalAwakeRecord = 0;
                        int totalGoodRecord = 0;
                        int totalAwakeLog = 0;
                        int totalBadRecord = 0;

                        for (SleepDetails item: detailList) {

                            List<Integer> data = item.getData();
                            if (data != null && data.size() > 0) {
                                // prev is reset for each record, so an awake run that spans two
                                // records counts as two awakenings.
                                int prev = 0;
                                // States 0, 1 and 2 count as good, bad and awake minutes;
                                // awakeCount counts runs of 2. Data [0,2,2,1,2] gives good 1, bad
                                // 1, awake 3 and awakeCount 2, and any other value is ignored.
                                for (int state : data) {
                                    switch (state) {
                                        case 0:
                                            totalGoodRecord++;
                                            break;

                                        case 1:
                                            totalBadRecord++;
                                            break;

                                        case 2:
                                            totalAwakeRecord++;
                                            if (prev != 2)
                                                totalAwakeLog++;
                                            break;
                                    }
                                    prev = state;
                                }
                            }
                        }

                        sleepHistory.good = totalGoodRecord;
                        sleepHistory.bad = totalBadRecord;
                        sleepHistory.awake = totalAwakeRecord;
                        sleepHistory.awakeCount = totalAwakeLog;

                        Logger.d("SleepHistory: " + calendar.getTime().toString() + " : " + totalGoodRecord + totalBadRecord + totalAwakeRecord);
                        histories.add(sleepHistory);
                    }
                }

                // All rebuilt days are written in one call after the loop.
                if (histories.size() > 0) {
                    RemoteSleepHistoryTableHelper
                            .getInstance(context)
                            .putData(histories);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread; a null listener just drops the result.
        if(callback != null) {
            callback.onMergeSleepFinished(aBoolean);
        }

        super.onPostExecute(aBoolean);
    }

    /**
     * Folds each stored record into the decoded session, newest list entry first, deleting each
     * record that merge absorbs, then stores the one combined record. It returns true once that
     * add is reached, even if no record merged.
     */
    private boolean mergeSleep() {
        boolean isSuccess = false;

        if (startTime > 0 && endTime > 0
                && !TextUtils.isEmpty(mSleepData)) {

            try {
                SleepDetails newSleepDetails = new SleepDetails(startTime, endTime, mSleepData);
                if (detailList != null && detailList.size() > 0) {
                    for (int i = detailList.size() - 1; i >= 0; i--) {
                        try {
                            SleepDetails details = SleepMergeUtil.merge(detailList.get(i), newSleepDetails);
                            if (details != null) {
                                deleteSleep(detailList.get(i).startTime, detailList.get(i).endTime);
                                newSleepDetails = details;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                addRecordToDB(newSleepDetails);
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * Builds a record of all-zero minutes for the user's range and merges it with nearby records
     * like mergeSleep does. It returns false if either time is not positive or the range is under
     * one minute.
     */
    private boolean addUserSleep() {
        boolean isSuccess = false;

        if (startTime > 0 && endTime > 0) {
            try {
                // Whole minutes only: 90.5 minutes gives 90 entries, each set to state 0, which
                // the history counts as good sleep.
                int minutes = (int) ((endTime - startTime) / (1000 * 60));

                if (minutes >= 1) {
                    List<Integer> mSleepData = new ArrayList<>(minutes);
                    for(int index = 0; index < minutes; index++) {
                        mSleepData.add(0);
                    }

                    SleepDetails newSleepDetails = new SleepDetails(startTime, startTime, endTime ,mSleepData);
                    if (detailList != null && detailList.size() > 0) {
                        for (int i = detailList.size() - 1; i >= 0; i--) {
                            try {
                                SleepDetails details = SleepMergeUtil.merge(detailList.get(i), newSleepDetails);
                                if (details != null) {
                                    deleteSleep(detailList.get(i).startTime, detailList.get(i).endTime);
                                    newSleepDetails = details;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    addRecordToDB(newSleepDetails);
                    isSuccess = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Replaces an edited range by merging a new all-zero record with the stored records near the
     * old and new ranges, then trimming it through SleepMergeUtil.subtract.
     */
    private boolean updateSleep() {
        boolean isSuccess = false;

        if (startTime > 0 && endTime > 0
                && oldStartTime > 0 && oldEndTime > 0) {

            // An unchanged range counts as success and touches nothing.
            if (startTime == oldStartTime
                    && endTime == oldEndTime) {

                isSuccess = true;
            } else {

                int minutes = (int) ((endTime - startTime) / (1000 * 60));

                if (minutes >= 1) {
                    List<Integer> mSleepData = new ArrayList<>(minutes);
                    for(int index = 0; index < minutes; index++) {
                        mSleepData.add(0);
                    }

                    SleepDetails newSleepDetails = new SleepDetails(startTime, startTime, endTime ,mSleepData);
                    // Only updates when the edited record exists in the stored range
                    if (detailList != null && detailList.size() > 0) {
                        for (int i = detailList.size() - 1; i >= 0; i--) {
                            try {
                                SleepDetails details = SleepMergeUtil.merge(detailList.get(i), newSleepDetails);
                                if (details != null) {
                                    deleteSleep(detailList.get(i).startTime, detailList.get(i).endTime);
                                    newSleepDetails = details;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // These locals shadow the fields and hold the range passed to
                            // subtract.
                            long
                                    startTime = this.startTime,
                                    endTime = this.endTime;

                            // With two or more stored records, the range is widened to the first
                            // record's start and the last record's end, as the lookup returned
                            // them.
                            if (detailList != null && detailList.size() > 1) {
                                    startTime = Math.min(this.startTime, detailList.get(0).startTime);
                                    endTime = Math.max(this.endTime, detailList.get(detailList.size() - 1).endTime);
                            }

                            newSleepDetails = SleepMergeUtil.subtract(newSleepDetails, startTime, endTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        addRecordToDB(newSleepDetails);
                        isSuccess = true;
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * Deletes the stored record matching this range and then widens the modified range. If the
     * delete throws, the range is left as it was and the method returns false.
     */
    private boolean deleteSleep(long startTime, long endTime) {
        boolean isSuccess = false;

        if (startTime > 0 && endTime > 0) {
            try {
                // The empty data string is enough here, since the object only carries the range
                // for deleteData.
                SleepDetails details = new SleepDetails(startTime, endTime, "");
                dbHelper.deleteData(details);
                updateSleepUploadTime(startTime, endTime);

                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * The modified range is widened before the write, so it changes even if putData then throws;
     * the error is swallowed, so callers still report success.
     */
    private void addRecordToDB(SleepDetails sleepDetails) {
        try {
            updateSleepUploadTime(sleepDetails.startTime, sleepDetails.endTime);
            dbHelper.putData(sleepDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the stored modified range to include this span, and starts it from the span itself
     * when the stored earliest value is negative. A stored range of 100..200 and a span of 50..150
     * give 50..200.
     */
    private void updateSleepUploadTime(long startTime, long endTime) {
        long earliestTimestamp = SharedPrefHelper.getLongData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
        long latestTimestamp = SharedPrefHelper.getLongData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");

        if (earliestTimestamp < 0) {
            earliestTimestamp = startTime;
            latestTimestamp = endTime;
        }

        earliestTimestamp = Math.min(earliestTimestamp, startTime);
        latestTimestamp = Math.max(latestTimestamp, endTime);

        SharedPrefHelper.saveData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP", earliestTimestamp);

        SharedPrefHelper.saveData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP", latestTimestamp);
    }

    /**
     * Gets the overall success flag once, on the main thread.
     */
    public interface MergeSleepListener {
        void onMergeSleepFinished(boolean isSuccess);
    }
}

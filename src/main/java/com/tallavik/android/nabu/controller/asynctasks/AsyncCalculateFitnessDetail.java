/*
 * Copies one 15-minute window of local fitness data into the remote detail table, then rewrites
 * that day's remote history when the day's remote detail totals exceed it. The window is the
 * quarter hour ending just before the given timestamp, computed in GMT; a timestamp that does not
 * fall on a quarter hour does nothing. Local and remote values are compared only by the plain sum
 * of steps, distance, calories and active minutes. The window's local record count decides whether
 * startTime stays marked outstanding. A history event is posted when a day before today is
 * updated.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteOutstandngFitnessDetailsTableHelper;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class AsyncCalculateFitnessDetail extends AsyncTask<Void, Void, Boolean> {
    Context context;
    AsyncTaskListener callback;
    long timeStamp;
    /**
     * startTime and endTime are the inclusive window bounds set in doInBackground; both stay 0
     * when the timestamp is off the quarter hour.
     */
    long startTime;
    long endTime;
    /**
     * Logging is off by default, and nothing in this class switches it on.
     */
    boolean enableLog = false;
    /**
     * Bus used to announce updated history for past days.
     */
    BleEventBus mBleEventBus;

    public AsyncCalculateFitnessDetail(WeakReference<Context> weakReferenceContext, long timeStamp) {
        context = weakReferenceContext.get();
        this.timeStamp = timeStamp;
        mBleEventBus = BleEventBus.getInstance();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        int localSummaryTotal = 0;
        int localDailyTotal = 0;
        int remoteTotal = 0;
        int remoteDailyTotal = 0;

        // The quarter-hour test below uses GMT minutes, not local minutes.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: 10:17:30 fails because 17 % 15 = 2, so nothing is done but true is still
        // returned; 10:15:30 passes because the seconds were already cleared.
        if (calendar.get(Calendar.MINUTE) % 15 != 0) {
            if (enableLog) {
                Logger.d("RemoteData: Time is not multiplier of 15 min");
            }
        } else {
            // Worked example for 10:15:30 GMT: clearing the seconds gives 10:15:00 and subtracting
            // one minute gives 10:14:00, so endTime is 10:14:59.999. Subtracting 14 more minutes
            // gives startTime 10:00:00.000, an inclusive span of exactly 15 minutes.
            calendar.add(Calendar.MINUTE, -1);
            endTime = calendar.getTimeInMillis() + 59999;

            calendar.add(Calendar.MINUTE, -14);
            startTime = calendar.getTimeInMillis();

            if (enableLog) {
                Logger.d("RemoteData: Aggregate 15 min for " + calendar.getTime().toString());
            }

            RemoteOutstandngFitnessDetailsTableHelper remoteOutstandngFitnessDetailsTableHelper = DbModule.getInstance().provideRemoteOutstandngFitnessDetailsTableHelper(context);

            RemoteFitnessDetailsTableHelper remoteFitnessDetailsTableHelper = DbModule.getInstance().provideFitnessDetailsTableHelper(context);
            LocalFitnessTableHelper localFitnessTableHelper = LocalFitnessTableHelper.getInstance(context);
            try {
                // The record count is used at the end to set or clear the window's outstanding
                // mark.
                int count = localFitnessTableHelper.getFitnessRecordCount(startTime, endTime);
                if (enableLog) {
                    Logger.d("RemoteData: Number of records: " + count);
                }

                Fitness localSummaryData = localFitnessTableHelper.getSummaryDataBetweenTimeStamp(startTime, endTime);
                if (localSummaryData != null) {
                    // The four fields are summed only for comparison, e.g. 120 + 90 + 8 + 2 = 220.
                    localSummaryTotal = localSummaryData.steps + localSummaryData.distance + localSummaryData.calories + localSummaryData.activeMins;
                    if (enableLog) {
                        Logger.d("RemoteData: local summary " + localSummaryData.toString());
                    }
                }

                Cursor cursor1 = remoteFitnessDetailsTableHelper.getFitnessDetailsNumbers(startTime, endTime);
                if (cursor1 != null && cursor1.moveToFirst()) {
                    // The four columns are read in the same order as the local fields, steps,
                    // distance, calories and active minutes, so the two totals are comparable.
                    remoteTotal = cursor1.getInt(0) + cursor1.getInt(1) + cursor1.getInt(2) + cursor1.getInt(3);
                    cursor1.close();
                }

                if (enableLog) {
                    Logger.d("RemoteData: remote total: " + remoteTotal);
                }

                // Local data is written only when its sum is positive and larger than the remote
                // sum; a positive sum implies localSummaryData is non-null, because the sum stays
                // 0 otherwise. The record is stamped with the window start.
                if (localSummaryTotal > 0 && localSummaryTotal > remoteTotal) {
                    localSummaryData.recordTimeStamp = startTime;
                    localSummaryData.timeCreated = System.currentTimeMillis();
                    remoteFitnessDetailsTableHelper.putData(localSummaryData);

                    if (enableLog) {
                        Logger.d("RemoteData: update history...");
                    }

                    // The day's totals are re-read from the remote detail table after the write,
                    // so they include the window just stored; the day bounds come from TimeUtils,
                    // not from GMT.
                    Cursor cursor2 = remoteFitnessDetailsTableHelper.getFitnessDetailsNumbers(TimeUtils.getStartOfDay(context, startTime), TimeUtils.getEndOfDay(context, startTime));
                    FitnessHistory tempFitnessSummary = new FitnessHistory();
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        tempFitnessSummary.steps = cursor2.getInt(0);
                        tempFitnessSummary.distanceWalked = cursor2.getInt(1);
                        tempFitnessSummary.calories = cursor2.getInt(2);
                        tempFitnessSummary.activeMins = cursor2.getInt(3);

                        localDailyTotal = tempFitnessSummary.steps + tempFitnessSummary.distanceWalked + tempFitnessSummary.calories + tempFitnessSummary.activeMins;
                        if (enableLog) {
                            Logger.d("RemoteData: local daily history: " + tempFitnessSummary.toString());
                        }
                    }

                    if (cursor2 != null) {
                        cursor2.close();
                    }

                    RemoteFitnessHistoryTableHelper remoteFitnessHistoryTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(context);
                    // The day's existing history row, if any, gives remoteDailyTotal; with no row
                    // it stays 0, so any positive detail total triggers an update.
                    Cursor cursor3 = remoteFitnessHistoryTableHelper.getFitnessHistoryNumbers(TimeUtils.getStartOfDay(context, startTime), TimeUtils.getEndOfDay(context, startTime));
                    if (cursor3 != null && cursor3.moveToFirst()) {
                        FitnessHistory remoteFitnessSummary = new FitnessHistory();
                        remoteFitnessSummary.steps = cursor3.getInt(0);
                        remoteFitnessSummary.distanceWalked = cursor3.getInt(1);
                        remoteFitnessSummary.calories = cursor3.getInt(2);
                        remoteFitnessSummary.activeMins = cursor3.getInt(3);
                        remoteDailyTotal = remoteFitnessSummary.steps + remoteFitnessSummary.distanceWalked + remoteFitnessSummary.calories + remoteFitnessSummary.activeMins;

                        if (enableLog) {
                            Logger.d("RemoteData: remote daily history: " + remoteFitnessSummary.toString());
                        }
                    }

                    if (cursor3 != null) {
                        cursor3.close();
                    }

                    // History is rewritten only when the summed details exceed it. recordDate is
                    // the day start in seconds, and active minutes are integer-divided by 60, e.g.
                    // 5400 becomes 90 and 119 becomes 1.
                    if (localDailyTotal > remoteDailyTotal) {
                        FitnessHistory fitnessHistory = new FitnessHistory();
                        fitnessHistory.timestamp = TimeUtils.getStartOfDay(context, startTime);
                        fitnessHistory.recordDate = fitnessHistory.timestamp / 1000;

                        fitnessHistory.steps = tempFitnessSummary.steps;
                        fitnessHistory.distanceWalked = tempFitnessSummary.distanceWalked;
                        fitnessHistory.calories = tempFitnessSummary.calories;
                        fitnessHistory.activeMins = tempFitnessSummary.activeMins / 60;

                        if (enableLog) {
                            Logger.d("RemoteData: Update fitness summary: " + fitnessHistory.toString());
                        }

                        remoteFitnessHistoryTableHelper.putData(fitnessHistory);

                        // The event is posted only for days before today; a change to today's
                        // history posts nothing.
                        if (fitnessHistory.timestamp < TimeUtils.getStartOfToday(context)) {
                            mBleEventBus.post(new DownloadFitnessHistorySuccessEvent(null));
                        }
                    }
                }
                // Runs whether or not data was written: exactly 15 local records clears the
                // outstanding mark for startTime, and any other count, e.g. 14, sets it.
                if (count == 15) {
                    remoteOutstandngFitnessDetailsTableHelper.resetOutStandingFitnessDetail(startTime);
                } else {
                    remoteOutstandngFitnessDetailsTableHelper.setOutStandingFitnessDetail(startTime);
                }
            } catch (Exception e) {
                // Any exception abandons the rest of this window, but the task still returns true.
                e.printStackTrace();
            }


        }
        return true;
    }
}

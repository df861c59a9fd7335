/*
 * Loads fitness history for a time range from the history table and delivers it to the listener on
 * the main thread. Each cursor row becomes a FitnessHistory holding four totals read by column
 * position, with no timestamp. When no rows come back or the last row read sums to zero, the local
 * fitness table is summed over the same range instead. A nonzero local sum is written to the
 * history table and becomes the only item delivered. Errors are printed, and whatever the list
 * holds at that point is still delivered.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.controller.device.di.DbModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AsyncLoadFitnessHistory extends AsyncTask<Void, Void, Boolean> {

    Context context;

    FitnessHistoryListener callback;

    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs the second only after the
     * first returns.
     */
    List<FitnessHistory> list = new ArrayList<>(2);
    long startTime = 0;
    long endTime = 0;

    /**
     * The endDate argument is kept as the range's endTime.
     */
    public AsyncLoadFitnessHistory(WeakReference<Context> context, long startTime, long endDate, FitnessHistoryListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endDate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            RemoteFitnessHistoryTableHelper remoteFitnessHistoryTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(context);
            // Columns 0 to 3 are read as steps, distance, calories and active minutes, so the
            // query's column order must match.
            Cursor cursor = remoteFitnessHistoryTableHelper.getFitnessHistoryNumbers(startTime, endTime);
            int sum = 0;
            try {
                while (cursor.moveToNext()) {
                    FitnessHistory history = new FitnessHistory();
                    history.steps = cursor.getInt(0);
                    history.distanceWalked = cursor.getInt(1);
                    history.calories = cursor.getInt(2);
                    history.activeMins = cursor.getInt(3);
                    // Assigned rather than added, so after the loop sum holds only the total of
                    // the last row.
                    sum = history.steps + history.distanceWalked + history.calories + history.activeMins;
                    list.add(history);
                }
            } finally {
                // Closed in finally so the cursor is released even when reading a row throws.
                cursor.close();
            }
            // Two rows summing to 50 and then 0 leave sum at 0, which also takes the local
            // fallback.
            if (list.size() == 0 || sum == 0) {
                Fitness fitness = LocalFitnessTableHelper.getInstance(context).getSummaryDataBetweenTimeStamp(startTime, endTime);
                if (fitness != null && (fitness.steps + fitness.distance + fitness.calories + fitness.activeMins) > 0) {
                    List<FitnessHistory> fitnessHistoryList = new ArrayList<>(1);
                    FitnessHistory fitnessHistory = new FitnessHistory();
                    fitnessHistory.timestamp = startTime;
                    fitnessHistory.steps = fitness.steps;
                    fitnessHistory.distanceWalked = fitness.distance;
                    fitnessHistory.calories = fitness.calories;
                    // Divided by 60 as in the daily rows built from the local table, so 150
                    // becomes 2.
                    fitnessHistory.activeMins = fitness.activeMins / 60;
                    fitnessHistoryList.add(fitnessHistory);
                    // Stored so that the next load of this range finds a row in the history table.
                    remoteFitnessHistoryTableHelper.putData(fitnessHistoryList);
                    // It takes the place of the all-zero sums read above, which callers would take
                    // as the day's figures.
                    list.clear();
                    list.add(fitnessHistory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return value is not used; onPostExecute ignores it.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // There is no failure callback, so the listener gets the list even when it is empty.
            callback.onLoadFitnessHistorySuccess(list);
        }
        super.onPostExecute(result);
    }

    public interface FitnessHistoryListener {
        abstract void onLoadFitnessHistorySuccess(List<FitnessHistory> list);
    }
}

/*
 * Totals the sleep time in a range from the sleep-detail records and delivers one SleepHistory to
 * the listener. Each record's length is turned into whole minutes, the minutes are added up, and
 * the total goes into good with the range start as the timestamp. If reading the details throws,
 * the error is printed and an empty list is delivered.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.controller.device.di.DbModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AsyncLoadSleepDetailTotal extends AsyncTask<Void, Void, Boolean> {
    Context context;
    SleepHistoryListener callback;
    List<SleepHistory> list = new ArrayList<>(2);
    long startTime = 0;
    long endTime = 0;

    public AsyncLoadSleepDetailTotal(WeakReference<Context> context, long startTime, long endDate, SleepHistoryListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endDate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<SleepDetails> sleepDetailsList = DbModule.getInstance().provideSleepDetailsTableHelper(context)
                    .getSleepDetails(startTime, endTime);

            int sum = 0;
            for (SleepDetails details : sleepDetailsList) {
                // Each record is truncated to whole minutes before it is added, so two records of
                // 90,000 ms give 1 + 1 = 2 rather than 3.
                sum += (details.endTime - details.startTime) / 60000;
            }
            // Built even when no records were found, so an empty range yields one item with good =
            // 0.
            SleepHistory sleepHistory = new SleepHistory();
            sleepHistory.timestamp = startTime;
            // Only good is set; bad keeps its default.
            sleepHistory.good = sum;
            list.add(sleepHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // The listener is called on the main thread whether or not reading succeeded.
            callback.onLoadSleepHistorySuccess(list);
        }
        super.onPostExecute(result);
    }

    public interface SleepHistoryListener {
        abstract void onLoadSleepHistorySuccess(List<SleepHistory> list);
    }
}

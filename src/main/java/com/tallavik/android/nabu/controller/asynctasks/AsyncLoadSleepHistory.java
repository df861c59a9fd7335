/*
 * Reads the stored sleep-history rows for a time range and delivers them to the listener on the
 * main thread. Columns 0 to 2 of each cursor row become the timestamp, good and bad of one
 * SleepHistory, in cursor order. Errors are printed, and any rows read before the error are still
 * delivered.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.controller.device.di.DbModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AsyncLoadSleepHistory extends AsyncTask<Void, Void, Boolean> {
    Context context;
    SleepHistoryListener callback;
    List<SleepHistory> list = new ArrayList<>(2);
    long startTime = 0;
    long endTime = 0;

    public AsyncLoadSleepHistory(WeakReference<Context> context, long startTime, long endDate, SleepHistoryListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.startTime = startTime;
        this.endTime = endDate;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Declared outside the try so that finally can close it, and null-checked there in case
        // the query itself threw.
        Cursor cursor = null;
        try {
            cursor = DbModule.getInstance().provideSleepHistoryTableHelper(context)
                    .getSleepHistory(startTime, endTime);

            // Columns are read by position, so the query must return timestamp, good and bad in
            // that order.
            while (cursor.moveToNext()) {
                SleepHistory item = new SleepHistory();
                item.timestamp = cursor.getLong(0);
                item.good = cursor.getInt(1);
                item.bad = cursor.getInt(2);
                list.add(item);
            }
        } catch (Exception e) {
            // Items added before the failure stay in the list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // Called with the list whatever happened, so an empty list stands for both an empty
            // range and an error.
            callback.onLoadSleepHistorySuccess(list);
        }
        super.onPostExecute(result);
    }

    public interface SleepHistoryListener {
        abstract void onLoadSleepHistorySuccess(List<SleepHistory> list);
    }
}

/*
 * Rebuilds daily sleep history from remote sleep details for today and the 14 days before it, then
 * stores all rebuilt days in one batch. For each day that has details, every indicator is tallied
 * as good, bad or awake, and separate awake stretches are counted. Days without details produce no
 * row. The listener hears onSuccess or onFailure on the main thread.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepHistoryTableHelper;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AsyncCalculateSleepHistoryFromDetail extends AsyncTask<Void, Void, Boolean> {

    Context context;
    AsyncTaskListener callback;

    public AsyncCalculateSleepHistoryFromDetail(WeakReference<Context> weakReferenceContext, AsyncTaskListener callback) {
        this.context = weakReferenceContext.get();
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            Calendar calendar = TimeUtils.getCalendar(context);
            // Starts at the beginning of today in the zone TimeUtils uses, and steps back one day
            // per pass.
            calendar.setTimeInMillis(TimeUtils.getStartOfToday(context));
            List<SleepHistory> updateHistorySummary = new ArrayList<>(1);
            DbModule.getInstance().provideSleepHistoryTableHelper(context);
            RemoteSleepDetailsTableHelper remoteSleepDetailsTableHelper = DbModule.getInstance().provideSleepDetailsTableHelper(context);

            for (int nbDay = 0; nbDay < 15; nbDay++) {
                // Each day's query spans from the start of the day to TimeUtils' end of that same
                // day.
                List<SleepDetails> sleepDetailsList = remoteSleepDetailsTableHelper.getSleepDetails(calendar.getTimeInMillis(), TimeUtils.getEndOfDay(context, calendar.getTimeInMillis()));
                if (sleepDetailsList != null && sleepDetailsList.size() > 0) {
                    SleepHistory sleepHistory = new SleepHistory();
                    sleepHistory.timestamp = TimeUtils.getStartOfDay(context, calendar.getTimeInMillis());
                    // recordDate is the day start converted to seconds.
                    sleepHistory.recordDate = sleepHistory.timestamp / 1000;

                    int totalGood = 0;
                    int totalBad = 0;
                    int totalAwake = 0;
                    int awakeCount = 0;

                    for (SleepDetails sleepDetails : sleepDetailsList) {
                        List<Integer> sleepData = sleepDetails.getData();
                        if (sleepData != null && sleepData.size() > 0) {
                            // Because this resets to 0 for each detail record, a record that
                            // begins awake always starts a new awake stretch.
                            int previousIndicator = 0;
                            for (Integer indicator : sleepData) {
                                // 0 = good sleep, 1 = bad sleep, 2 = awake
                                switch (indicator) {
                                    case 0:
                                        totalGood++;
                                        break;
                                    case 1:
                                        totalBad++;
                                        break;
                                    case 2:
                                        totalAwake++;
                                        // Example: indicators 0,2,2,1,2 give good 1, bad 1, awake
                                        // 3 and awakeCount 2, since only a 2 after a non-2 starts
                                        // a stretch. Values other than 0, 1 and 2 are not tallied
                                        // but still become previousIndicator.
                                        if (previousIndicator != 2) {
                                            awakeCount++;
                                        }
                                        break;
                                }
                                previousIndicator = indicator;
                            }
                        }
                    }
                    sleepHistory.good = totalGood;
                    sleepHistory.bad = totalBad;
                    sleepHistory.awake = totalAwake;
                    sleepHistory.awakeCount = awakeCount;

                    updateHistorySummary.add(sleepHistory);
                }
                calendar.add(Calendar.DATE, -1);
            }

            // Nothing is written when no day had details, and the task still succeeds.
            if (updateHistorySummary.size() > 0) {
                RemoteSleepHistoryTableHelper.getInstance(context).putData(updateHistorySummary);
            }
        } catch (Exception e) {
            // Any exception, including one from a query, discards every rebuilt day and reports
            // failure.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                // Failure passes an empty message rather than the exception text.
                callback.onFailure("");
            }
        }
        super.onPostExecute(result);
    }
}

/*
 * Rebuilds chart data for the last 15 days, today first, from the local fitness table. For each
 * day it sums the local records into one daily FitnessHistory row and also splits the day into
 * 15-minute slots, keeping each slot that has activity. Slot rows are written to the details
 * helper once per day, and the daily rows are collected and written to the history helper in one
 * call after the loop. Today runs from its start up to the moment the task began, and each earlier
 * day ends at the bound TimeUtils gives for it. An error in one day's daily or slot step is
 * printed and that step is skipped, while any other error reports failure to the listener.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AsyncFillFitnessDBFromLocalDB extends AsyncTask<Void, Void, Boolean> {
    Context context;
    AsyncTaskListener callback;

    /**
     * The context is taken out of the WeakReference once here, and the field then holds it
     * strongly until the task is released.
     */
    public AsyncFillFitnessDBFromLocalDB(WeakReference<Context> context, AsyncTaskListener callback) {
        this.context = context.get();
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Logger.d("Sync: Update chart db data locally");
            // Number of days visited, counting today.
            int dayCount = 15;
            Calendar startDayCalendar = TimeUtils.getCalendar(context);
            startDayCalendar.setTimeInMillis(TimeUtils.getStartOfToday(context));
            // The task's start time is the upper bound for today only; after each day it is
            // replaced with that day's end bound.
            long tempDateTimeStamp = TimeUtils.getCalendar(context).getTimeInMillis();
            List<FitnessHistory> listFitnessHistory = new ArrayList<>(1);
            RemoteFitnessHistoryTableHelper helperHistory = DbModule.getInstance().provideFitnessHistoryTableHelper(context);

            RemoteFitnessDetailsTableHelper helperDetails = DbModule.getInstance().provideFitnessDetailsTableHelper(context);
            final long MILLI_PER_SEC = 1000;
            final long SEC_PER_MIN = 60;
            // 1000 * 60 * 15 = 900,000 ms per slot, which gives 96 slots per day below.
            final long MILLI_PER_FIFTEEN_MIN = MILLI_PER_SEC * SEC_PER_MIN * 15;
            // Number of 15-minute slots in one day
            final long NUM_SLOT_PER_DAY = (MILLI_PER_SEC * SEC_PER_MIN * SEC_PER_MIN * 24) / MILLI_PER_FIFTEEN_MIN;

            LocalFitnessTableHelper localFitnessTableHelper = LocalFitnessTableHelper.getInstance(context);
            for (int i = 0; i < dayCount; i++) {
                try {
                    long from = startDayCalendar.getTimeInMillis();
                    long to = tempDateTimeStamp;
                    Fitness fitness = localFitnessTableHelper.getSummaryDataBetweenTimeStamp(from, to);
                    // A day whose four totals add up to zero gets no history row at all.
                    if (fitness != null && (fitness.steps + fitness.distance + fitness.calories + fitness.activeMins > 0)) {
                        FitnessHistory fitnessHistory = new FitnessHistory();
                        // The daily row is keyed by the start of its day, not by the end bound.
                        fitnessHistory.timestamp = startDayCalendar.getTimeInMillis();
                        fitnessHistory.steps = fitness.steps;
                        fitnessHistory.distanceWalked = fitness.distance;
                        fitnessHistory.calories = fitness.calories;
                        // Integer division by 60, so a local value of 150 is stored as 2; the slot
                        // rows below keep the undivided value.
                        fitnessHistory.activeMins = fitness.activeMins / 60;
                        listFitnessHistory.add(fitnessHistory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    long startTime = startDayCalendar.getTimeInMillis();
                    // The slot end is inclusive, so the first slot covers start through start +
                    // 899,999 ms and slots never overlap.
                    long endTime = startTime + MILLI_PER_FIFTEEN_MIN - 1;

                    List<Fitness> tempList = new ArrayList<>(2);
                    // Stops after 96 slots or at the first slot that ends past the day's bound, so
                    // for today only fully elapsed slots are read; at 10:07 the last slot read is
                    // 9:45 to 9:59:59.999, 40 slots in all.
                    for (int j = 0; j < NUM_SLOT_PER_DAY && endTime <= tempDateTimeStamp; j++) {
                        Fitness fitness = localFitnessTableHelper.getSummaryDataBetweenTimeStamp(startTime, endTime);
                        if (fitness != null && (fitness.steps + fitness.distance + fitness.calories + fitness.activeMins > 0)) {
                            // Each kept slot is tagged with its own start time before it is
                            // stored.
                            fitness.recordTimeStamp = startTime;
                            tempList.add(fitness);
                        }
                        startTime += MILLI_PER_FIFTEEN_MIN;
                        endTime += MILLI_PER_FIFTEEN_MIN;
                    }
                    if (tempList.size() > 0) {
                        // One write per day, skipped when no slot had activity.
                        helperDetails.putData(tempList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Calendar rolls the month and year when stepping back from the first of a month.
                startDayCalendar.add(Calendar.DAY_OF_MONTH, -1);
                // From here on the end bound comes from the new day, not from the current time.
                tempDateTimeStamp = TimeUtils.getEndOfDay(context, startDayCalendar.getTimeInMillis());
            }
            // Written even when empty, after all 15 days have been visited.
            helperHistory.putData(listFitnessHistory);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener the result is dropped; failure is reported with an empty message.
        if (callback != null) {
            if (result)
                callback.onSuccess();
            else
                callback.onFailure("");
        }
        super.onPostExecute(result);
    }

}

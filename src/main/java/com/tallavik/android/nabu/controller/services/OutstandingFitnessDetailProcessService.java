/*
 * Prunes stored fitness-detail rows older than eight days and queues recalculation for each
 * remaining row. The recalculation happens only when at least one band is paired. Each row's
 * timestamp starts an AsyncCalculateFitnessDetail on the main thread, and the worker thread sleeps
 * between rows to space them out. The isProcessing flag makes work that arrives while the loop is
 * running return at once.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.OutstandingFitnessDetail;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteOutstandngFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncCalculateFitnessDetail;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class OutstandingFitnessDetailProcessService extends JobIntentService {

    RemoteOutstandngFitnessDetailsTableHelper dbHelper;
    boolean enableLog = false;
    /**
     * Set to true inside the loop and reset after it, so it stays false when the list is empty.
     */
    boolean isProcessing = false;
    /**
     * Tasks are started through the main looper so that each AsyncTask is executed from the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(isProcessing)
            return;

        if(dbHelper==null)
            dbHelper = DbModule.getInstance().provideRemoteOutstandngFitnessDetailsTableHelper(this);

        // Pruning runs before the paired-device check, so old rows are removed even when no band
        // is paired.
        dbMaintenance();

        List<WearableDevice> lstWearableDevices = AppSingleton.getInstance().getPairedDeviceList(this);
        if (lstWearableDevices==null || lstWearableDevices.isEmpty())
            return;

        List<OutstandingFitnessDetail> lstOutstanding = dbHelper.getAllOutstandingFitnessDetail();
        if(enableLog)
            if(lstOutstanding != null && lstOutstanding.size() > 0)
                Logger.d("RemoteFitnessProcessing size: " + lstOutstanding.size());

        for(final OutstandingFitnessDetail outstaning: lstOutstanding){
            isProcessing = true;
            if(enableLog) Logger.d("RemoteFitnessProcessing: " + outstaning.timeStamp);
            // The row variable is final so each posted runnable keeps its own timestamp; each task
            // starts about 100 ms after it is posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncCalculateFitnessDetail calculateFitnessDetail = new AsyncCalculateFitnessDetail(new WeakReference<Context>(OutstandingFitnessDetailProcessService.this), outstaning.timeStamp);
                    calculateFitnessDetail.execute();
                }
            },100);

            try {
                // With 10 outstanding rows the worker thread is held for about 5 seconds, and the
                // tasks start roughly half a second apart.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isProcessing = false;
    }

    private void dbMaintenance() {
        try {
            // The cutoff is today's GMT start minus eight days: if today starts at midnight on the
            // 20th, rows stamped before midnight on the 12th are deleted, and any failure is only
            // printed.
            long todayStartTime = Utility.getTodayStartTimeInGMT();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(todayStartTime);
            calendar.add(Calendar.DATE, -8); // Remove data older than eight days
            long endTimeStamp = calendar.getTimeInMillis();
            dbHelper.deleteDataBeforeTimeStamp(endTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

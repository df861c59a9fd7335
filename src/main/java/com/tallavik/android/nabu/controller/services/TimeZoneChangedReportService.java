/*
 * Reports the active time zone to the server and rebuilds the locally derived fitness and sleep
 * history after a zone change. Each run first resets the live fitness data to an empty
 * NabuFitnessDetails. Online, the zone is the system default unless the user's SDK data turns auto
 * time zone off and holds its own zone. On success preference flags are updated, summary data is
 * deleted, history rebuild tasks start after 30 seconds and a fitness DB update runs after ten
 * minutes, all through a main-looper Handler whose pending callbacks are dropped in onDestroy.
 * Offline, summary data is deleted and both rebuild tasks start at once without contacting the
 * server.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.db.serverhelper.CupboardRemoteDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.asynctasks.AsyncCalculateSleepHistoryFromDetail;
import com.tallavik.android.nabu.controller.asynctasks.AsyncFillFitnessDBFromLocalDB;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadSleepHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class TimeZoneChangedReportService extends JobIntentService {

    /**
     * Set at the start of each onHandleWork; the anonymous callbacks below read these fields
     * rather than locals.
     */
    MisoService misoService;
    /**
     * Zone sent to the server; the success callback stores this same field as
     * LAST_TIME_ZONE_REPORTED, so it must hold the sent value until the response arrives.
     */
    String timeZone;
    /**
     * Bound to the main looper so the delayed runnables run on the main thread, not on the worker
     * thread that calls onHandleWork.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    BleEventBus mBleEventBus;

    @Override
    public void onDestroy() {
        try {
            // Passing null removes every pending runnable and message on this handler, so the
            // 30-second and ten-minute tasks do not run after the service is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        misoService = APIModule.getInstance().provideMisoService();
        mBleEventBus = BleEventBus.getInstance();
        // Done before the network check, so the live data is reset on both the online and offline
        // paths.
        AppSingleton.getInstance().setCurrentDeviceLiveFitnessData(this, new NabuFitnessDetails());
        if(Utility.isNetworkConnected(this)) {
            timeZone = TimeZone.getDefault().getID();
            UserDataV7 sdkUserData = AppSingleton.getInstance().getSDKUserData(this);

            // The user's own zone replaces the system zone only when auto time zone is off and
            // that zone is non-empty; with auto off and an empty zone the system default is still
            // sent.
            if (sdkUserData != null && !sdkUserData.IsAutoTimezoneEnabled()) {
                if (!TextUtils.isEmpty(sdkUserData.GetTimezone())) {
                    timeZone = sdkUserData.GetTimezone();
                }
            }

            misoService.newTimeZoneChangeProcessor().request(this, timeZone, new RequestCallback<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean aBoolean) {
                    Logger.e("Time zone is reported to server");
                    // On success the change flag is cleared, the sent zone is remembered, and
                    // INVALIDATE_DB_DATA stays true until the ten-minute task clears it; summary
                    // data is then deleted so it can be rebuilt from local records.
                    SharedPrefHelper.saveData(TimeZoneChangedReportService.this, "IS_TIME_ZONE_CHANGED", false);
                    SharedPrefHelper.saveData(TimeZoneChangedReportService.this, "LAST_TIME_ZONE_REPORTED", timeZone);
                    SharedPrefHelper.saveData(TimeZoneChangedReportService.this, "INVALIDATE_DB_DATA", true);
                    CupboardRemoteDataSQLiteOpenHelper.getHelper(TimeZoneChangedReportService.this).deleteSummaryData();

                    // Waits 30000 ms (30 seconds) after the report succeeds, then starts the
                    // fitness and sleep rebuilds back to back; each posts its own success event on
                    // the BLE event bus, and failures are ignored.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AsyncFillFitnessDBFromLocalDB asyncFillFitnessDBFromLocalDB = new AsyncFillFitnessDBFromLocalDB(new WeakReference<Context>(TimeZoneChangedReportService.this), new AsyncTaskListener() {
                                @Override
                                public void onSuccess() {
                                    mBleEventBus.post(new DownloadFitnessHistorySuccessEvent(null));
                                }

                                @Override
                                public void onFailure(String message) {

                                }
                            });
                            asyncFillFitnessDBFromLocalDB.execute();
                            AsyncCalculateSleepHistoryFromDetail asyncCalculateSleepHistoryFromDetail = new AsyncCalculateSleepHistoryFromDetail(new WeakReference<Context>(TimeZoneChangedReportService.this), new AsyncTaskListener() {
                                @Override
                                public void onSuccess() {
                                    mBleEventBus.post(new DownloadSleepHistorySuccessEvent(null));
                                }

                                @Override
                                public void onFailure(String message) {

                                }
                            });
                            asyncCalculateSleepHistoryFromDetail.execute();
                        }
                    },30000);

                    //update current fitness and sleep data automatically after 10 mins.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // INVALIDATE_DB_DATA is cleared only if updateFitnessDB does not
                            // throw; stopSelf runs either way and ends the online path ten minutes
                            // (10 * 60 * 1000 ms) after success.
                            try {
                                DeviceUtils.updateFitnessDB(TimeZoneChangedReportService.this);
                                SharedPrefHelper.saveData(TimeZoneChangedReportService.this, "INVALIDATE_DB_DATA", false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stopSelf();
                        }
                    }, 10 * 60 * 1000);

                }

                @Override
                public void onRequestFailed(String s) {
                    // A failed report leaves every preference flag and the summary data unchanged
                    // and stops the service.
                    Logger.e(s);
                    stopSelf();
                }
            });
        }else{
            // Offline, summary data is still deleted and rebuilt from local records, but no zone
            // is reported and no preference flag changes.
            CupboardRemoteDataSQLiteOpenHelper.getHelper(TimeZoneChangedReportService.this).deleteSummaryData();
            AsyncFillFitnessDBFromLocalDB asyncFillFitnessDBFromLocalDB = new AsyncFillFitnessDBFromLocalDB(new WeakReference<Context>(TimeZoneChangedReportService.this), new AsyncTaskListener() {
                @Override
                public void onSuccess() {
                    mBleEventBus.post(new DownloadFitnessHistorySuccessEvent(null));
                    // Only the fitness task's outcome stops the service on this path; the sleep
                    // task's callbacks never call stopSelf.
                    stopSelf();
                }

                @Override
                public void onFailure(String message) {
                    stopSelf();
                }
            });
            asyncFillFitnessDBFromLocalDB.execute();

            AsyncCalculateSleepHistoryFromDetail asyncCalculateSleepHistoryFromDetail = new AsyncCalculateSleepHistoryFromDetail(new WeakReference<Context>(TimeZoneChangedReportService.this), new AsyncTaskListener() {
                @Override
                public void onSuccess() {
                    mBleEventBus.post(new DownloadSleepHistorySuccessEvent(null));
                }

                @Override
                public void onFailure(String message) {

                }
            });
            asyncCalculateSleepHistoryFromDetail.execute();
        }
    }

}

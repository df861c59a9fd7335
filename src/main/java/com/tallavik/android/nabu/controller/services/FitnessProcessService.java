/*
 * Finds minutes missing from each connected paired device's stored fitness records and asks the
 * device to send them over BLE. onHandleWork first deletes records older than fifteen days, then
 * for each device with more than two records posts an AsyncData task to the main looper after 500
 * ms. The task goes on only if a record exists for the previous whole minute. It then walks the
 * records newest first and requests every minute inside a gap longer than 60 seconds, at most 60
 * reads per task. The device connection and the shared "SYNC_IN_PROGRESS" flag are checked again
 * before each step, and the work stops as soon as the device disconnects or a sync starts.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FitnessProcessService extends JobIntentService {

    boolean enableLog = false;

    BLETaskUtils bleTaskUtils;

    LocalFitnessTableHelper fitnessTableHelper;
    Handler mHandler;

    /**
     * The handler is bound to the main looper, so the delayed runnables, and with them every
     * AsyncData.execute call, run on the main thread.
     */
    public FitnessProcessService() {
        bleTaskUtils = BLETaskUtils.getInstance();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // The helper must be set before dbMaintenance, which uses it at once.
        fitnessTableHelper = LocalFitnessTableHelper.getInstance(this);
        dbMaintenance();
        List<WearableDevice> wearableDeviceList = AppSingleton.getInstance()
                .getPairedDeviceList(this);
        if (wearableDeviceList == null || wearableDeviceList.isEmpty()) {
            return;
        }
        for (final WearableDevice device : wearableDeviceList) {

            // An empty id returns from onHandleWork, so the devices after it in the list are not
            // examined either.
            if (TextUtils.isEmpty(device.mDeviceId)) {
                if (enableLog) Logger.e("Empty deviceId");
                return;
            }
            // A disconnected device, or a sync in progress, skips to the next device.
            if (AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress) && !isSyncInProgress()) {


                List<Fitness> fitnessList =
                        fitnessTableHelper.getAllData(device.mDeviceId, "DESC");

                // At least three records are needed before any gap is searched.
                if (fitnessList != null && fitnessList.size() > 2) {


                    // Truncates the current GMT time to the whole minute and steps back one
                    // minute, in epoch seconds; for example 10:15:42 becomes 10:15:00, then
                    // 10:14:00.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.MINUTE, -1);
                    final long timeStamp = calendar.getTimeInMillis() / 1000;

                    // onHandleWork returns without waiting for this; the device and timestamp are
                    // captured as final values for the runnable.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AsyncData(device, timeStamp).execute();
                        }
                    }, 500);
                }
            } else {
                if (enableLog) Logger.e("FitnessProcess: Syncing is in progress");
                continue;
            }
        }
    }

    /**
     * Takes the start of today from Utility, moves it back fifteen calendar days in GMT, and
     * deletes every record before that point.
     */
    private void dbMaintenance() {
        long currentTimeStamp = Utility.getTodayStartTimeInGMT();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(currentTimeStamp);
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        long recordThreshold = calendar.getTimeInMillis();
        fitnessTableHelper.deleteDataBeforeTimeStamp(recordThreshold);
    }

    /**
     * Counts the 60-second steps between two timestamps in seconds, by integer division. For
     * example, 10:05 and 10:00 give 300 / 60 = 5, and the loop over j from 1 to 4 then requests
     * the four minutes in between.
     */
    public long getPacketSize(long greaterRecordId, long smallerRecordId) {
        return (greaterRecordId - smallerRecordId) / 60;
    }

    private class AsyncData extends AsyncTask<Void, Void, Void> {
        WearableDevice mWearableDevice;
        long mTimeStamp = -1;
        AppSingleton appSingleton;

        public AsyncData(WearableDevice wearableDevice, long timeStamp) {
            mWearableDevice = wearableDevice;
            mTimeStamp = timeStamp;
            appSingleton = AppSingleton.getInstance();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (enableLog)
                    Logger.d("FitnessProcess: start time stamp: " + mTimeStamp);
                // The previous whole minute must already be stored; otherwise the task only logs
                // and ends.
                Fitness fitness = fitnessTableHelper.getDataByRecordTime(mTimeStamp);
                if (fitness != null) {
                    if (appSingleton.getConnectedDevice().contains(mWearableDevice.mAddress) && !isSyncInProgress()) {
                        List<Fitness> fitnessList =
                                fitnessTableHelper.getAllData(mWearableDevice.mDeviceId, "DESC");
                        if (fitnessList.size() > 1) {
                            // count caps the BLE reads per task at 60, and both loops check it, so
                            // a long gap is filled over several runs.
                            int count = 60;
                            // Examines every pair, including the oldest one.
                            for (int i = 0; i < fitnessList.size() - 1; i++) {
                                if (AppSingleton.getInstance().getConnectedDevice().contains(mWearableDevice.mAddress) && !isSyncInProgress()) {
                                    if (count == 0) break;

                                    if (enableLog) {
                                        Date date = new Date();
                                        date.setTime(fitnessList.get(i).recordTimeStamp * 1000L);
                                        Logger.d("FitnessProcess: recordTime Stamp: " + date.toString());
                                    }
                                    // Records are ordered newest first, so a difference above 60
                                    // seconds means at least one whole minute is missing between
                                    // the pair.
                                    if ((fitnessList.get(i).recordTimeStamp -
                                            fitnessList.get(i + 1).recordTimeStamp) > 60) {

                                        long packetSize;
                                        packetSize = getPacketSize(fitnessList.get(i).recordTimeStamp,
                                                fitnessList.get(i + 1).recordTimeStamp);
                                        // Missing minutes are counted upward from the older
                                        // record; for 10:00 and 10:05 they are 10:01, 10:02, 10:03
                                        // and 10:04.
                                        long newTimeStamp = fitnessList.get(i + 1).recordTimeStamp;

                                        /* There is a gap of 1 minutes record between packetSize
                                         * time */
                                        for (int j = 1; j < packetSize; j++) {
                                            if (AppSingleton.getInstance().getConnectedDevice().contains(mWearableDevice.mAddress) && !isSyncInProgress()) {
                                                if (enableLog) {
                                                    Date date = new Date();
                                                    date.setTime((newTimeStamp + j * 60) * 1000L);
                                                    Logger.e("FitnessProcess: missing record: " + date.toString());
                                                }
                                                if (count == 0) break;
                                                // The target address is looked up from the device id
                                                // instead of taken from mAddress.
                                                bleTaskUtils.readFitnessData(FitnessProcessService.this,
                                                        AppSingleton.getInstance().getAddressByDeviceID(FitnessProcessService.this, mWearableDevice.mDeviceId),
                                                        newTimeStamp + j * 60);
                                                count--;
                                            } else {
                                                break;
                                            }
                                        }

                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }

                } else {
                    if (enableLog) Logger.d("FitnessProcess: no fitness found for " + mTimeStamp);
                }
            } catch (Exception e) {
                // Any exception ends the task after printing it; reads already requested are not
                // undone.
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Read from shared preferences on every call, so a sync that starts halfway through a loop is
     * seen at the next check.
     */
    private boolean isSyncInProgress() {
        return SharedPrefHelper.getBooleanData(this, "SYNC_IN_PROGRESS");
    }
}

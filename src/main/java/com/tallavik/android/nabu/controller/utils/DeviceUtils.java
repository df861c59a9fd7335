/*
 * Keeps the app's local band list and health tables in step with the server. syncPairedDeviceList
 * turns server band records into WearableDevice objects and merges in live fields from any device
 * AppSingleton already knows by address. It then stores the result as the paired list.
 * updateFitnessDB asks the four start-time helpers for the earliest moment worth fetching in each
 * table, then hands those windows to the ServerTaskUtils downloads; every window ends at the end
 * of today. populateEmptyData seeds 15 daily placeholder rows in the fitness and sleep history
 * tables.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepHistoryTableHelper;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceUtils {
    /**
     * Rebuilds the paired list from scratch. A null or empty array, or one where every band lacks
     * a field, leaves an empty list; that list is still saved and clears the current device ID.
     */
    public static void syncPairedDeviceList(Context context, NabuBand[] bands) {
        List<WearableDevice> deviceList = new ArrayList<>(1);
        if (bands != null && bands.length > 0) {
            for (NabuBand band: bands) {
                WearableDevice wDevice = new WearableDevice();
                String address = band.macAddress;
                String deviceId = band.bandId;
                String model = band.model;
                // TextUtils.equals accepts null, so model "04" gets type "02" and every other
                // model, null included, gets "01".
                String type = TextUtils.equals(model, "04") ? "02" : "01";
                String pincode = band.pin;
                String serialNumber = band.serialNumber;
                String hardwareVersion = band.hardwareVersion;
                String softwareVersion = band.softwareVersion;

                // A band is kept only when all seven fields are non-empty; a band missing any one
                // is dropped without being stored.
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(model) &&
                        !TextUtils.isEmpty(pincode) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(hardwareVersion) &&
                        !TextUtils.isEmpty(softwareVersion)) {
                    wDevice.mAddress = address;

                    //check if this device is already added, if so copy last sync date, connection state, battery status
                    //and software version of this instance into the new object
                    WearableDevice existingDevice = AppSingleton.getInstance().getDeviceByAddress(context, address);
                    wDevice.mDeviceId = deviceId;
                    wDevice.mModel = model;
                    wDevice.mType = type;
                    wDevice.mSerialNumber = serialNumber;
                    wDevice.mPinCode = pincode;
                    wDevice.mHardwareVersion = hardwareVersion;
                    wDevice.mSoftwareVersion = softwareVersion;
                    // Starts at 0 and is replaced below when this address already matches a known
                    // device.
                    wDevice.mConnectionState = 0;

                    if (existingDevice != null) {
                        wDevice.mLastSyncDate = existingDevice.mLastSyncDate;
                        wDevice.mConnectionState  = existingDevice.mConnectionState;
                        wDevice.mBatteryStatus = existingDevice.mBatteryStatus;
                        // The version the app already holds for this address takes precedence over
                        // the one the server reported.
                        wDevice.mSoftwareVersion = existingDevice.mSoftwareVersion;
                    }
                    deviceList.add(wDevice);
                }
            }
        }
        try {
            // The list is handed to AppSingleton, then saved, then the current device ID is set to
            // the first kept band in server order, or to an empty string when none was kept.
            AppSingleton.getInstance().setPairedDeviceList(deviceList);
            AppSingleton.getInstance().savePairedDevices(context);
            if (deviceList.size() > 0) {
                AppSingleton.getInstance().setCurrentDeviceID(context, deviceList.get(0).mDeviceId);
            } else {
                AppSingleton.getInstance().setCurrentDeviceID(context, "");
            }
        } catch (Exception e) {
        // Failures while storing are only printed, so the caller cannot tell whether the list was
        // saved.
        e.printStackTrace();
        }
    }

    /**
     * Only sync data from server if there are latest data in server that app hasn't download to local db yet
     * @param context
     */
    public static void updateFitnessDB(Context context) {
        // When this stored flag is true, both history windows restart 12 months back instead of
        // from the newest local record.
        boolean isInvalidateDBData = SharedPrefHelper.getBooleanData(context, "INVALIDATE_DB_DATA");

        // check if any new data in Fitness History
        long startFitnessHistoryTimestamp = getStartTimeForFitnessHistory(context, isInvalidateDBData);
        long endTimestamp = TimeUtils.getEndOfToday(context); // end of today

        // For fitness the start equals the newest local record, so once that record is from today
        // no history request is made.
        if (startFitnessHistoryTimestamp <= TimeUtils.getStartOfToday(context)) { // only sync Fitness History before current day
            ServerTaskUtils.getInstance().downloadFitnessHistoryData(context, startFitnessHistoryTimestamp, endTimestamp, true);
        }

        // check if any new data in Sleep History
        long startSleepHistoryTimestamp = getStartTimeForSleepHistory(context, isInvalidateDBData);
        // The 14-day buffer keeps this start before today's midnight unless the newest sleep
        // record lies more than 14 days past it.
        if (startSleepHistoryTimestamp <= TimeUtils.getStartOfToday(context)) { // only sync Sleep History before current day
            ServerTaskUtils.getInstance().downloadSleepHistoryData(context, startSleepHistoryTimestamp, endTimestamp, true);
        }

        // check if any new data in Fitness details
        long startFitnessDataTimestamp = getStartTimeForFitnessDetail(context);
        // 300000 ms is 5 × 60 × 1000. With the one-day buffer this holds for any newest record
        // earlier than 23 h 55 min from now, and the 15-day default always passes.
        if (startFitnessDataTimestamp < System.currentTimeMillis() - 300000L) // 5 minutes
            ServerTaskUtils.getInstance().downloadFitnessData(context, startFitnessDataTimestamp, endTimestamp);

        // check if any new data in Sleep Details
        long startSleepDataTimestamp = getStartTimeForSleepDetail(context);
        long triggerSleepDownload = SharedPrefHelper.getLongData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
        // Sleep details need this stored value to be negative on top of the same five-minute rule.
        if (triggerSleepDownload < 0 && startSleepDataTimestamp < System.currentTimeMillis() - 300000L) {
            ServerTaskUtils.getInstance().downloadSleepData(context, startSleepDataTimestamp, endTimestamp);
        }
    }

    /**
     * Returns 12 months before today's midnight when data is invalidated or the table has no
     * positive timestamp. Otherwise it returns the newest stored record's timestamp, with no
     * overlap.
     */
    private static long getStartTimeForFitnessHistory(Context context, boolean isInvalidateDBData) {
        Calendar calendarStartFitnessHistoryData = Calendar.getInstance();
        calendarStartFitnessHistoryData.setTimeInMillis(TimeUtils.getStartOfToday(context));
        // Calendar.add clamps to the last day of a shorter month, so a 29 February start lands on
        // 28 February a year earlier.
        calendarStartFitnessHistoryData.add(Calendar.MONTH, -12); // Default get trim minus 1 year
        long latestFitnessHistoryTimeStamp = calendarStartFitnessHistoryData.getTimeInMillis();
        if (isInvalidateDBData) {
            return latestFitnessHistoryTimeStamp;
        } else { // check latest timestamp of local db
            latestFitnessHistoryTimeStamp = RemoteFitnessHistoryTableHelper.getInstance(context).getLastFitnessHistoryRecordTimestamp();
            Logger.d("Latest fitness history in db: " + latestFitnessHistoryTimeStamp);
            // Zero or a negative value is treated as an empty table.
            if (latestFitnessHistoryTimeStamp > 0) {
                return latestFitnessHistoryTimeStamp;
            } else { // no record history, default trim minus 12 months
                return calendarStartFitnessHistoryData.getTimeInMillis();
            }

        }
    }

    /**
     * Same rule as fitness history, except that a stored record moves the start 14 days back, so
     * recent sleep days are fetched again.
     */
    private static long getStartTimeForSleepHistory(Context context, boolean isInvalidateDBData) {
        Calendar calendarStartSleepHistoryData = Calendar.getInstance();
        calendarStartSleepHistoryData.setTimeInMillis(TimeUtils.getStartOfToday(context));
        calendarStartSleepHistoryData.add(Calendar.MONTH, -12); // Default get trim minus 12 months
        long latestSleepHistoryTimeStamp = calendarStartSleepHistoryData.getTimeInMillis();

        if (isInvalidateDBData) {
            return latestSleepHistoryTimeStamp;
        } else { // check latest timestamp of local db
            latestSleepHistoryTimeStamp = RemoteSleepHistoryTableHelper.getInstance(context).getLastSleepHistoryRecord();
            Logger.d("Latest sleep history in db: " + latestSleepHistoryTimeStamp);
            if (latestSleepHistoryTimeStamp > 0) {
                // 1209600000 ms = 14 × 86400000, so a newest record at today's midnight gives a
                // start at midnight 14 days earlier.
                return  latestSleepHistoryTimeStamp - 1209600000L; //buffer 14 days
            } else { // no record history, default trim minus 12 months
                return calendarStartSleepHistoryData.getTimeInMillis();
            }
        }
    }

    /**
     * Only sync 1 days more data from server
     * @param context
     */
    public static long getStartTimeForFitnessDetail(Context context) {
        // check if any new data in Fitness Details
        long latestFitnessDetailTimeStamp = RemoteFitnessDetailsTableHelper.getInstance(context).getLastFitnessDetailRecord();
        Logger.d("Latest fitness detail in db: " + latestFitnessDetailTimeStamp);
        // A newest detail record restarts the window one day (86400000 ms) earlier, so that day is
        // fetched again; an empty table falls back to 15 days before today's midnight.
        if (latestFitnessDetailTimeStamp > 0) {
            return  latestFitnessDetailTimeStamp - 86400000; // buffer 1 day
        } else { // no record history, trim minus 15 days
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(TimeUtils.getStartOfToday(context));
            startCalendar.add(Calendar.DAY_OF_MONTH, -15);
            return startCalendar.getTimeInMillis();
        }
    }

    /**
     * Only sync 1 days more data from server
     * @param context
     */
    public static long getStartTimeForSleepDetail(Context context) {
        // check if any new data in Sleep Details
        long latestSleepDetailTimeStamp = RemoteSleepDetailsTableHelper.getInstance(context).getLastSleepDetailRecord();
        Logger.d("Latest sleep detail in db: " + latestSleepDetailTimeStamp);
        // Same rule as fitness details, applied to the sleep details table.
        if (latestSleepDetailTimeStamp > 0) {
            return  latestSleepDetailTimeStamp - 86400000; // buffer 1 day
        } else { // no record history, trim minus 15 days
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(TimeUtils.getStartOfToday(context));
            startCalendar.add(Calendar.DAY_OF_MONTH, -15);
            return startCalendar.getTimeInMillis();
        }
    }

    /**
     * Writes placeholder rows for today and the 14 days before it. Each table is filled in its own
     * try block, and errors there are only printed.
     */
    public static void populateEmptyData(Context context) {
        Calendar cal = null;
        try {
            RemoteFitnessHistoryTableHelper fitnessHistoryTableHelper = DbModule.getInstance().provideFitnessHistoryTableHelper(context);
            ArrayList<FitnessHistory> emptyFitnessHistoryList = new ArrayList<>(2);
            cal = TimeUtils.getCalendar(context);
            cal.setTimeInMillis(TimeUtils.getStartOfToday(context));
            // Walks back one calendar day per pass: i = 0 is today's midnight and i = 14 is
            // midnight 14 days earlier. recordDate and timestamp both get that day start.
            for (int i = 0; i < 15; i++) {
                FitnessHistory emptyHistory = new FitnessHistory();

                // set time accordingly
                emptyHistory.recordDate = cal.getTimeInMillis();
                emptyHistory.timestamp = cal.getTimeInMillis();

                emptyFitnessHistoryList.add(emptyHistory);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            fitnessHistoryTableHelper.putData(emptyFitnessHistoryList);
            Logger.d("15 days Fitness History is populated.");
        } catch (Exception e){e.printStackTrace();}

        // populate empty data for 15 days
        try {
            RemoteSleepHistoryTableHelper sleepHistoryTableHelper = DbModule.getInstance().provideSleepHistoryTableHelper(context);
            ArrayList<SleepHistory> emptySleepHistoryList = new ArrayList<>(2);
            // Reuses the calendar from the fitness block, reset to today's midnight, so the sleep
            // rows cover the same 15 days.
            cal.setTimeInMillis(TimeUtils.getStartOfToday(context));
            for (int i = 0; i < 15; i++) {
                SleepHistory emptyHistory = new SleepHistory();

                // set time accordingly
                emptyHistory.recordDate = cal.getTimeInMillis();
                emptyHistory.timestamp = cal.getTimeInMillis();

                emptySleepHistoryList.add(emptyHistory);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
            sleepHistoryTableHelper.putData(emptySleepHistoryList);
            Logger.d("15 days Sleep data History is populated.");
        } catch (Exception e){e.printStackTrace();}
    }
}

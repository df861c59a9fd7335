/*
 * Uploads stored fitness files for each paired device, a pulse file, and any locally modified
 * sleep range. Without a network it posts a failed UploadFitnessEvent for the current device and
 * does nothing else. Each device with an id starts a FITNESS upload whose callback posts
 * UploadFitnessEvent with the outcome and clears the shared file-upload flag once no device upload
 * is pending. If the stored earliest and latest sleep markers are both positive, AsyncUploadSleep
 * deletes the server's sleep data in that range and uploads the local details as JSON. After a
 * confirmed upload it clears the markers and downloads the range again, widened to whole days.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.miso.FileUploader;
import com.tallavik.android.nabu.api.concrete.processor.miso.UploadSleepDetailProcessor;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.models.MisoSleep;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.events.UploadFitnessEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskUtils;
import com.tallavik.android.nabu.controller.utils.SocialUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FitnessUploadService extends JobIntentService {

    boolean enableLog = false;

    public static final String FROM_SYNC_SERVICE = "FROM_SYNC_SERVICE";
    boolean fromSyncService = false;

    public FitnessUploadService() {
    }

    /**
     * Obtained once per service instance and used later by AsyncUploadSleep to build the delete
     * request.
     */
    MisoService misoService = APIModule.getInstance().provideMisoService();

    /**
     * Main-looper handler, so the sleep task below is created and executed on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    protected static final String TAG = "FitnessUploadService";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (enableLog) Logger.e("onFitnessUploadService");
        if (!Utility.isNetworkConnected(this)) {
            // Only the current device gets the failure event, not every paired device.
            BleEventBus.getInstance().post(new UploadFitnessEvent(AppSingleton.getInstance().getCurrentDevice(this), false));
            return;
        }

        SocialUtils.processPulseData(this);

        List<WearableDevice> wearableDeviceList = AppSingleton.getInstance()
                .getPairedDeviceList(this);
        // A null list returns before the pulse upload; an empty list skips the loop but still
        // uploads pulse.
        if (wearableDeviceList == null)
            return;
        if (enableLog)
            Logger.d("Paired device list size: " + wearableDeviceList.size());
        // Counts fitness uploads started and not yet finished. For example, with two devices the
        // count reaches 2; the first callback brings it to 1 and the flag stays set, and the
        // second brings it to 0 and clears the flag.
        final AtomicInteger pendingUploads = new AtomicInteger();
        // Local to this work item, so each run schedules at most one sleep upload.
        boolean sleepUploadScheduled = false;
        for (final WearableDevice wearableDevice : wearableDeviceList) {
            if (enableLog) Logger.e("File Upload in progress flag set to true");
            // The flag is shared by all devices. A device's callback or catch block clears it
            // only once no other device upload is still pending.
            SharedPrefUtility.saveFileUploadStatus(this, true);
            FileUploader fileUploader = new FileUploader();
            try {
                if (!TextUtils.isEmpty(wearableDevice.mDeviceId)) {
                    pendingUploads.incrementAndGet();
                    if (enableLog) Logger.e("Uploading Fitness File: " + wearableDevice.mDeviceId);
                    fileUploader.uploadFile(this, wearableDevice.mDeviceId, wearableDevice.mModel, "FITNESS", new FileUploader.FileUploadResponseListener() {
                        @Override
                        public void uploadSuccess() {
                            if (enableLog)
                                Logger.e("File Upload Success. File Upload in progress flag set to false");
                            if (pendingUploads.decrementAndGet() <= 0)
                                SharedPrefUtility.saveFileUploadStatus(FitnessUploadService.this, false);
                            BleEventBus.getInstance().post(new UploadFitnessEvent(wearableDevice, true));
                            if (enableLog) Logger.e("Upload fitness success " + wearableDevice.mDeviceId);
                        }

                        @Override
                        public void uploadFail(String error) {
                            if (enableLog) Logger.e("File Upload Failed. File Upload in progress flag set to false");
                            if (pendingUploads.decrementAndGet() <= 0)
                                SharedPrefUtility.saveFileUploadStatus(FitnessUploadService.this, false);
                            BleEventBus.getInstance().post(new UploadFitnessEvent(wearableDevice, false));
                            if (enableLog) Logger.e("Upload fitness error= " + error + " " + wearableDevice.mDeviceId);
                        }
                    });

                    if (enableLog) Logger.e("Uploading Sleep File");
                    // Sleep upload is scheduled once, for the first device with an id, with the
                    // stored range, and only when both markers are positive.
                    long start = SharedPrefHelper.getLongData(FitnessUploadService.this, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
                    long end = SharedPrefHelper.getLongData(FitnessUploadService.this, "LATEST_MODIFIED_SLEEP_TIME_STAMP");
                    if (!sleepUploadScheduled && start > 0 && end > 0) {
                        sleepUploadScheduled = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new AsyncUploadSleep(new WeakReference<Context>(FitnessUploadService.this), start, end).execute();
                            }
                        }, 100);
                    }
                } else {
                    if (enableLog) Logger.e(TAG + "Device ID is empty. " + wearableDevice.mAddress);
                }
            } catch (Exception e) {
                if (enableLog) Logger.e("File Upload Success. File Upload in progress flag set to false");
                // Balances the increment made for this device, so a throw does not keep the shared
                // flag set, and reports the device as failed.
                if (pendingUploads.decrementAndGet() <= 0)
                    SharedPrefUtility.saveFileUploadStatus(FitnessUploadService.this, false);
                BleEventBus.getInstance().post(new UploadFitnessEvent(wearableDevice, false));
                if (enableLog) Logger.e("Upload_Starting Upload Fail");
                e.printStackTrace();
            }
        }

        FileUploader fileUploader = new FileUploader();
        // Runs after the device loop whatever the fitness results are; this upload passes no
        // device id, and its outcome is only logged.
        fileUploader.uploadFile(this, null, "PULSE", new FileUploader.FileUploadResponseListener() {
            @Override
            public void uploadSuccess() {
                if (enableLog) Logger.e("Upload Pulse success");
            }

            @Override
            public void uploadFail(String error) {
                if (enableLog) Logger.e("Upload Pulse error = " + error);
            }
        });
    }

    /**
     * Chains three asynchronous steps: a server delete for the range, a JSON upload of local
     * details, then the markers are cleared and the data downloaded again. Each later step runs
     * only from the previous step's success callback.
     */
    public class AsyncUploadSleep extends AsyncTask<Void, Void, Boolean> {
        Context context;
        long start = 0;
        long end = 0;

        public AsyncUploadSleep(WeakReference<Context> context, long start, long end) {
            // The weak reference is read at once, so the task keeps a strong reference to the
            // service from here on.
            this.context = context.get();
            this.start = start;
            this.end = end;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Give this worker thread a Looper; throws if it already has one
            try {
                Looper.prepare();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Server records in the range are deleted first; the local data is uploaded only if
            // the delete reports true.
            misoService.newSleepDeleteProcessor().request(context, start, end, new RequestCallback<Boolean>() {
                @Override
                public void onRequestSuccess(final Boolean success) {
                        if (success) {

                            List<SleepDetails> sleepDetailsList = DbModule.getInstance()
                                    .provideSleepDetailsTableHelper(context)
                                    .getSleepDetailsInRange(start, end);

                            // With no local details in the range there is nothing to send, so the
                            // markers are cleared right away.
                            if (sleepDetailsList != null && sleepDetailsList.size() > 0) {
                                String uploadJson = getUploadSleepRecord(sleepDetailsList);
                                // An empty string means serialization failed; the markers are then
                                // kept, so the next run retries the same range.
                                if (!TextUtils.isEmpty(uploadJson)) {
                                    new UploadSleepDetailProcessor().request(context, uploadJson,
                                            new RequestCallback<Boolean>() {
                                                @Override
                                                public void onRequestSuccess(Boolean response) {
                                                    if (response) {
                                                        if (enableLog)
                                                            Logger.d("Sleep Upload success!");
                                                        // The markers are cleared only after the server
                                                        // confirms the upload; any failure path leaves them
                                                        // so a later run reads the same range again.
                                                        SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
                                                        SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");
                                                        // download the dirty range
                                                        long refStart = TimeUtils.getStartOfDay(context, start);
                                                        // Both ends are widened to whole-day bounds by
                                                        // TimeUtils before the download.
                                                        long refEnd = TimeUtils.getEndOfDay(context, end);
                                                        ServerTaskUtils.getInstance().downloadSleepHistoryData(context, refStart, refEnd , true);
                                                    } else {
                                                        if (enableLog)
                                                            Logger.d("Sleep upload failed!");
                                                    }
                                                }

                                                @Override
                                                public void onRequestFailed(String errorMessage) {
                                                    if (enableLog)
                                                        Logger.d("Sleep upload failed!");
                                                }
                                            });
                                }
                            } else {
                                SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
                                SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");
                            }

                        } else {
                            if (enableLog)
                                Logger.d("Sleep delete failed!");
                        }

                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    if (enableLog)
                        Logger.d(errorMessage);

                }
            });

            // Always returns null; the outcome is visible only through the callbacks and the
            // stored markers.
            return null;
        }
    }

    /**
     * Builds the JSON array sent to the upload processor, one MisoSleep per detail that still has
     * data.
     */
    private String getUploadSleepRecord(List<SleepDetails> sleepDetailsList) {
        List<MisoSleep> misoSleepList = new ArrayList<>(2);

        for (SleepDetails sleepDetails : sleepDetailsList) {
            // Strips brackets and commas but keeps spaces, so "[1, 2, 3]" becomes "1 2 3"; an
            // entry left empty is skipped.
            String s = sleepDetails.rawData.replace("[", "").replace("]", "").replace(",", "");
            if (!TextUtils.isEmpty(s)) {
                // Start and end are divided by 1000, giving seconds from millisecond values.
                MisoSleep misoSleep = new MisoSleep(sleepDetails.startTime / 1000,
                        sleepDetails.endTime / 1000, s);
                misoSleepList.add(misoSleep);
            }
        }

        ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
        try {
            return mapper.writeValueAsString(misoSleepList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // Empty string on a Jackson failure, which the caller uses to skip the upload.
            return "";
        }
    }
}

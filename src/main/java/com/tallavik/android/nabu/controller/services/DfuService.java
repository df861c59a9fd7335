/*
 * Turns Nordic DFU firmware-update progress into BleEventBus events and a single updatable
 * notification. A progress listener registered in onCreate forwards each stage callback and each
 * percent to updateProgress. updateProgress posts a DFUProgressEvent, keeps the in-progress flag
 * in shared preferences at connecting and at completion, and rebuilds the notification for the
 * stage. The bus and listener registrations are both undone in onDestroy.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.tape.ble.DFUProgressEvent;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuService extends no.nordicsemi.android.dfu.DfuBaseService {

    /**
     * Ensures the builder is created once, on the first updateProgress call, and reused for every
     * later update.
     */
    boolean isNotifcationCreated=false;
    Notification.Builder builder;
    /**
     * Last percent from onProgressChanged; stage callbacks leave it unchanged, so onError can tell
     * whether the upload had started.
     */
    int mLastProgress = 0;
    /**
     * Stage callbacks pass the library's stage constants to updateProgress, and progress callbacks
     * pass the percent.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            updateProgress(deviceAddress, DfuService.PROGRESS_CONNECTING);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            updateProgress(deviceAddress, DfuService.PROGRESS_STARTING);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            mLastProgress = percent;
            updateProgress(deviceAddress, percent);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            updateProgress(deviceAddress, DfuService.PROGRESS_ABORTED);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            updateProgress(deviceAddress, DfuService.PROGRESS_VALIDATING);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            updateProgress(deviceAddress, DfuService.PROGRESS_COMPLETED);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            updateProgress(deviceAddress, DfuService.PROGRESS_DISCONNECTING);

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);

            // Every error posts a -100 progress event, whatever the stage.
            mBleEventBus.post(new DFUProgressEvent(deviceAddress, -100));

            // the notification only shows the error once the upload has made progress
            if (mLastProgress > 0 && mLastProgress < 100)
                updateProgress(deviceAddress, error);
        }
    };
    BleEventBus mBleEventBus;
    public DfuService() {

        mBleEventBus = BleEventBus.getInstance();
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        try {
            return (Class<? extends Activity>) Class.forName("com.tallavik.android.nabuutility.views.firmware_update.ActivityFirmwareUpdate");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean isDebug() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBleEventBus.register(this);
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBleEventBus.unregister(this);
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    /**
     * The progress event is always posted first, and then the shared builder is adjusted for the
     * stage. Connecting sets the firmware-update-in-progress preference and completion clears it.
     * Completed and aborted show final text, values at or above ERROR_MASK show failure, and any
     * other value is shown as a percent, e.g. 42 gives the updating text, then 42, then the
     * complete suffix.
     */
    public void updateProgress(final String deviceAddress, final int progress) {
        mBleEventBus.post(new DFUProgressEvent(deviceAddress,progress));
        if(!isNotifcationCreated) {
            isNotifcationCreated=true;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            builder = new Notification.Builder(this)
                    .setLargeIcon(bitmap);

        }
        if(builder==null){
            return;
        }

        // Starting, validating and disconnecting change no text or icon, but the notification is
        // still reposted with the new progress in its intent.
        switch(progress) {
            case PROGRESS_CONNECTING:
                SharedPrefHelper.saveData(this, Constants.SP_FW_UPDATE_IN_PROGRESS,true);
                break;
            case PROGRESS_STARTING:
                break;
            case PROGRESS_VALIDATING:
                break;
            case PROGRESS_DISCONNECTING:break;

            case PROGRESS_COMPLETED:
                SharedPrefHelper.saveData(this, Constants.SP_FW_UPDATE_IN_PROGRESS,false);
                builder
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.stat_sys_download_done)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(getString(R.string.udpate_completed))
                        .setAutoCancel(true);
                break;
            case PROGRESS_ABORTED:
                builder
                        .setOngoing(false)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(getString(R.string.update_firmware_aborted))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.stat_sys_download_done);
                break;

            default:
                // progress is in percents
                if(progress>=DfuBaseService.ERROR_MASK) {
                    builder
                            .setOngoing(false)
                            .setContentTitle(getString(R.string.notification_title))
                            .setContentText(getString(R.string.update_firmware_failed))
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.stat_sys_download_done);

                }else {
                    final String title = getString(R.string.notification_title);
                    final String text = getString(R.string.updating_firmware_) + progress + getString(R.string._complete);

                    builder
                            .setOngoing(true)
                            .setContentTitle(title)
                            .setContentText(text);

                    builder.setSmallIcon(R.drawable.stat_sys_download);
                }
        }

        Intent intent = new Intent(this, getNotificationTarget());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(DfuBaseService.EXTRA_PROGRESS, progress);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras are
        // replaced with the latest address and progress on each call.
        PendingIntent pending = PendingIntent.getActivity(this, 0 /* no requestCode */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Posts under the library's notification id, so each update replaces the same
            // notification. The builder starts without a small icon, and stages such as connecting
            // set none, so notify can throw on such an update; that update is then skipped.
            nm.notify(DfuBaseService.NOTIFICATION_ID, builder.build());
        }catch (Exception e){
            Log.i("No Valid small Icon", "ignore Do Nothing.");
        }
    }
}

/*
 * Service that drains the notification queue one task at a time. executeNext peeks at the head,
 * runs it with a callback that forwards the notification to the current band over BLE, and arms a
 * timeout. Either the callback or the timeout calls processNext, which clears the running flag,
 * removes the head and starts the next task. As a result a task stays at the head of the queue
 * until it finishes or times out. The timeout runs on the main looper.
 */
package com.tallavik.android.nabu.controller.tape.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

public class NotificationTaskService extends Service implements Runnable
{
    public NotificationTaskService() {
    }

    NotificationTask mTask = null;
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds: a task that has not called back within 15 seconds is dropped and the next one
     * starts.
     */
    long TASK_TIMEOUT = 15000;
    boolean enableLog = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null; // We do not need Binder in this Service
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        // START_STICKY asks the system to restart the service after it is killed; a restart just
        // calls executeNext again.
        return START_STICKY;
    }

    private void executeNext()
    {
        // Only one task runs at a time; start commands that arrive while one is in flight do
        // nothing, and the finishing task picks up the rest.
        if(this.mRunning)
            return;

        // The task is peeked, not removed: it stays queued until processNext removes it, so the
        // queue head is the running task.
        mTask = (NotificationTask) mQueue.peek();
        if(mTask != null) {
            if(enableLog) Logger.d("Task = "+mTask);
            mRunning = true;
            if(mTask.mTaskType == NotificationTask.TASK_TYPE_PROCESS_THIRDPARTY_NOTIFICATION) {
                mTask.execute(customNotificationRequestCallback);
            }
            // If execute called back synchronously and already moved on, this just restarts the
            // timer for whichever task is now running. An unmatched type reaches only this
            // timeout.
            setTimeBomb(TASK_TIMEOUT);
        }
        else
            if(enableLog) Logger.i("Queue is Empty. No Action Required");
    }

    private void setTimeBomb(long timeout)
    {
        try
        {
            // This object is the Runnable, so removing it first keeps a single pending timeout.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, timeout);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    private void processNext()
    {
        // Clearing the flag before executeNext lets it start the next task; when the queue is
        // empty the flag stays false.
        mRunning = false;
        mQueue.remove();
        executeNext();
    }


    @Override
    public void run() {
        // A timeout that fires after the task already finished and the queue emptied does nothing.
        if(mRunning)
            processNext();
    }

    private boolean mRunning;

    final RequestCallback<byte[]> customNotificationRequestCallback = new RequestCallback<byte[]>() {

        @Override
        public void onRequestSuccess(byte[] data) {
            WearableDevice device = AppSingleton.getInstance().getCurrentDevice(NotificationTaskService.this);
            if(device != null) {

                // Connects first if the band's address is not among the connected devices, then
                // sends without waiting for the connection.
                if(!(AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress))){
                    BLETaskUtils.getInstance().connectDevice(NotificationTaskService.this, device.mAddress,device.getServiceUuid());
                }

                BLETaskUtils.getInstance().setCustomNotification(NotificationTaskService.this, device.mAddress,mTask.mNabuNotification);
                // With no current device this is skipped, so the queue advances only when the 15
                // second timeout fires.
                processNext();
            }

        }
        @Override
        public void onRequestFailed(String errorMessage) {
            // Failures also advance the queue; the task is dropped, not retried.
            processNext();
        }
    };


    BleEventBus mBleEventBus = BleEventBus.getInstance();
    /**
     * Read when the service is built, so NotificationTaskQueue.create must have run before the
     * service starts, or this field is null.
     */
    NotificationTaskQueue mQueue = NotificationTaskQueue.getInstance();
}

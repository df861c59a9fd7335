/*
 * Writes pending notification icons to the current device one at a time over BLE, then hands off
 * to fitness processing. onStartCommand calls processNext, which reads the latest icon from the
 * table and asks BLETaskUtils to write it, then waits for a result event. A success event for the
 * current device and the same icon index marks the icon completed and loops back to processNext.
 * Any other outcome ends the run through taskCompleted: no device, no icon, a write that was not
 * scheduled, or a failure event. taskCompleted queues FitnessProcessService work unless the shared
 * "SYNC_IN_PROGRESS" flag is set, then stops this service.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalDynamicIconTableHelper;
import com.tallavik.android.nabu.base.db.models.DynamicIcon;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.device.events.DynamicIconWriteFailedEvent;
import com.tallavik.android.nabu.controller.device.events.DynamicIconWriteSuccessEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

public class DynamicIconProcessService extends Service {

    /*********************/
    /* Service Overrides */
    /********************/

    boolean enableLog = true;

    @Override
    public void onCreate() {
        super.onCreate();
        bleTaskUtils = BLETaskUtils.getInstance();
        // Registration lets the bus deliver the write success and failure events to the
        // onEventBackgroundThread handlers; onDestroy undoes it before the service goes away.
        mBleEventBus.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through onStartCommand; returning null means no client can bind.
        return null;
    }

    @Override
    public void onDestroy() {
        mBleEventBus.unregister(this);
        bleTaskUtils = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helper is created once per service instance, on the first start; processNext and the
        // success handler both use it without a null check.
        if (dbHelper == null) {
            dbHelper = LocalDynamicIconTableHelper.getInstance(this);
        }

        processNext();

        return super.onStartCommand(intent, flags, startId);
    }

    /**************************/
    /*     Local Varaibles    */
    /**************************/

    BleEventBus mBleEventBus = BleEventBus.getInstance();

    BLETaskUtils bleTaskUtils;
    LocalDynamicIconTableHelper dbHelper;

    /**
     * Starts at most one write; the next one is begun only from the success handler, so icons go
     * out strictly one after another.
     */
    private void processNext(){
        DynamicIcon dynamicIcon = dbHelper.getLatestNotificationIcon();
        if(AppSingleton.getInstance().getCurrentDevice(this)==null || dynamicIcon == null){
            taskCompleted();
        }else{
            boolean scheduled = bleTaskUtils.setNewNotificationIcon(this,
                    AppSingleton.getInstance().getCurrentDeviceMacAddress(this),
                    dynamicIcon);
            // A false result means no write was queued and no event will arrive, so the service
            // has to finish on its own here.
            if(!scheduled){
                taskCompleted();
            }
        }

    }

    public void onEventBackgroundThread(DynamicIconWriteSuccessEvent event){

        if(enableLog) Logger.d("DynamicIconProcessService: onWriteSuccess "+event.toString());

        // Events for any other address end the run, because the pending icon belongs to the
        // current device. For example, event index 3 with latest icon index 3 marks that icon
        // completed; if the latest icon has index 5, the run stops instead.
        if (event != null && event.getAddress().equals(AppSingleton.getInstance().getCurrentDeviceMacAddress(this))){

            DynamicIcon dynamicIcon = dbHelper.getLatestNotificationIcon();
            if(dynamicIcon!= null && dynamicIcon.iconIndex == event.getIconIndex()){
                // The status is updated before processNext reads the latest icon again.
                dbHelper.updateStatusCompleted(dynamicIcon);

                processNext();
            }else {
                taskCompleted();
            }

        }else{
            taskCompleted();
        }
    }

    /**
     * Any failed write ends the whole run; icons not yet written are left as they are in the table
     * for a later start.
     */
    public void onEventBackgroundThread(DynamicIconWriteFailedEvent event){
        taskCompleted();
    }

    private void taskCompleted(){
        boolean isSyncInProgress = SharedPrefHelper.getBooleanData(this, "SYNC_IN_PROGRESS");
        if (!isSyncInProgress) {
            Intent intent = new Intent(this, FitnessProcessService.class);
            try {
                // JobIntentService expects the same job id every time work is queued for the same
                // class; 33 is the id used here for FitnessProcessService. An exception from
                // enqueueWork is only printed, and the service still stops below.
                JobIntentService.enqueueWork(getApplicationContext(), FitnessProcessService.class, 33, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf();
    }
}

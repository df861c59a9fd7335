/*
 * Describes one deferred BLE operation for a device address and characteristic UUID, and runs it
 * through the DeviceService taken from DeviceModule. The operation is a connect, disconnect, read
 * or write, or a notification or indication toggle. BLETaskQueue orders tasks by the public mTag
 * priority and starts BLETaskService. execute() posts the operation to the main thread after the
 * task's delay in milliseconds. The context is held weakly, so a queued task does not keep it
 * alive, and any exception while running the operation is printed and swallowed.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.device.di.DeviceModule;
import com.tallavik.android.nabu.controller.device.interfaces.DeviceService;
import com.squareup.tape.Task;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BLETask implements Task<BLETask.Callback> {
    /**
     * Priority tags read by BLETaskQueue: high (2) is placed before normal (0), which is placed
     * before low (1), so the numeric values do not follow the order and must be compared by
     * constant.
     */
    public static final int TAG_NORMAL_PRIORITY = 0;
    public static final int TAG_LOW_PRIORITY = 1;
    public static final int TAG_HIGH_PRIORITY = 2;
    /**
     * Operation codes dispatched by the switch in execute(); any other value, including the
     * default -1, makes execute() do nothing.
     */
    public static final int TASK_TYPE_CONNECT = 1;
    public static final int TASK_TYPE_DISCONNECT = 2;
    public static final int TASK_TYPE_READ = 3;
    public static final int TASK_TYPE_WRITE = 4;
    public static final int TASK_TYPE_ENABLE_NOTIFICATION = 5;
    public static final int TASK_TYPE_ENABLE_INDICATION = 6;
    public static final int TASK_TYPE_DISABLE_NOTIFICATION = 7;
    public static final int TASK_TYPE_DISABLE_INDICATION = 8;
    /**
     * Resolved once per task at construction from the DeviceModule singleton.
     */
    final DeviceService deviceService;
    /**
     * get() yields null once the context has been collected, and that null is passed to
     * DeviceService as is.
     */
    WeakReference<Context> mContext;
    int mTaskType = -1;
    String mAddress = "";
    UUID mUUID = null;
    /**
     * Payload read only by the write branch of execute().
     */
    byte[] mData = null;
    /**
     * Public so BLETaskQueue can read it; stays normal priority unless a tagged constructor sets
     * it.
     */
    public int mTag = 0;
    /**
     * Wall-clock milliseconds at construction; used only in toString().
     */
    long timeCreated = System.currentTimeMillis();
    /**
     * Milliseconds execute() waits before running the operation; 0 posts it for the next turn of
     * the main loop.
     */
    long delay;

    /**
     * The four constructors differ only in whether tag and delay are given; an omitted tag means
     * TAG_NORMAL_PRIORITY and an omitted delay means 0.
     */
    public BLETask(Context context, int tag, int taskType, String address, UUID uuid, byte[] data) {
        this.mContext = new WeakReference<>(context);
        this.mTaskType = taskType;
        this.mAddress = address;
        this.mUUID = uuid;
        this.mData = data;
        this.mTag = tag;
        deviceService = DeviceModule.getInstance().provideDeviceService();
        delay = 0;
    }

    public BLETask(Context context, int tag, int taskType, String address, UUID uuid, byte[] data, long delay) {
        this.mContext = new WeakReference<>(context);
        this.mTaskType = taskType;
        this.mAddress = address;
        this.mUUID = uuid;
        this.mData = data;
        this.mTag = tag;
        deviceService = DeviceModule.getInstance().provideDeviceService();
        this.delay = delay;
    }

    public BLETask(Context context, int taskType, String address, UUID uuid, byte[] data) {
        this.mContext = new WeakReference<>(context);
        this.mTaskType = taskType;
        this.mAddress = address;
        this.mUUID = uuid;
        this.mData = data;
        mTag = 0;
        deviceService = DeviceModule.getInstance().provideDeviceService();
        this.delay = 0;
    }

    public BLETask(Context context, int taskType, String address, UUID uuid, byte[] data, long delay) {
        this.mContext = new WeakReference<>(context);
        this.mTaskType = taskType;
        this.mAddress = address;
        this.mUUID = uuid;
        this.mData = data;
        mTag = 0;
        deviceService = DeviceModule.getInstance().provideDeviceService();
        this.delay = delay;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void execute(Callback cb) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every branch except connect and disconnect calls mUUID.toString(), so those
                    // need a non-null UUID; the exception from a null one is caught below.
                    switch (mTaskType) {
                        case TASK_TYPE_CONNECT:
                            // Connect receives the UUID object itself rather than its string form.
                            deviceService.connect(mContext.get(), mAddress, mUUID);
                            break;
                        case TASK_TYPE_DISCONNECT:
                            deviceService.disconnect(mContext.get(), mAddress);
                            break;
                        case TASK_TYPE_READ:
                            deviceService.readData(mContext.get(), mAddress, mUUID.toString());
                            break;
                        case TASK_TYPE_WRITE:
                            deviceService.writeData(mContext.get(), mAddress, mUUID.toString(), mData);
                            break;
                        case TASK_TYPE_ENABLE_NOTIFICATION:
                            deviceService.enableNotification(mContext.get(), mAddress, mUUID.toString());
                            break;
                        case TASK_TYPE_ENABLE_INDICATION:
                            deviceService.enableIndication(mContext.get(), mAddress, mUUID.toString());
                            break;
                        case TASK_TYPE_DISABLE_NOTIFICATION:
                            deviceService.disableNotification(mContext.get(), mAddress, mUUID.toString());
                            break;
                        case TASK_TYPE_DISABLE_INDICATION:
                            deviceService.disableNotification(mContext.get(), mAddress, mUUID.toString());
                            break;
                    }

                } catch (Exception e) {
                    // The exception is only printed, so a failed operation sends no signal back
                    // through the task.
                    e.printStackTrace();
                }
            }
        }, delay);

    }

    @Override
    public String toString() {
        // A null UUID prints as a single space, and mData is rendered through HexUtils.getString.
        return "BLETask{" +
                " mTaskType=" + mTaskType +
                ", mAddress=" + mAddress +
                ", mUUID=" + ((mUUID == null) ? " " : mUUID.toString()) +
                ", mData=" + HexUtils.getString(mData) +
                ", mTag=" + mTag +
                ", delay=" + delay +
                ", timeCreated=" + timeCreated +
                '}';
    }

    /**
     * Hooks for the outcome of an operation: data read, write done, connection made, or a
     * BLEError.
     */
    public interface Callback {
        void onReadSuccess(byte[] data);

        void onWriteSuccess();

        void onConnectionSuccess();

        void onError(BLEError error);
    }
}

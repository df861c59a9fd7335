/*
 * Tape task that wraps one notification request and, when executed with its single known type,
 * hands the notification's custom icon to the callback's success method. writeToBand reads only
 * mNabuNotification, which only the first constructor sets. The icon, app id and package fields of
 * the second constructor are stored but not read by execute.
 */
package com.tallavik.android.nabu.controller.tape.notification;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.squareup.tape.Task;

public class NotificationTask<T> implements Task<RequestCallback<T>> {
    public static final int TASK_TYPE_PROCESS_THIRDPARTY_NOTIFICATION = 1;
    /**
     * Defaults to -1, which matches no type constant, so execute does nothing unless a known type
     * is given.
     */
    public int mTaskType = -1;
    Context mContext;

    NabuNotification mNabuNotification;
    String appId;
    byte[] iconBytes;
    int iconIndex;
    String packageName;

    public NotificationTask(Context context, int taskType,  NabuNotification nabuNotification)
    {
        mContext = context;
        mTaskType = taskType;
        mNabuNotification = nabuNotification;
        appId = null;
    }

    public NotificationTask(Context context, int taskType,
                            byte[] iconBytes,
                            int iconIndex,
                            String appId,
                            String packageName
    )
    {
        mContext = context;
        mTaskType = taskType;
        this.appId = appId;
        this.iconBytes = iconBytes;
        this.iconIndex = iconIndex;
        this.packageName = packageName;
    }

    @Override
    public void execute(RequestCallback<T> callback) {
        // Any other task type is ignored and the callback is never called, so the caller gets no
        // result.
        if(mTaskType == TASK_TYPE_PROCESS_THIRDPARTY_NOTIFICATION) {
            writeToBand(callback);
        }
    }

    private void writeToBand(RequestCallback callback)
    {
        // Success carries customIcon as its payload; the service's callback is typed for byte[].
        callback.onRequestSuccess(mNabuNotification.customIcon);
    }
}

/*
 * Singleton entry point that wraps a notification in a third-party notification task and adds it
 * to the shared queue, which in turn starts the service.
 */
package com.tallavik.android.nabu.controller.tape.notification;

import android.content.Context;

import com.tallavik.android.nabu.controller.models.NabuNotification;

public class NotificationTaskUtils
{
    /**
     * Captured when the singleton is first built; if NotificationTaskQueue.create has not run by
     * then, this stays null for the instance's lifetime.
     */
    NotificationTaskQueue mQueue = NotificationTaskQueue.getInstance();
    private static NotificationTaskUtils instance;

    private NotificationTaskUtils() {
    }

    public static NotificationTaskUtils getInstance()
    {
        if(instance == null)
        {
            synchronized (NotificationTaskUtils.class){
                if(instance == null)
                    instance = new NotificationTaskUtils();
            }
        }
        return instance;
    }

    public void sendCustomNotification(Context context, NabuNotification nabuNotification)
    {
        NotificationTask task = new NotificationTask(context, NotificationTask.TASK_TYPE_PROCESS_THIRDPARTY_NOTIFICATION, nabuNotification);
        mQueue.add(task);
    }


}

/*
 * Process-wide in-memory queue of notification tasks that starts NotificationTaskService on every
 * add. create must run once before getInstance returns anything but null, and the service reads
 * the queue through getInstance when it is built. The backing store is an InMemoryObjectQueue, so
 * queued tasks do not outlive the process.
 */
package com.tallavik.android.nabu.controller.tape.notification;

import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

public class NotificationTaskQueue extends TaskQueue<NotificationTask> {
    private static NotificationTaskQueue instance;
    Context context;

    private NotificationTaskQueue(Context context, ObjectQueue<NotificationTask> queue) {
        super(queue);
        this.context = context;
    }

    private void startService()
    {
        try
        {
            Intent serverServiceIntent = new Intent(context, NotificationTaskService.class);
            context.startService(serverServiceIntent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public static NotificationTaskQueue create(Context context)
    {
        // Not synchronized; the context given to the first call is kept for the life of the
        // instance, and later contexts are ignored.
        if(instance == null)
        {
            InMemoryObjectQueue<NotificationTask> queue = new InMemoryObjectQueue<NotificationTask>();
            instance = new NotificationTaskQueue(context, queue);
        }
        return instance;
    }

    public static NotificationTaskQueue getInstance()
    {
        return instance;
    }

    @Override
    public void add(NotificationTask task) {
        super.add(task);
        // Starting an already running service just delivers another onStartCommand, which the
        // service ignores while a task is in flight.
        startService();
    }

    @Override
    public void remove() {
        try
        {
            // Guarding on size avoids removing from an empty queue, and any failure is printed and
            // swallowed, so callers never see an exception.
            if(super.size() > 0)
            {
                super.remove();
            }
            else
            {
                Logger.i("Queue is empty. Nothing to remove from Queue...");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * In-memory singleton queue of server data tasks that starts ServerTaskService as a foreground
 * service on every add. create must run before getInstance is used, and the first caller's context
 * is stored and used to start the service. Removing from an empty queue is logged rather than
 * thrown.
 */
package com.tallavik.android.nabu.controller.tape.server;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

public class ServerTaskQueue extends TaskQueue<ServerTask> {
    private static ServerTaskQueue instance;
    Context context;
    private ServerTaskQueue(Context context, ObjectQueue<ServerTask> queue) {
        super(queue);
        this.context = context;
    }

    private void startService()
    {
        try
        {
            Intent serverServiceIntent = new Intent(context, ServerTaskService.class);
            // ContextCompat uses startForegroundService where the platform requires it, and
            // startService otherwise. Any exception from starting is printed and swallowed, which
            // leaves the task queued.
            ContextCompat.startForegroundService(context, serverServiceIntent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    public static ServerTaskQueue create(Context context)
    {
        if(instance == null)
        {
            // Tasks live only in memory and are lost if the process dies.
            InMemoryObjectQueue<ServerTask> queue = new InMemoryObjectQueue<ServerTask>();
            instance = new ServerTaskQueue(context,queue);
        }
        return instance;
    }

    public static ServerTaskQueue getInstance()
    {
        return instance;
    }

    @Override
    public void add(ServerTask task) {
        super.add(task);
        // Called after the task is enqueued, so the service finds it when it starts.
        startService();
    }

    @Override
    public void remove() {
        try
        {
            // Guarding on size avoids removing from an empty queue, and other failures are printed
            // and swallowed.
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

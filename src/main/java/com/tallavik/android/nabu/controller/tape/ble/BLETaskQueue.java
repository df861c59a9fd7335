/*
 * Keeps BLE tasks in one process-wide, in-memory Tape queue and reorders them by priority tag.
 * Every non-null task added starts BLETaskService as a foreground service. Adding a
 * normal-priority task also rebuilds the queue so that high tasks come first and low tasks last.
 * The queue cannot reorder in place, so rearranging drains it with peek and remove and re-adds
 * tasks through super.add, which skips the logging, reordering and service start of add. create()
 * must run before getInstance() returns a queue.
 */
package com.tallavik.android.nabu.controller.tape.ble;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton in-memory TaskQueue of BLE tasks, reachable anywhere from the app through getInstance().
 */

public class BLETaskQueue extends TaskQueue<BLETask> {
    /**
     * At or above this size, rearrangeTaskList stops sorting and keeps only the non-low tasks, in
     * their current order.
     */
    public static final int MAX_LIMIT = 200;
    /**
     * Set by the first create(); later create() calls return it and ignore their context.
     */
    private static BLETaskQueue instance;
    /**
     * Weak, so the queue does not keep the context alive; startService reads it on every add.
     */
    WeakReference<Context> context;

    /**
     * Off by default; when true, add() logs each task's toString().
     */
    boolean enableLog = false;

    private BLETaskQueue(Context context, ObjectQueue<BLETask> delegate) {
        super(delegate);
        this.context = new WeakReference<>(context);
    }



    /**
     * Any exception from starting the service is printed and not rethrown, so add() still returns
     * normally.
     */
    private void startService() {
        try {
            ContextCompat.startForegroundService(context.get(), new Intent(context.get(), BLETaskService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the single queue over an InMemoryObjectQueue, so queued tasks do not outlive
     * the process.
     */
    public static BLETaskQueue create(Context context) {
        if (instance == null) {
            InMemoryObjectQueue<BLETask> taskFileQueue = new InMemoryObjectQueue<>();
            instance = new BLETaskQueue(context, taskFileQueue);
        }
        return instance;
    }

    /**
     * Null until create() has run.
     */
    public static BLETaskQueue getInstance() {
        return instance;
    }

    /**
     * The task is enqueued before the lock is taken; only the reordering and the service start run
     * under this queue's monitor. Example: with [L1, H1] queued, adding normal N1 gives [L1, H1,
     * N1], then [H1, N1, L1]; adding a low or high task keeps insertion order.
     */
    @Override
    public void add(BLETask task) {
        super.add(task);
        if (enableLog) Logger.i("Added to queue entry= " + task.toString());
        synchronized (this) {
            if (task != null) {
                if (task.mTag == BLETask.TAG_NORMAL_PRIORITY) {
                    rearrangeTaskList();
                }
                startService();
            }
        }
    }


    /**
     * The size check and the catch both log instead of throwing, so removing from an empty queue
     * is a no-op.
     */
    @Override
    public void remove() {
        try {
            if (super.size() > 0) {
                super.remove();
            } else {
                Logger.i("Queue is empty. Nothing to remove from Queue...");
            }
        } catch (Exception e) {
            Logger.i("Queue is empty. Nothing to remove from Queue...");
        }
    }

    /**
     * Reads the size once and removes that many head entries.
     */
    public void removeAll() {
        try {
            int size = super.size();
            for (int i = 0; i < size; i++) {
                remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below MAX_LIMIT this is a stable sort: high, then normal, then low, each group keeping its
     * relative order.
     */
    public void rearrangeTaskList() {
        try {
            int size = super.size();
            if (size >= MAX_LIMIT) {
                //Once the queue reaches MAX_LIMIT, low priority tasks are dropped...
                List<BLETask> highPriorityArray = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // peek() returns the current head, and remove() follows each peek, so the loop
                    // visits every entry once.
                    BLETask task = peek();
                    if (task.mTag != BLETask.TAG_LOW_PRIORITY) {
                        //DOnt add low priority items
                        highPriorityArray.add(task);
                    }
                    //There is no way to re-arrange the items in the queue...
                    //Only way is to remove the item and re-add...
                    remove();
                }
                for(int i = 0; i < highPriorityArray.size(); i++) {
                    // super.add avoids re-entering add(), which would reorder again and restart
                    // the service.
                    super.add(highPriorityArray.get(i));
                }
            } else {
                List<BLETask> highPriorityArray = new ArrayList<>();
                List<BLETask> normalPriorityArray = new ArrayList<>();
                List<BLETask> lowPriorityArray = new ArrayList<>();

                // A task whose tag matches none of the three constants is removed here and never
                // re-added.
                for (int i = 0; i < size; i++) {
                    BLETask task = peek();
                    if (task != null) {
                        if (task.mTag == BLETask.TAG_HIGH_PRIORITY) {
                            highPriorityArray.add(task);
                        } else if (task.mTag == BLETask.TAG_NORMAL_PRIORITY) {
                            normalPriorityArray.add(task);
                        } else if (task.mTag == BLETask.TAG_LOW_PRIORITY) {
                            lowPriorityArray.add(task);
                        }
                    }
                    //There is no way to re-arrange the items in the queue...
                    //Only way is to remove the item and re-add...
                    remove();
                }
                // The re-add order sets the priority. Example: [N1, L1, H1, N2] becomes [H1, N1,
                // N2, L1].
                for(int i = 0; i < highPriorityArray.size(); i++) {
                    super.add(highPriorityArray.get(i));
                }
                for(int i = 0; i < normalPriorityArray.size(); i++) {
                    super.add(normalPriorityArray.get(i));
                }
                for(int i = 0; i < lowPriorityArray.size(); i++) {
                    super.add(lowPriorityArray.get(i));
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
}

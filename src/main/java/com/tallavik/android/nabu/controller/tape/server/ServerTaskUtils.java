/*
 * Builds ServerTask jobs and appends them to the shared ServerTaskQueue, from whose head
 * ServerTaskService runs them one at a time. Each method fixes a request type, which picks the
 * response callback in executeNext, and a tag, which picks post-processing such as verification or
 * wiping old history. Millisecond bounds become seconds by integer division, so 5,999 ms becomes
 * 5.
 */
package com.tallavik.android.nabu.controller.tape.server;

import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_ALL_FITNESS_HISTORY;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_FITNESS_DETAILS;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_FITNESS_HISTORY;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_SLEEP_DETAILS;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_SLEEP_HISTORY;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_VERIFY_FITNESS_DATA;
import static com.tallavik.android.nabu.controller.tape.server.ServerTaskService.JOB_TYPE_VERIFY_SLEEP_DATA;

import android.content.Context;

public class ServerTaskUtils {

    private ServerTaskUtils() {

    }

    ServerTaskQueue mQueue = ServerTaskQueue.getInstance();
    private static volatile ServerTaskUtils instance;

    /**
     * The instance is created under the class lock only when the unlocked check sees null.
     * volatile makes the other threads see the fully built object.
     */
    public static ServerTaskUtils getInstance() {
        if (instance == null) {
            synchronized (ServerTaskUtils.class) {
                if (instance == null) {
                    instance = new ServerTaskUtils();
                }
            }
        }
        return instance;
    }

    public void downloadFitnessData(Context mContext, long startDate, long endDate) {
        mQueue.add(new ServerTask(mContext, JOB_TYPE_FITNESS_DETAILS, startDate / 1000, endDate / 1000, JOB_TYPE_FITNESS_DETAILS));
    }

    public void verifyFitnessData(Context mContext, long startDate, long endDate, boolean consecutive) {
        mQueue.add(new ServerTask(mContext, JOB_TYPE_FITNESS_HISTORY, startDate / 1000, endDate / 1000, consecutive, JOB_TYPE_VERIFY_FITNESS_DATA));
    }

    public void downloadFitnessHistoryData(Context mContext, long startDate, long endDate, boolean consecutive) {
        mQueue.add(new ServerTask(mContext, JOB_TYPE_FITNESS_HISTORY, startDate / 1000, endDate / 1000, consecutive, JOB_TYPE_FITNESS_HISTORY));
    }

    public void downloadFitnessHistoryData(Context mContext, int pages, boolean consecutive) {
        // pages is passed unconverted. The ALL_FITNESS_HISTORY tag makes the history callback
        // delete all stored history before inserting.
        mQueue.add(new ServerTask(mContext, JOB_TYPE_FITNESS_HISTORY, pages, consecutive, JOB_TYPE_ALL_FITNESS_HISTORY));
    }

    public void verifySleepData(Context mContext, long startDate, long endDate, boolean consecutive) {
        // Type JOB_TYPE_SLEEP_DETAILS (4) routes to the sleep-history callback in executeNext, and
        // the VERIFY_SLEEP_DATA tag starts the recount.
        mQueue.add(new ServerTask(mContext, JOB_TYPE_SLEEP_DETAILS, startDate / 1000, endDate / 1000, consecutive, JOB_TYPE_VERIFY_SLEEP_DATA));
    }

    public void downloadSleepData(Context mContext, long startDate, long endDate) {
        // Type 3 routes to the sleep-details callback. The tag JOB_TYPE_SLEEP_DETAILS is not
        // checked by that callback.
        mQueue.add(new ServerTask(mContext, 3, startDate / 1000, endDate / 1000, JOB_TYPE_SLEEP_DETAILS));
    }

    public void downloadSleepHistoryData(Context mContext, long startDate, long endDate, boolean consecutive) {
        mQueue.add(new ServerTask(mContext, JOB_TYPE_SLEEP_DETAILS, startDate / 1000, endDate / 1000, consecutive, JOB_TYPE_SLEEP_HISTORY));
    }

}

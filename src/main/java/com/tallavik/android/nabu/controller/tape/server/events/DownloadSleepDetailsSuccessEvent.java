package com.tallavik.android.nabu.controller.tape.server.events;

import com.tallavik.android.nabu.controller.tape.server.ServerTask;

/**
 * Carries the ServerTask of the download.
 */
public class DownloadSleepDetailsSuccessEvent {
    ServerTask task;

    public DownloadSleepDetailsSuccessEvent(ServerTask task) {
        this.task = task;
    }

    /**
     * Start of the requested range, in seconds (the task's mStartTime).
     */
    public long getStartTime() {
        return task.mStartTime;
    }
}

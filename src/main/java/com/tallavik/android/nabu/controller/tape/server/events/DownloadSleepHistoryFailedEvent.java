/*
 * Event for a failed sleep-history download; the task field is package-private and has no getter.
 */
package com.tallavik.android.nabu.controller.tape.server.events;

import com.tallavik.android.nabu.controller.tape.server.ServerTask;

/**
 * Carries the ServerTask of the download.
 */
public class DownloadSleepHistoryFailedEvent {
    ServerTask task;

    public DownloadSleepHistoryFailedEvent(ServerTask task) {
        this.task = task;
    }
}

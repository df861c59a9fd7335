package com.tallavik.android.nabu.controller.tape.server.events;

import com.tallavik.android.nabu.controller.tape.server.ServerTask;

/**
 * Carries the ServerTask of the download, or null when no single task is behind it.
 */
public class DownloadFitnessHistorySuccessEvent {
    ServerTask task;

    public DownloadFitnessHistorySuccessEvent(ServerTask task) {
        this.task = task;
    }
}

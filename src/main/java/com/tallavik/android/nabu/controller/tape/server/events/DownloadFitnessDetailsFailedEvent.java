/*
 * Event for a failed fitness-details download; the task field is package-private and has no
 * getter.
 */
package com.tallavik.android.nabu.controller.tape.server.events;

import com.tallavik.android.nabu.controller.tape.server.ServerTask;

/**
 * Carries the ServerTask of the download.
 */
public class DownloadFitnessDetailsFailedEvent {
    ServerTask task;

    public DownloadFitnessDetailsFailedEvent(ServerTask task) {
        this.task = task;
    }
}

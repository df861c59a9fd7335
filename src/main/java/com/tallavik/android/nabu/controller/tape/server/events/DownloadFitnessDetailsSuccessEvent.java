/*
 * Event for a finished fitness-details download; the task field is package-private and has no
 * getter.
 */
package com.tallavik.android.nabu.controller.tape.server.events;

import com.tallavik.android.nabu.controller.tape.server.ServerTask;

/**
 * Carries the ServerTask of the download.
 */
public class DownloadFitnessDetailsSuccessEvent {
    ServerTask task;

    public DownloadFitnessDetailsSuccessEvent(ServerTask task) {
        this.task = task;
    }
}

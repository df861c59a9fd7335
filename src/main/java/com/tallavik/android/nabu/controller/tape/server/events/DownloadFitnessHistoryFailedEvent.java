/*
 * Marker event with no fields; only its type tells of the failed download.
 */
package com.tallavik.android.nabu.controller.tape.server.events;

public class DownloadFitnessHistoryFailedEvent {
}

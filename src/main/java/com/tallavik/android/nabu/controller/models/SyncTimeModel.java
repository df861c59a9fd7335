/*
 * Tracks for each band whether a sync has been processed and when the band was last reset.
 * Equality and hashing use bandId alone, so a set holds one entry per band.
 */
package com.tallavik.android.nabu.controller.models;

public class SyncTimeModel {
	
	public String bandId = "";
	public boolean isProcessed = false;
	public long lastResetTime = 0;
	
	public SyncTimeModel(String bandId, boolean isProcessed) {
		this.bandId = bandId;
		this.isProcessed = isProcessed;
	}
	
	public SyncTimeModel() {
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SyncTimeModel) && (((SyncTimeModel) o).bandId.equals(this.bandId));
	}

	@Override
	public int hashCode() {
		return bandId != null ? bandId.hashCode() : 0;
	}
}

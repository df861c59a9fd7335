package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * bandStatus stays 0 when band_status is absent. The message is kept as sent.
 */
public class BandAssociateStatus {
    @JsonProperty("band_status")
    public int bandStatus;

    @JsonProperty("message")
    public String message;
}

/*
 * JSON model of a handshake reply; both fields start at -1, so a key missing from the JSON leaves
 * -1 in place.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HandshakeResponse {
    @JsonProperty("handshake_id")
    public int handShakeId = -1;

    @JsonProperty("status")
    public int status = -1;
}

/*
 * JSON model of a single integer status that stays -1 when the key is missing.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuStatus {
    @JsonProperty("status")
    public int status = -1;
}

/*
 * JSON model of a migration result; the message key lands in the field named status.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MigrateStatus {

    @JsonProperty("code")
    public int code;

    @JsonProperty("message")
    public String status = "";

}

/*
 * JSON model of one app's permission as an app id plus an integer status.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AppPermission {
    @JsonProperty("app_id")
    public String appId;

    @JsonProperty("status")
    public int status;
}

/*
 * JSON model pairing an app id with its per-data-type permissions; the list field maps to the
 * permissions key.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AppDataPermission {

    @JsonProperty("app_id")
    public String appId;

    @JsonProperty("permissions")
    public List<DataPermission> list;
}

package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One data type and its int status, an element of AppDataPermission.list.
 */
public class DataPermission {
    @JsonProperty("data_type")
    public String dataType;

    @JsonProperty("status")
    public int status;
}

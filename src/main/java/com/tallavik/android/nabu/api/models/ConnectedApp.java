package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON client_id and client_name map to id and name.
 */
public class ConnectedApp {
    @JsonProperty("client_id")
    public String id;

    @JsonProperty("client_name")
    public String name;
}

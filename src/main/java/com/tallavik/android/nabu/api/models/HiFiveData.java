/*
 * JSON model pairing a time value with a single open id string.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HiFiveData {

    @JsonProperty("time")
    public long timeStamp;

    @JsonProperty("openid")
    public String userID;

}

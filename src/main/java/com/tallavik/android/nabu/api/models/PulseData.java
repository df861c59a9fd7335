/*
 * JSON model pairing a time value with an array of open ids, where HiFiveData holds a single id
 * under the same key.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PulseData {

    @JsonProperty("time")
    public long timeStamp;

    @JsonProperty("openid")
    public String[] userIDs;

}

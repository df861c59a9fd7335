/*
 * Jackson-mapped entry describing a firmware file: the model and version it targets, its type, and
 * its file name and extension.
 */
package com.tallavik.android.nabu.controller.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FW_Manifest_Object {

    @JsonProperty("model")
    public String model;

    @JsonProperty("version")
    public String version;

    @JsonProperty("type")
    public String type;

    @JsonProperty("file_name")
    public String file_name;

    @JsonProperty("file_extension")
    public String file_extension;

}

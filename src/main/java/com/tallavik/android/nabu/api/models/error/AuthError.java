/*
 * Receives an error body with the keys error, error_description and error_uri; with NON_NULL, any
 * field left null is omitted when serialized.
 */
package com.tallavik.android.nabu.api.models.error;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthError {
	@JsonProperty("error")
	public String errorCode;
	@JsonProperty("error_description")
	public String errorDesc;
	@JsonProperty("error_uri")
	public String errorUri;
}

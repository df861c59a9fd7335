/*
 * Carries an error code and message read by Jackson from code and message, each defaulting to an
 * empty string.
 */
package com.tallavik.android.nabu.api.models.error;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Error {
	@JsonProperty("code")
	public String errorCode = "";
	@JsonProperty("message")
	public String errorMessage = "";
	
	@Override
	public String toString() {
		// Joins code and message with a colon, e.g. "42:Bad" for code "42" and message "Bad".
		return errorCode + ":" + errorMessage;
	}
}

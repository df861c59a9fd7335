/*
 * Holds a token response bound by Jackson to snake_case keys; except accessToken and expiry, each
 * field starts as an empty string, so absent keys keep that default.
 */
package com.tallavik.android.nabu.api.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Token {
	@JsonProperty("access_token")
	public String accessToken;
	@JsonProperty("refresh_token")
	public String refreshToken = "";
	/**
	 * Stores the expires_in number as sent; nothing here turns it into a point in time.
	 */
	@JsonProperty("expires_in")
	public long expiry;
	@JsonProperty("scope")
	public String scope = "";
	@JsonProperty("token_type")
	public String tokenType = "";

	@Override
	public String toString() {
		return "Token [accessToken=" + accessToken + ", refreshToken="
				+ refreshToken + ", expiry=" + expiry + ", scope=" + scope
				+ ", tokenType=" + tokenType + "]";
	}
}

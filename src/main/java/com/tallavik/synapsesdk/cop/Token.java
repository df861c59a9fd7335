/*
 * Holds the fields of an OAuth token and converts them to and from JSON with the same five keys,
 * so a string from getJsonString can be read back by the string constructor.
 */
package com.tallavik.synapsesdk.cop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class encapsulates OAuth token.
 */
public class Token {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String SCOPE = "scope";
    private static final String EXPIRES_IN = "expires_in";

    public Token(){
    }

    public Token(String tokenJsonString) throws JSONException{
        JSONObject tokenJson = new JSONObject(tokenJsonString);

        // Absent keys do not fail: optString yields an empty string and optLong yields 0. A JSON
        // object with none of the keys therefore gives the same values as the no-arg constructor,
        // and only text that is not a JSON object throws.
        refreshToken = tokenJson.optString(REFRESH_TOKEN);
        accessToken = tokenJson.optString(ACCESS_TOKEN);
        tokenType= tokenJson.optString(TOKEN_TYPE);
        scope= tokenJson.optString(SCOPE);
        expiry= tokenJson.optLong(EXPIRES_IN);
    }
    //region Properties

    public String accessToken = "";
    public String refreshToken = "";
    public long expiry = 0;
    public String scope = "";
    public String tokenType = "";

    //endregion

    public String getJsonString(){

        JSONObject tokenJson = new JSONObject();

        try {
            tokenJson.put(REFRESH_TOKEN,refreshToken);
            tokenJson.put(ACCESS_TOKEN,accessToken);
            tokenJson.put(TOKEN_TYPE,tokenType);
            tokenJson.put(SCOPE,scope);
            tokenJson.put(EXPIRES_IN,expiry);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return tokenJson.toString();
    }

}

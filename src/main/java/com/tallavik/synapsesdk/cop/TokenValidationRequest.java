package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;

import okhttp3.Headers;
import okhttp3.Request;

/**
 *  This class provides validation of token.
 */

public class TokenValidationRequest extends OAuthRequest {

    private static final String TAG = TokenValidationRequest.class.getSimpleName();

    Request request = null;
    TokenResponse m_response = new TokenResponse();


    //region Constructor

    /**
     * Instantiates a new instance of TokenValidationRequest.
     * @param accessToken the access token to validate.
     * @param headers headers to be sent to the server.
     */
    public TokenValidationRequest(String accessToken, Headers headers){

        // No body is given, so OkHttp sends a GET; the access token goes into the query string as
        // passed.
        request = new Request.Builder()
                .url(URL
                        .concat("/tokeninfo")
                        .concat("?access_token=")
                        .concat(accessToken))
                .headers(headers)
                .build();

    }

    //endregion


    /**
     * Execute the token validation request.
     * @return true if request is successful.
     */
    public boolean Execute() {

        // Every exception is logged and the method then reports the response's success flag, which
        // stays false for a new instance.
        try{
            String response = HttpUtility.getInstance().getStringResponse(request);

            // The tokeninfo body is read with the same keys as a token, so keys absent from it
            // come back as "" or 0.
            m_response.Parse(response);

            if(!m_response.IsSuccess())
                m_response.SetError(response);
        }
        catch (Exception e){
            Logger.e(TAG, "Execute failed", e);
        }

        return m_response.IsSuccess();
    }

    /**
     * Returns the tokeninfo response.
     * @return TokenInfo response.
     */
    public TokenResponse GetResponse() {
        return m_response;
    }
}

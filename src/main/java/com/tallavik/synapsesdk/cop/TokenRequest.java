/*
 * Requests a new OAuth token with the password grant, sending a uuid and token pair plus the SDK's
 * client ID and scope as a form POST to the inherited URL plus /token. Execute fills the held
 * TokenResponse and reports success as a boolean instead of throwing.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONException;

public class TokenRequest extends OAuthRequest{

    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";
    private static final String GRANT_TYPE = "grant_type";
    private static final String TAG = TokenRequest.class.getSimpleName();

    Request request = null;
    TokenResponse m_response = new TokenResponse();

    public TokenRequest(String uuid, String token, Headers headers){
        FormBody requestBody = new FormBody.Builder()
                .add(GRANT_TYPE, "password")
                .add(REFRESH_TOKEN, "1")
                .add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId())
                .add("uuid", uuid)
                .add("token", token)
                .add("scope", SynapseSDK.GetInstance().GetScope())
                .build();

        request = new Request.Builder()
                .url(URL.concat("/token"))
                .post(requestBody)
                .headers(headers)
                .build();
    }

    /**
     * Execute the token request.
     * @return true if request is successful.
     */
    public boolean Execute(){
        try {
            String response = HttpUtility.getInstance().getStringResponse(request);
            try {
                m_response.Parse(response);
            } catch (JSONException e) {
                // The outer catch takes this exception, so a malformed body, like a network
                // failure, is only logged. The token and error stay unset, and Execute returns
                // false on a fresh request.
                throw new InvalidRefreshTokenException();
            }
            // Reached only when parsing did not throw; an empty body is logged by Parse, and its
            // raw text becomes the error.
            if(!m_response.IsSuccess())
                m_response.SetError(response);
        } catch (Exception e) {
            Logger.e(TAG, "Execute failed", e);
        }

        return m_response.IsSuccess();
    }

    /**
     * Returns the response of TokenRequest.
     * @return TokenRequest response.
     */
    public TokenResponse GetResponse() {
        return m_response;
    }
}

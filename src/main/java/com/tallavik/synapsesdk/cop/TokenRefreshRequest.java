/*
 * Builds a form-encoded POST that trades a refresh token for a new token at the inherited URL plus
 * /token, then sends it and parses the body into a TokenResponse. The constructor fixes the
 * request so Execute can be called afterwards, and GetResponse returns the same TokenResponse that
 * Execute fills.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.synapsesdk.SynapseSDK;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONException;

/**
 *  This class process a token refresh request.
 */
public class TokenRefreshRequest extends OAuthRequest {

    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";
    private static final String GRANT_TYPE = "grant_type";
    private static final String SCOPE = "scope";

    private static final String TAG = "TokenRefreshRequest";

    Request request = null;
    TokenResponse m_response = new TokenResponse();


    //region Constructor

    /**
     * Instantiates a new instance of TokenRefreshRequest.
     */
    public TokenRefreshRequest(String refreshToken, Headers headers){
        FormBody requestBody = new FormBody.Builder()
                .add(GRANT_TYPE, "refresh_token")
                .add(REFRESH_TOKEN, refreshToken)
                .add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId())
                .add(SCOPE, SynapseSDK.GetInstance().GetScope())
                .build();

        request = new Request.Builder()
                .url(URL.concat("/token"))
                .post(requestBody)
                .headers(headers)
                .build();
    }

    //endregion


    /**
     * Execute the TokenRefresh request.
     * @return true if request is successful.
     * @throws InvalidRefreshTokenException
     * @throws IOException
     */
    public boolean Execute() throws InvalidRefreshTokenException, IOException {
        String response = HttpUtility.getInstance().getStringResponse(request);

        try {
            // Malformed JSON is reported as InvalidRefreshTokenException, while an IOException
            // from the HTTP call passes straight through. An empty body does not throw but leaves
            // the response unsuccessful, and the raw body is then kept as the error text.
            m_response.Parse(response);
        } catch (JSONException e) {
            throw new InvalidRefreshTokenException();
        }

        if(!m_response.IsSuccess())
            m_response.SetError(response);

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

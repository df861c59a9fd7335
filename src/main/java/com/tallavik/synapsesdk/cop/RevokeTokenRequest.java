/*
 * Revokes an OAuth refresh token with a GET to the revoke endpoint, passing the token as a query
 * parameter. The OkHttp request is built once in the constructor, and Execute sends it and feeds
 * the body to RevokeTokenResponse.
 */
package com.tallavik.synapsesdk.cop;

import android.net.Uri;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;

import okhttp3.Request;

public class RevokeTokenRequest extends OAuthRequest {
    private static final String TAG = "RevokeTokenRequest";
    Request request = null;
    RevokeTokenResponse m_response = null;

    private static final String REFRESH_TOKEN = "refresh_token";

    public RevokeTokenRequest(Token token) {
        m_response = new RevokeTokenResponse();
        // The Uri builder percent-encodes the token value.
        String url = Uri.parse(URL.concat("/revoke")).buildUpon()
                .appendQueryParameter(REFRESH_TOKEN, token.refreshToken)
                .build().toString();
        request = new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    public boolean Execute() {
        try {
            String response = HttpUtility.getInstance().getStringResponse(request);
            m_response.Parse(response);
            // On failure the raw body is kept as the error text for callers to read. An exception
            // skips this step and leaves the response unsuccessful.
            if (!m_response.IsSuccess()) {
                m_response.SetError(response);
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Execute failed", ex);
        }

        return m_response.IsSuccess();
    }

    public RevokeTokenResponse GetResponse() {
        return m_response;
    }
}

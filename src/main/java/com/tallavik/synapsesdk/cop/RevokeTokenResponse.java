/*
 * Holds the outcome of a token revocation: success is set only when the body is empty, and any
 * other body leaves the flag false on a fresh object.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import org.json.JSONException;

public class RevokeTokenResponse {
    private static final String TAG = "RevokeTokenResponse";
    /**
     * Filled by RevokeTokenRequest with the raw body when revocation fails.
     */
    private String m_Error;

    public String GetError()
    {
        return m_Error;
    }

    public void SetError(String error)
    {
        m_Error = error;
    }


    private boolean isSuccess;

    // An empty body means the token was revoked
    protected void Parse(String response) throws JSONException {
        if (TextUtils.isEmpty(response)) {
            isSuccess = true;
            return;
        }
    }

    public boolean IsSuccess() {
        return isSuccess;
    }
}

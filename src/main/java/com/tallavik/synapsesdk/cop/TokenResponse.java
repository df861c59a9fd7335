package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.Logger;

import org.json.JSONException;

/**
 * Shared result of the token, refresh and validation requests.
 */
public class TokenResponse {

    private static final String TAG = TokenResponse.class.getSimpleName();

    private Token m_token;

    //region Properties

    private boolean isSuccess;
    /**
     * Holds the raw response body set by a request on failure; null until then.
     */
    private String m_Error;

    //endregion

    //region Getters

    /**
     * Returns the token.
     * @return token
     */
    public Token GetToken(){
        return m_token;
    }

    /**
     * Returns response error.
     * @return response error.
     */
    public String GetError(){
        return m_Error;
    }

    /**
     * Sets the error.
     * @param error error in response
     */
    public void SetError(String error){
        m_Error = error;
    }

    /**
     * isSuccess is only ever set to true, so a reused instance keeps an earlier success.
     */
    protected void Parse(String response) throws JSONException {
        if (!TextUtils.isEmpty(response)) {
            // If Token throws, the flag below is not set.
            m_token = new Token(response);
            isSuccess = true;
        } else {
            Logger.e(TAG, "Token is null or empty");
        }
    }

    /**
     * Returns boolean flag of success or failure of Response.
     * @return true if response is successful.
     */
    public boolean IsSuccess() {
        return isSuccess;
    }

    //endregion

}

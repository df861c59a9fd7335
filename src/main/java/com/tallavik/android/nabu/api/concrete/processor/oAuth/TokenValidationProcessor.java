/*
 * Checks an access token with a GET to the OAuth tokeninfo endpoint, with the token in the query,
 * and reports true when the response body maps to a Token. request uses form headers and queues
 * the request built by getRequest. A body that cannot be mapped is reported as a failure, the same
 * way as a network or HTTP error.
 */
package com.tallavik.android.nabu.api.concrete.processor.oAuth;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.URLConfig;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class TokenValidationProcessor extends Processor {

    /**
     * The token is appended directly after "access_token=", so the URL ends with it.
     */
    protected static final String URL = URLConfig.OAUTH_ENDPOINT.concat("/tokeninfo?access_token=");

    public void request(Context context, String token, final RequestCallback<Boolean> callback) {
        Map headers = APIUtils.getFormHeaders(context);
        Request request = getRequest(token, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String token, Map headers,
                               final RequestCallback<Boolean> callback) {
        final String urlString = URL.concat(token);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Starting from null lets a parse failure fall through to the failure branch
                // below.
                Token tk = null;
                try {
                    tk = mapper.readValue(response, Token.class);
                } catch (Exception e) {
                    // The exception is only printed; the caller gets whatever getErrorMessage
                    // returns for null, not the exception's message.
                    e.printStackTrace();
                }
                // onRequestSuccess is called only for a non-null Token; a null result or a parse
                // exception is reported as a failed request.
                if (tk != null)
                    callback.onRequestSuccess(true);
                else
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(null));
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes network failures and non-2xx statuses here, separate from the
                // parse check above.
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        };

        return new CustomStringRequest(Request.Method.GET, urlString, headers, responseListener, errorListener);
    }
}

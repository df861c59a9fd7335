/*
 * Revokes one refresh token with a GET to the OAuth revoke endpoint, carrying the token in the
 * query string, and reports true or an error message. request supplies empty headers and queues
 * the request from getRequest. Unlike the revoke-all form post, no device or client id is sent,
 * and the callback must not be null.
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
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class RevokeTokenProcessor extends Processor {


    private static final String URL = URLConfig.OAUTH_ENDPOINT.concat("/revoke");

    public void request(Context context, String token, final RequestCallback<Boolean> callback) {
        Map headers = APIUtils.getEmptyHeaders(context);
        Request request = getRequest(token, headers, callback);
        queue.add(request);
    }

    private Request getRequest(final String token, Map headers,
                               final RequestCallback<Boolean> callback) {
        // The token is concatenated as given, so "abc" yields the revoke URL followed by
        // "?refresh_token=abc".
        final String urlString = URL.concat("?refresh_token=").concat(token);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is ignored; the catch only turns an exception thrown by the success
                // callback itself into a failure call.
                try {
                    callback.onRequestSuccess(true);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and non-2xx statuses are reported through the shared error
                // handler.
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        };

        return new CustomStringRequest(Request.Method.GET, urlString, headers,
                responseListener, errorListener);
    }
}

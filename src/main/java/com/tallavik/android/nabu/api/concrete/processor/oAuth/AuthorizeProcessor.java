/*
 * Exchanges a refresh token for a Token at the OAuth endpoint's "/misoauth" path. request fills a
 * form with the fixed grant type "miso_utility" plus the caller's refresh token, client id and
 * scope. It then queues a POST with form headers. The listener maps the reply onto Token and hands
 * it to the callback, while mapping and network errors go to onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.oAuth;

import android.content.Context;

import com.android.volley.AuthFailureError;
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

import java.util.HashMap;
import java.util.Map;

public class AuthorizeProcessor extends Processor {
    /**
     * The URL is built once at class load from URLConfig.OAUTH_ENDPOINT. The concatenated string
     * keeps the value seen at that moment.
     */
    protected static final String URL = URLConfig.OAUTH_ENDPOINT
            .concat("/misoauth");

    public void request(Context context, String refreshToken, String clientId, String scope, RequestCallback<Token> callback) {
        Map<String, String> auth = APIUtils.getFormHeaders(context);

        // HashMap accepts null values, so nothing here rejects a missing refresh token, client id
        // or scope before the request is queued.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "miso_utility");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        params.put("scope", scope);

        Request request = getRequest(params, auth, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> params, Map<String, String> auth,
                               final RequestCallback<Token> callback) {

        CustomStringRequest request = new CustomStringRequest(Request.Method.POST, URL, auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Token result;
                try {
                    // The whole reply body must map onto Token; any mismatch lands in the catch
                    // and becomes a failure message.
                    result = mapper.readValue(response, Token.class);
                    callback.onRequestSuccess(result);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's default body encoding reads this map and sends the four fields as the
                // POST form body, matching the form headers built in request.
                return params;
            }
        };

        return request;
    }
}

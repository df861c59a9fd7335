/*
 * Exchanges the stored refresh token for a new Token with a form-encoded POST to the OAuth token
 * endpoint, using grant_type refresh_token and the given client id. request reads the refresh
 * token, builds form headers and fields, and queues the request; getParams supplies the fields as
 * the body. The response is mapped to Token with the inherited mapper. Parse failures and HTTP
 * errors both go through getAuthErrorMessage rather than the general message. The fitness
 * processors run it when their stored access token fails the validity check and then save the
 * result themselves.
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

public class TokenRefreshProcessor extends Processor {

    private static final String URL = URLConfig.OAUTH_ENDPOINT.concat("/token");

    public void request(final Context context, String clientId, final RequestCallback<Token> callback) {
        // The refresh token comes from the service at call time, not from the caller.
        String refreshToken = service.getRefreshToken(context);
        Map headers = APIUtils.getFormHeaders(context);
        Map params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);
        Request request = getRequest(params, headers, callback);
        queue.add(request);
    }


    private Request getRequest(final Map loginParams, final Map headers,
                               final RequestCallback<Token> callback) {

        return new CustomStringRequest(Request.Method.POST, URL, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any exception from mapping, such as a body that does not fit Token,
                            // is caught and reported as a failure.
                            Token token = mapper.readValue(response, Token.class);
                            callback.onRequestSuccess(token);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getAuthErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Auth errors get their own message mapping, which the fitness processors
                        // pass straight to their callers.
                        callback.onRequestFailed(APIErrorHandler.getAuthErrorMessage(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return loginParams;
            }
        };
    }
}

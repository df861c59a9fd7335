/*
 * Revokes the stored refresh token with a form-encoded POST to the OAuth revoke endpoint, sending
 * a device identifier and the app's client id with it. request reads the refresh token from the
 * service, assembles headers and form fields, and queues the request. getRequest overrides
 * getParams so Volley writes those fields as the POST body. The callback may be null, and then
 * both outcomes are dropped.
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
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.HashMap;
import java.util.Map;

public class RevokeAllTokenProcessor extends Processor {

    protected static final String URL = URLConfig.OAUTH_ENDPOINT.concat("/revoke");


    public void request(final Context context, String deviceId, String deviceName, final RequestCallback<Boolean> callback) {
        Map headers = APIUtils.getFormHeaders(context);
        Map params = new HashMap<>();
        // The refresh token is read at call time, so the one sent is whatever the service holds
        // when request runs.
        String refreshToken = service.getRefreshToken(context);
        params.put("refresh_token", refreshToken);
        // Id and name are joined with a comma, so "abc" and "Phone" become "abc,Phone".
        params.put("device_id", deviceId + "," + deviceName);
        params.put("client_id", URLConfig.OAUTH_APP_ID);
        // The revoke request is queued; the outcome is reported once the server responds.
        Request request = getRequest(params, headers, callback);
        queue.add(request);
    }


    private Request getRequest(final Map loginParams, final Map headers,
                               final RequestCallback<Boolean> callback) {
        return new CustomStringRequest(Request.Method.POST, URL, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not read; any successful response counts as true.
                        if (callback != null)
                            callback.onRequestSuccess(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The null check matches the success path, so a caller can fire the revoke
                        // without listening.
                        if (callback != null)
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                }) {
            // Volley calls getParams to build the POST body, and returning the map captured in
            // request is how the form fields reach the server.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return loginParams;
            }
        };
    }
}

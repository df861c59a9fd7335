/*
 * Sends the user's goals to the per-user goal URL with a Volley PUT and reports whether the
 * server's NabuStatus reply has status 1. request serializes Goals to JSON before anything is
 * queued. If that fails, the callback gets a failure and no request is sent. getRequest overrides
 * getBody so that the serialized JSON becomes the PUT body.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class GoalUpdateProcessor extends Processor {
    /**
     * This is the same base path that GoalProcessor reads from.
     */
    private static String URL = "https://api.example".concat("/api/goal/");

    public void request(Context context, Goals goals, final RequestCallback<Boolean> callback) {

        String url = URL.concat(service.getId(context)).concat(".json");
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");

        String data;
        try {
            // Serialization runs first, so a Goals object that cannot be written never produces a
            // network call.
            data = mapper.writeValueAsString(goals);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
            return;
        }

        Request request = getRequest(url, data, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String url, String body, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {

        return new CustomStringRequest(Request.Method.PUT, url, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            NabuStatus status = mapper.readValue(response, NabuStatus.class);
                            // A status other than 1 arrives through onRequestSuccess as false.
                            // Only mapping errors and network errors reach onRequestFailed.
                            callback.onRequestSuccess(status.status == 1);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }

                }){
        // getBytes without arguments uses the platform default charset, which is UTF-8 on Android.
        // A null body sends the PUT without a body.
        @Override    public byte[] getBody() throws AuthFailureError {
                    return body == null ? null : body.getBytes();
                }
        };
    }
}

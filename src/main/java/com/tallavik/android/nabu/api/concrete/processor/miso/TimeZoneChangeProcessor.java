/*
 * Sends a time zone identifier to the server. request builds authenticated headers and a single
 * "tz" form parameter, then queues a POST. The listener maps the reply onto NabuStatus and reports
 * true only for status 1. Unlike the other handlers here, the error listener catches any exception
 * thrown while building or delivering the failure message and only prints its stack trace.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.HashMap;
import java.util.Map;

public class TimeZoneChangeProcessor extends Processor {
    private static final String URL = "https://api.sync.example" + "/api/timezone.json";

    public void request(Context context, String timeZone, RequestCallback<Boolean> callback) {
        Map<String, String> auth = APIUtils.getEmilyRequestHeaders(context, service, 1010, "v5");

        Map<String, String> params = new HashMap<>();
        // The zone string is sent exactly as given, so whatever identifier the caller passes
        // reaches the server unchecked.
        params.put("tz", timeZone);

        Request request = getRequest(params, auth, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> params, Map<String, String> auth,
                               final RequestCallback<Boolean> callback) {
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST, URL, auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    NabuStatus result = mapper.readValue(response, NabuStatus.class);
                    // A reply with a status other than 1 still counts as a delivered answer and
                    // produces success with false.
                    callback.onRequestSuccess(result.status == 1);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If getErrorMessage or the callback itself throws, the exception is printed and
                // stops here instead of propagating out of the listener, so the caller gets no
                // failure call for that case.
                try {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                } catch(NullPointerException e) {
                    e.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's default body encoding reads this map, which is how the tz value reaches
                // the POST body.
                return params;
            }
        };

        return request;
    }
}

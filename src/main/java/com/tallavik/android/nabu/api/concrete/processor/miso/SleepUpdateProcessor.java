/*
 * Moves a previously recorded sleep period to new start and end times on the server. request
 * converts the four millisecond timestamps to whole seconds and builds a per-id JSON path. It then
 * queues a PUT that carries those values as form parameters. The response listener maps the reply
 * onto NabuStatus and reports true only when status equals 1. Network errors and replies that
 * cannot be mapped both reach onRequestFailed.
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

public class SleepUpdateProcessor extends Processor {
    private static final String URL = "https://api.sync.example" + "/api/sleep/";

    public void request(Context context,
                        long oldSleepStart, long oldSleepEnd,
                        long newSleepStart, long newSleepEnd,
                        RequestCallback<Boolean> callback) {

        Map<String, String> params = new HashMap<>();
        // Timestamps arrive in milliseconds and the server receives seconds. Integer division
        // drops the remainder, so 1500000000999 becomes "1500000000".
        params.put("start_time", Long.toString(oldSleepStart / 1000));
        params.put("end_time", Long.toString(oldSleepEnd / 1000));
        params.put("new_start_time", Long.toString(newSleepStart / 1000));
        params.put("new_end_time", Long.toString(newSleepEnd / 1000));

        // The path is the base URL, then the id returned by service.getId, then ".json", so the id
        // decides which record set the PUT targets.
        String url = URL.concat(service.getId(context)).concat(".json");
        Request request = getRequest(url, params, APIUtils.getEmilyRequestHeaders(context, service, 1010, "v5"), callback);
        queue.add(request);
    }

    private Request getRequest(String url, final Map<String, String> params, Map<String, String> auth,
                               final RequestCallback<Boolean> callback) {
        CustomStringRequest request = new CustomStringRequest(Request.Method.PUT, url, auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    NabuStatus result = mapper.readValue(response, NabuStatus.class);
                    // Any reply that maps counts as a completed request. A status other than 1 is
                    // reported as success with false, not as a failure.
                    callback.onRequestSuccess(result.status == 1);
                } catch (Exception e) {
                    // A body that cannot be mapped to NabuStatus is turned into a failure message
                    // instead of escaping the listener.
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
                // Volley's default body encoding reads getParams, so returning the captured map
                // here is how the four second values reach the PUT body.
                return params;
            }
        };

        return request;
    }
}

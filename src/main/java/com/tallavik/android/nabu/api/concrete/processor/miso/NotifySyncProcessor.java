/*
 * Tells the server that a band finished a sync by POSTing its band id, sync time and last record
 * time as form parameters, then reports whether the server returned status 1. request() builds the
 * headers and the parameter map. getRequest() wraps them in a CustomStringRequest that exposes the
 * map through getParams. The request then goes onto the inherited Volley queue.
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

public class NotifySyncProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/upload/notify_sync.json");

    public void request(Context context, String uploaderBandId, long syncTime, String lastRecordTime,
                        RequestCallback<Boolean> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1010, "v5");
        final Map<String, String> params = new HashMap<>();
        params.put("band_id", uploaderBandId);
        // syncTime is sent unchanged as the decimal text of the long, for example 12345 becomes
        // "12345"; no unit conversion happens here.
        params.put("sync_time", String.valueOf(syncTime));
        // String.valueOf returns a String argument unchanged, except that a null lastRecordTime
        // becomes the four-letter text "null".
        params.put("last_record_time", String.valueOf(lastRecordTime));

        Request request = getRequest(params, headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> params, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {
        CustomStringRequest stringRequest = new CustomStringRequest(
                Request.Method.POST,
                URL,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus nabuStatus = mapper.readValue(response, NabuStatus.class);
                            // Status 1 gives true; any other value gives false, but is still
                            // delivered through onRequestSuccess.
                            boolean result = nabuStatus.status == 1;
                            callback.onRequestSuccess(result);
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
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's Request calls getParams when it encodes a POST body, unless getBody is
                // overridden; the three entries built in request() are what it receives.
                return params;
            }
        };

        return stringRequest;
    }
}

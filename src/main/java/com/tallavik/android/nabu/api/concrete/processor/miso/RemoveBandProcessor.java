/*
 * Asks the server to remove one band with a POST whose band id is appended to the query string,
 * and reports whether the reply's status is 1. request() builds the headers, and getRequest()
 * builds the URL and listeners. The request is then added to the inherited Volley queue, and the
 * listeners deliver the result later.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class RemoveBandProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/band/remove.json?band_id=");

    public void request(Context context, String uploaderBandId, RequestCallback<Boolean> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1011, "v5");
        Request request = getRequest(uploaderBandId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String uploaderBandId, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {
        // The id is appended without encoding, so "B2" gives .../remove.json?band_id=B2. A null id
        // makes concat throw NullPointerException before anything is queued.
        CustomStringRequest customStringRequest = new CustomStringRequest(
                Request.Method.POST,
                URL.concat(uploaderBandId),
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus nabuStatus = mapper.readValue(response, NabuStatus.class);
                            // Status 1 gives true; any other number gives false, but is still
                            // reported as a success.
                            boolean result = nabuStatus.status == 1;
                            callback.onRequestSuccess(result);
                        } catch (Exception e) {
                            // A malformed or unmappable body becomes a failure message from
                            // APIErrorHandler instead of an exception escaping the listener.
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
        );

        return customStringRequest;
    }
}

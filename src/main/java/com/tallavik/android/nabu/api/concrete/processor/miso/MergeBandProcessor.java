/*
 * Asks the server to merge one band into another with a POST whose band ids travel in the query
 * string rather than in a body. request() gets headers for the inherited service, and getRequest()
 * builds the URL and listeners. The request then goes onto the inherited Volley queue. The reply
 * is read as NabuStatus and reduced to a boolean.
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

public class MergeBandProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/band/remove_merge.json?from_band_id=");

    public void request(Context context, String fromBandId, String toBandId, RequestCallback<Boolean> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1011, "v5");
        Request request = getRequest(fromBandId, toBandId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String fromBandId, String toBandId, Map<String, String> headers, final RequestCallback<Boolean> callback) {
        // The ids are appended without URL encoding, so they must already be fit for a query
        // string; fromBandId "A1" and toBandId "B2" give
        // ...remove_merge.json?from_band_id=A1&to_band_id=B2. A null id makes String.concat throw
        // NullPointerException before anything is queued.
        CustomStringRequest customStringRequest = new CustomStringRequest(
                Request.Method.POST,
                URL.concat(fromBandId).concat("&to_band_id=").concat(toBandId),
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus nabuStatus = mapper.readValue(response, NabuStatus.class);
                            // Status 1 gives true; any other number gives false, but is still
                            // reported through onRequestSuccess.
                            boolean result = nabuStatus.status == 1;
                            callback.onRequestSuccess(result);
                        } catch (Exception e) {
                            // A body that cannot be mapped to NabuStatus is reported as a failure,
                            // with its message taken from APIErrorHandler.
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

/*
 * Sends a POST to the handshake endpoint carrying two band ids and reports whether the server
 * accepted them. request() builds the headers and form parameters, and getRequest() wraps them in
 * a CustomStringRequest with success and error listeners. The request then goes onto the inherited
 * Volley queue. The reply body is read by the inherited mapper into a HandshakeResponse, and the
 * callback gets true only when its status equals 1.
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
import com.tallavik.android.nabu.api.models.HandshakeResponse;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.HashMap;
import java.util.Map;

public class HandShakeProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/handshake");

    public void request(Context context, String uploaderBandId, String otherBandId,
                        RequestCallback<Boolean> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1010, "v5");
        Map<String, String> params = new HashMap<>();
        // The uploader's band goes under band_id1 and the other band under band_id2, so swapping
        // the two arguments swaps which key each id is sent under.
        params.put("band_id1", uploaderBandId);
        params.put("band_id2", otherBandId);

        Request request = getRequest(params, headers, callback);
        // Adding to the queue returns at once; the callback fires later from one of the listeners
        // below, never from this method.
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
                            HandshakeResponse handshakeResponse = mapper.readValue(response,
                                    HandshakeResponse.class);
                            // Any status other than 1, such as 0 or 2, still goes to
                            // onRequestSuccess, but with false; only a parse failure or a
                            // transport error reaches onRequestFailed.
                            boolean result = handshakeResponse.status == 1;
                            callback.onRequestSuccess(result);
                        } catch (Exception e) {
                            // Catches malformed JSON and anything thrown while mapping, so a bad
                            // body becomes a failure message instead of an exception escaping the
                            // listener.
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
                // overridden; this hands it the map filled in request().
                return params;
            }
        };

        return stringRequest;
    }
}

/*
 * Fetches band details with a GET on the details endpoint and delivers them as a NabuBand array.
 * request builds headers, and getRequest attaches listeners that either parse the body or report
 * the error. The queued request answers only through the callback.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class BandListProcessor extends Processor {

    private static final String URL = BASE.concat("/api/band/details.json");

    public void request(Context context,
                        final RequestCallback<NabuBand[]> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        Request request = getRequest(headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> postParams,
                               final RequestCallback<NabuBand[]> callback) {
        Request request = new CustomStringRequest(Request.Method.GET, URL,
                postParams, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Asking Jackson for NabuBand[].class maps a JSON array straight to an array;
                    // [] yields a zero-length array that still goes to onRequestSuccess.
                    NabuBand[] bands = mapper.readValue(response,
                            NabuBand[].class);
                    // An exception thrown by the callback's own success handler is caught by the
                    // surrounding catch and reported through onRequestFailed as well.
                    callback.onRequestSuccess(bands);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler
                            .getErrorMessage(e));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler
                        .getErrorMessage(error));
            }

        }

        );
        return request;
    }
}

/*
 * Queries the band endpoint with a GET and delivers the returned band identifiers as a list of
 * strings. request builds the headers, getRequest wraps them in a CustomStringRequest whose
 * listeners either parse the body or report the error, and the request is added to the shared
 * queue. The caller hears back only through the callback.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

public class AssociatedBandQueryProcessor extends Processor {

    private static final String URL = BASE.concat("/api/band.json");

    public void request(Context context,
                        final RequestCallback<List<String>> callback) {
        // The header arguments here are 1010 and "v5", the same pair BandAssociateProcessor and
        // BandAssociateStatusProcessor pass, while the permission processors pass 1011.
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1010, "v5");
        Request request = getRequest(headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> postParams,
                               final RequestCallback<List<String>> callback) {
        return new CustomStringRequest(Request.Method.GET, URL, postParams,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSON array of strings such as ["a","b"] parses to a two-element
                            // list; an empty array gives an empty list, which is still reported as
                            // a success.
                            List<String> bandIds = mapper.readValue(response,
                                    new TypeReference<List<String>>() {
                                    });
                            callback.onRequestSuccess(bandIds);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }

        }
        );
    }
}

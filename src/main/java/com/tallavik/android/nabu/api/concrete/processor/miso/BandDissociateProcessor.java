/*
 * Removes a band's association by sending a DELETE to the band's URL, and reports whether the
 * server's status was 1. It follows the same request, getRequest and queue path as the other
 * processors. However, every listener here checks for a null callback, so the call can be made
 * without a receiver for the result.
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

public class BandDissociateProcessor extends Processor {

    private static final String URL = BASE.concat("/api/band/");

    public void request(Context context, String bandId,
                        final RequestCallback<Boolean> callback) {
        // This processor passes 1011 to the header builder, whereas the association and
        // status-check processors pass 1010.
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        Request request = getRequest(bandId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String bandId, Map<String, String> postParams,
                               final RequestCallback<Boolean> callback) {
        // For bandId "abc" the target is /api/band/abc.json under BASE, the same path that
        // BandAssociateProcessor sends its PUT to.
        Request request = new CustomStringRequest(Request.Method.DELETE,
                URL.concat(bandId.trim()).concat(".json"), postParams,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus status = mapper.readValue(response,
                                    NabuStatus.class);
                            // With a null callback the parsed status is simply dropped, but the
                            // request itself still runs.
                            if (callback != null) {
                                // A status of 1 gives true; any other value, including 0, gives
                                // false.
                                callback.onRequestSuccess(status.status == 1);
                            }
                        } catch (Exception e) {
                            if (callback != null)
                                callback.onRequestFailed(APIErrorHandler
                                        .getErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onRequestFailed(APIErrorHandler
                            .getErrorMessage(error));
            }

        }

        );
        return request;
    }
}

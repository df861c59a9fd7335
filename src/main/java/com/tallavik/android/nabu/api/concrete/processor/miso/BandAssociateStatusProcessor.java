/*
 * Checks the association state of one band with a GET on that band's check path and returns the
 * parsed BandAssociateStatus. request builds headers, getRequest forms the URL from the trimmed id
 * and attaches listeners for parsing and error reporting. The queued request later reports through
 * the callback.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.BandAssociateStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class BandAssociateStatusProcessor extends Processor {

    private static final String URL = BASE.concat("/api/band/");

    public void request(Context context, String bandId, final RequestCallback<BandAssociateStatus> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1010, "v5");
        Request request = getRequest(bandId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String bandId,
                               final Map<String, String> postParams,
                               final RequestCallback<BandAssociateStatus> callback) {
        // For bandId "abc" the path is /api/band/abc/check.json under BASE; trim removes
        // surrounding spaces, and a null id throws before queueing.
        return new CustomStringRequest(Request.Method.GET,
                URL.concat(bandId.trim()).concat("/check.json"),
                postParams, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The whole BandAssociateStatus is passed on unchanged; unlike the association
                    // calls, no status field is reduced to a boolean here.
                    BandAssociateStatus bandAsociateStatus = mapper.readValue(
                            response, BandAssociateStatus.class);
                    callback.onRequestSuccess(bandAsociateStatus);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler
                            .getErrorMessage(e));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors and parse failures both end in onRequestFailed with a message from
                // APIErrorHandler, so the caller cannot tell them apart by which method is called.
                callback.onRequestFailed(APIErrorHandler
                        .getErrorMessage(error));
            }

        }
        );
    }
}

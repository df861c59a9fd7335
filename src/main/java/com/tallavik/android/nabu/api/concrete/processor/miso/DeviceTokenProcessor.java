/*
 * Registers a device token and its store name with the server through a POST, and reports whether
 * the reply status was 1. request gathers headers and a HashMap of the two form fields, and
 * getRequest builds a CustomStringRequest whose getParams override returns those fields. The
 * request is then queued, so the outcome reaches the caller through the callback.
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

public class DeviceTokenProcessor extends Processor {

    private static final String URL = BASE.concat("/api/device_token");

    public void request(Context context,
                        String deviceToken,
                        String store,
                        final RequestCallback<Boolean> callback) {
        Map<String, String> headers = APIUtils
                .getEmilyRequestHeaders(context,
                        service, 1010, "v5");

        // building post parameters
        Map<String, String> postParams = new HashMap<>();
        // These two entries are the only form fields, and the server receives the values under
        // exactly these keys.
        postParams.put("device_token", deviceToken);
        postParams.put("store", store);

        // The field map goes first and the header map second, matching getRequest's parameter
        // order; swapping them would put the token fields where the constructor takes the header
        // map.
        Request request = getRequest(postParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> postParams,
                               final Map<String, String> postParams_2,
                               final RequestCallback<Boolean> callback) {
        // Unlike the band processors, this URL has no id segment and no .json suffix; it is BASE
        // plus /api/device_token.
        Request request = new CustomStringRequest(Request.Method.POST, URL,
                postParams_2, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    NabuStatus status = mapper.readValue(response,
                            NabuStatus.class);
                    callback.onRequestSuccess(status.status == 1);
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

        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds the default POST body from getParams, so this is where the token
                // and store values are handed to the request.
                return postParams;
            }

        };
        return request;
    }
}

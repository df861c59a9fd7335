/*
 * Posts a sleep detail payload, already serialized by the caller, to the sleep endpoint. request
 * adds authenticated headers and queues a CustomJsonObjectRequest that carries the string as its
 * body. The listener turns the JSONObject reply back into text, maps it onto NabuStatus and
 * reports whether status equals 1.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomJsonObjectRequest;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

import org.json.JSONObject;

public class UploadSleepDetailProcessor extends Processor {
    private static final String URL = "https://api.sync.example" + "/api/sleep.json";

    /**
     * data must already be the complete request body; this method neither checks nor transforms
     * it.
     */
    public void request(Context context, String data, RequestCallback<Boolean> callback) {
        Map<String, String> auth = APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");

        Request request = getRequest(URL, data, auth, callback);
        queue.add(request);
    }

    private Request getRequest(String url, final String data, Map<String, String> auth,
                               final RequestCallback<Boolean> callback) {
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url, data, auth, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NabuStatus result;
                try {
                    // The reply arrives already parsed as a JSONObject, so it is rendered back to
                    // a string because the mapper reads text.
                    result = mapper.readValue(response.toString(), NabuStatus.class);
                    // Status values other than 1 are reported through onRequestSuccess as false,
                    // not through onRequestFailed. A mapping error goes to the catch instead.
                    callback.onRequestSuccess(result.status == 1);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        });

        return request;
    }
}

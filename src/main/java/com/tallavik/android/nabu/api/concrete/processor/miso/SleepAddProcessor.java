/*
 * Asks the server to generate a sleep record for a time range by POSTing with the range in the
 * query string, and reports whether it returned status 1. request() converts the millisecond
 * bounds to seconds and lets Utility.getUrlWithParameters attach them to the URL. It then queues
 * the CustomStringRequest built by getRequest().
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
import com.tallavik.android.nabu.base.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class SleepAddProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/sleep/generate_sleep.json");

    public void request(Context context, long from, long to, RequestCallback<Boolean> callback) {

        Map<String, String> params = new HashMap<>();
        // Integer division truncates to whole seconds, so from = 1500000999 ms gives "1500000"; a
        // negative value truncates toward zero.
        params.put("start_time", Long.toString(from / 1000));
        params.put("end_time", Long.toString(to / 1000));

        // The parameters go into the URL, not into a body, even though the method is POST.
        String url = Utility.getUrlWithParameters(URL, params);
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1013, "v5");

        Request request = getRequest(url, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String url, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {
        CustomStringRequest customStringRequest = new CustomStringRequest(
                Request.Method.POST,
                url,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            NabuStatus nabuStatus = mapper.readValue(response, NabuStatus.class);
                            // Status 1 gives true; any other value gives false, but still reaches
                            // onRequestSuccess, while mapping errors reach onRequestFailed.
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
        );

        return customStringRequest;
    }
}

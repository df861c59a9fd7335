/*
 * Fetches the list of supported applications and picks one of two catalog endpoints by the
 * caller's locale. request chooses the URL and queues a GET with empty headers. The listener maps
 * the JSON array body onto NabuApplication objects and hands them over as a List. Transport errors
 * and mapping errors both go to onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.NabuApplication;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SupportedAppListProcessor extends Processor {
    private static final String URL = "http://apps.sync.example/apps";
    private static final String URL_CN = "http://apps.sync.example/apps-cn";

    public void request(Context context, Locale locale, RequestCallback<List<NabuApplication>> callback) {
        Map<String, String> auth = APIUtils.getEmptyHeaders(context);

        Request request;
        // Locale.equals needs both language and country to match. zh_CN selects the alternate
        // catalog, while zh_TW, plain zh or any other locale falls back to the default one. A null
        // locale throws here before anything is queued.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            request = getRequest(URL_CN, auth, callback);
        } else {
            request = getRequest(URL, auth, callback);
        }

        queue.add(request);
    }

    private Request getRequest(String url, Map<String, String> auth,
                               final RequestCallback<List<NabuApplication>> callback) {

        CustomStringRequest request = new CustomStringRequest(Request.Method.GET, url, auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON array; an object-shaped body fails mapping and ends
                    // in the catch below.
                    NabuApplication[] result = mapper.readValue(response, NabuApplication[].class);
                    // Arrays.asList wraps the mapped array in a fixed-size list, so callers cannot
                    // add or remove entries. An empty JSON array yields an empty list, not a
                    // failure.
                    callback.onRequestSuccess(Arrays.asList(result));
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

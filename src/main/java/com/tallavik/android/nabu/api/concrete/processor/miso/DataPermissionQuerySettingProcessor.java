/*
 * Fetches the data permissions of one app with a GET on a path built from the app id, and delivers
 * them as a list of AppDataPermission. request builds headers, and getRequest appends the id to
 * the endpoint and attaches parsing and error listeners. The request then joins the shared queue,
 * so the result arrives through the callback.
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
import com.tallavik.android.nabu.api.models.AppDataPermission;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

public class DataPermissionQuerySettingProcessor extends Processor {

    private static final String URL = BASE.concat("/api/app_data_permission/");

    public void request(Context context,
                        String appId,
                        final RequestCallback<List<AppDataPermission>> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        Request request = getRequest(appId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String appId,
                               final Map<String, String> postParams,
                               final RequestCallback<List<AppDataPermission>> callback) {
        // appId is appended as given, with no trim: "42" yields /api/app_data_permission/42.json
        // under BASE, while a null appId makes concat throw NullPointerException before queueing.
        return new CustomStringRequest(Request.Method.GET,
                URL.concat(appId).concat(".json"), postParams,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The anonymous TypeReference carries the element type so each array
                            // entry becomes an AppDataPermission; any mismatch throws and goes to
                            // onRequestFailed.
                            List<AppDataPermission> data = mapper.readValue(response, new TypeReference<List<AppDataPermission>>() {
                            });
                            callback.onRequestSuccess(data);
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

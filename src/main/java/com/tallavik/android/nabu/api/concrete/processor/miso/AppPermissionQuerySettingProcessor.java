/*
 * Fetches the app permission list with a GET and hands it to the caller as a list of
 * AppPermission. request builds headers from the context and service, getRequest wraps them in a
 * CustomStringRequest with a success and an error listener, and the request is added to the shared
 * queue. The result therefore arrives later through the callback rather than as a return value,
 * and request itself returns as soon as the request is queued.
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
import com.tallavik.android.nabu.api.models.AppPermission;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

public class AppPermissionQuerySettingProcessor extends Processor {

    private static final String URL = BASE.concat("/api/app_permission.json");

    public void request(Context context,
                        final RequestCallback<List<AppPermission>> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        // The map passed here holds the headers from getEmilyRequestHeaders, even though
        // getRequest names that parameter postParams.
        Request request = getRequest(headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String, String> postParams,
                               final RequestCallback<List<AppPermission>> callback) {
        return new CustomStringRequest(Request.Method.GET, URL, postParams,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // The TypeReference keeps the element type so Jackson builds
                            // AppPermission objects instead of maps; a body that is not a JSON
                            // array of such objects throws and is reported through
                            // onRequestFailed.
                            List<AppPermission> apps = mapper.readValue(response,
                                    new TypeReference<List<AppPermission>>() {
                                    });
                            callback.onRequestSuccess(apps);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that Volley reports for the request, such as a failed connection or a
                // non-success HTTP status, land here and are turned into a message string.
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }

        }
        );
    }
}

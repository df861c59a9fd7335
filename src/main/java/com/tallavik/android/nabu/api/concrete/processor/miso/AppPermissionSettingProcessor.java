/*
 * Uploads the app permission list as a JSON POST body and reports whether the server accepted it.
 * request serializes the list through getJsonRequestBody, pairs it with headers from
 * getEmilyRequestHeaders and queues a CustomJsonArrayRequest. The response object is re-read into
 * NabuStatus and reduced to a boolean, and the outcome arrives asynchronously through the
 * callback.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomJsonArrayRequest;
import com.tallavik.android.nabu.api.models.AppPermission;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppPermissionSettingProcessor extends Processor {

    private static final String URL = BASE.concat("/api/app_permission.json");

    public void request(Context context,
                        List<AppPermission> apps,
                        final RequestCallback<Boolean> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        // Serialization runs before the request is built, so a list Jackson cannot write yields a
        // null body here rather than an exception.
        Request request = getRequest(getJsonRequestBody(apps), headers, callback);
        queue.add(request);
    }

    private Request getRequest(final String postBodyParam,
                               final Map<String, String> postParams,
                               final RequestCallback<Boolean> callback) {
        return new CustomJsonArrayRequest(Request.Method.POST, URL, postBodyParam,
                postParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObject) {
                try {
                    // The org.json object is turned back into text so Jackson can map it onto
                    // NabuStatus.
                    NabuStatus status = mapper.readValue(responseObject.toString(),
                            NabuStatus.class);
                    // Only a status of exactly 1 counts as true; a reply with status 0 still goes
                    // to onRequestSuccess, as false, not to onRequestFailed.
                    callback.onRequestSuccess(status.status == 1);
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

    /**
     * Jackson writes a null list as the text null and an empty list as []; on
     * JsonProcessingException the stack trace is printed and null is returned.
     */
    protected String getJsonRequestBody(List<AppPermission> apps) {
        String jsonString = null;
        try {
            jsonString = mapper.writeValueAsString(apps);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}

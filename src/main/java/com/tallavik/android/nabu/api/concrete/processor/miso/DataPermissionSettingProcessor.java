/*
 * Sends a list of app data permissions to the server as a JSON POST body and reports whether the
 * returned status was 1. request serializes the list with getJsonRequestBody, adds headers from
 * getEmilyRequestHeaders and queues a CustomJsonArrayRequest. That request's listener converts the
 * response object into NabuStatus. The flow matches AppPermissionSettingProcessor but targets the
 * data permission endpoint.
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
import com.tallavik.android.nabu.api.models.AppDataPermission;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataPermissionSettingProcessor extends Processor {

    private static final String URL = BASE.concat("/api/app_data_permission.json");

    public void request(Context context,
                        List<AppDataPermission> datas,
                        final RequestCallback<Boolean> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context,
                service, 1011, "v5");
        // The body text is produced before the request exists; if serialization fails, the request
        // is still built and queued, with a null body.
        Request request = getRequest(getJsonRequestBody(datas), headers, callback);
        queue.add(request);
    }

    private Request getRequest(final String postBodyParam,
                               final Map<String, String> postParams,
                               final RequestCallback<Boolean> callback) {
        Request request = new CustomJsonArrayRequest(Request.Method.POST, URL, postBodyParam,
                postParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObject) {
                try {
                    // toString gives the JSON text back so Jackson can bind it to NabuStatus; a
                    // reply Jackson cannot bind throws and is reported as a failure.
                    NabuStatus status = mapper.readValue(responseObject.toString(),
                            NabuStatus.class);
                    // A status of 1 becomes true and anything else false, and both are delivered
                    // through onRequestSuccess.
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
        return request;
    }

    /**
     * Besides JsonProcessingException, any other Exception thrown while writing is also caught, so
     * none escapes and null is returned whenever writing fails.
     */
    protected String getJsonRequestBody(List<AppDataPermission> apps) {
        String jsonString = null;
        try {
            jsonString = mapper.writeValueAsString(apps);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}

/*
 * Uploads a user's list of SnsApplication settings as a JSON array in a PUT request and reports
 * whether the server answered with status 1. request() first serializes the list with the
 * inherited mapper through getJsonRequestBody(). getRequest() then builds a
 * CustomJsonArrayRequest, whose listener receives a JSONObject. That object is turned back into
 * text and mapped to NabuStatus.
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
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.models.SnsApplication;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NabuAddSettingProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/setting/");

    public void request(Context context, String userId, List<SnsApplication> applications,
                        RequestCallback<Boolean> callback) {
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1011, "v5");

        // If serialization fails this is null, and the request is still built and queued with that
        // null body.
        String requestBody = getJsonRequestBody(applications);
        Request request = getRequest(userId, requestBody, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String userId, String requestBody, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {
        // userId is appended as is, followed by the mode=test query; "u7" gives
        // .../api/setting/u7.json?mode=test. A null userId makes concat throw before anything is
        // queued.
        CustomJsonArrayRequest customStringRequest = new CustomJsonArrayRequest(
                Request.Method.PUT,
                URL.concat(userId).concat(".json?mode=test"),
                requestBody,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The JSONObject is rendered back to text so that the same Jackson
                            // mapper used elsewhere can read it into NabuStatus; status 1 gives
                            // true and any other value gives false.
                            NabuStatus nabuStatus = mapper.readValue(response.toString(), NabuStatus.class);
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

    /**
     * Protected, so a subclass can change the body format. An empty list serializes to [], while a
     * JsonProcessingException prints its stack trace and yields null instead of being thrown.
     */
    protected String getJsonRequestBody(List<SnsApplication> applications) {
        try {
            return mapper.writeValueAsString(applications);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }
}

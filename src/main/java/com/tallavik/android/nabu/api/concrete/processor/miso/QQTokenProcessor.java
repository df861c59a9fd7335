/*
 * Sends a QQ login result to the server. The raw login JSON is reduced to access token, open id
 * and expiry, posted as a JSON object, and the reply is turned into a boolean. request() calls
 * getJsonStringBody() first and stops with a failure callback when it gets an empty string back,
 * so nothing is queued for unreadable input. Otherwise getRequest() builds a
 * CustomJsonObjectRequest, whose JSONObject reply is mapped to NabuStatus by the inherited mapper.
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

import org.json.JSONException;
import org.json.JSONObject;

public class QQTokenProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/qq_token.json");

    /**
     * Declares JSONException, yet parse errors are caught inside getJsonStringBody and surface
     * through the callback instead.
     */
    public void request(Context context, String responseJson, RequestCallback<Boolean> callback)
            throws JSONException {
        Map<String, String> headers;
        headers = APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");

        String jsonStringBody = getJsonStringBody(responseJson);
        // isEmpty is the only sign of a parse failure; the JSONException made here only carries
        // the message passed to onRequestFailed.
        if (jsonStringBody.isEmpty()) {
            callback.onRequestFailed(APIErrorHandler.getErrorMessage(
                    new JSONException("Login JSON could not be read")));
            return;
        }
        Request request = getRequest(jsonStringBody, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String jsonStringBody, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {
        CustomJsonObjectRequest customStringRequest = new CustomJsonObjectRequest(
                Request.Method.POST,
                URL,
                jsonStringBody,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply is rendered back to text for the Jackson mapper; status 1
                            // gives true and any other value gives false.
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

    public String getJsonStringBody(String responseJson) {
        String resultString = "";

        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // getString throws JSONException when a key is missing, so access_token, openid and
            // expires_in are all required.
            String accessToken = jsonObject.getString("access_token");
            String openId = jsonObject.getString("openid");
            String expiresIn = jsonObject.getString("expires_in");

            JSONObject params = new JSONObject();
            params.put("access_token", accessToken);
            // expires_in is copied unchanged as a number and is not added to the current time, so
            // "7776000" becomes 7776000. A non-numeric value throws NumberFormatException, which
            // is caught below.
            params.put("token_expires_at", Long.valueOf(expiresIn));
            // The outgoing key is open_id, while the incoming key is openid.
            params.put("open_id", openId);

            resultString = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the caller receives "" rather than null, and request() reports it as a
        // failed request.
        return resultString;
    }
}

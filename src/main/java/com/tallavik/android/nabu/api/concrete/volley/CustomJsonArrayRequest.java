package com.tallavik.android.nabu.api.concrete.volley;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a JSON array as the body; the reply is a JSON object, as for CustomJsonObjectRequest.
 */
public class CustomJsonArrayRequest extends CustomJsonObjectRequest {

    public CustomJsonArrayRequest(int method, String url,
                                  String requestBody, Map<String, String> headers,
                                  Response.Listener<JSONObject> listeners,
                                  Response.ErrorListener errorListener) {
        super(method, url, requestBody, headers, listeners, errorListener);
    }
}

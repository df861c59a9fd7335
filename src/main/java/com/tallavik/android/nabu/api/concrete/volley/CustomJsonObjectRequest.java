package com.tallavik.android.nabu.api.concrete.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object request that sends caller-supplied headers and uses a longer retry policy.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    /** Default timeout for this volley in milliseconds. */
    public static final int TIMEOUT = 1000 * 30;
    /** Default number of retries of this volley. */
    public static final int MAX_RETRIES = 3;
    /** Default back off multiplier */
    public static final float BACKOFF_MULT = 2;

    Map<String, String> headers = new HashMap<String, String>();
    private final String requestBody;

    public CustomJsonObjectRequest(int method, String url,
                                   String requestBody, Map<String, String> headers,
                                   Response.Listener<JSONObject> listeners,
                                   Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listeners, errorListener);
        this.requestBody = requestBody;
        // The timeout grows by timeout × 2 on each retry: 30 s, 90 s, 270 s, 810 s across the
        // first try and 3 retries.
        super.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAX_RETRIES, BACKOFF_MULT));
        this.headers = headers;
    }

    /**
     * JsonObjectRequest takes no String body, so the body text is sent from here, as UTF-8.
     */
    @Override
    public byte[] getBody() {
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Returns the map as given, so it is null if null was passed in.
        return headers;
    }
}

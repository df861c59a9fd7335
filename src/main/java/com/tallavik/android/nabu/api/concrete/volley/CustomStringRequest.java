/*
 * Volley request with a text body that applies the same retry policy to every instance and sends
 * headers supplied by the caller.
 */
package com.tallavik.android.nabu.api.concrete.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class CustomStringRequest extends StringRequest {

    /** Default timeout for this volley in milliseconds. */
    public static final int TIMEOUT = 1000 * 30;
    /** Default number of retries of this volley. */
    public static final int MAX_RETRIES = 3;
    /** Default back off multiplier */
    public static final float BACKOFF_MULT = 2;

    Map<String, String> headers = new HashMap<String, String>();

    public CustomStringRequest(int method, String url,
                               Map<String, String> headers,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // DefaultRetryPolicy adds timeout times the multiplier to the timeout after each try, so
        // the four attempts wait 30, 90, 270 and 810 seconds.
        super.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAX_RETRIES, BACKOFF_MULT));
        this.headers = headers;
        // only header names are logged, values may hold credentials
        VolleyLog.d("url: "+ url +"\n headers: "+(headers == null ? "none" : headers.keySet().toString()));
    }

    @Override
    public Map<String, String> getHeaders()  throws AuthFailureError {
        // A null header map becomes a new empty map, matching the empty map the base Request
        // returns.
        return  this.headers == null ? new HashMap<String, String>() : headers;
    }
}

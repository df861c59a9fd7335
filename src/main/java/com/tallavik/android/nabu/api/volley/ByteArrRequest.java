/*
 * Fetches a URL with a low-priority GET and hands the raw NetworkResponse, body bytes plus
 * headers, to the listener without decoding it. Each request uses a short timeout with two retries
 * and doubling backoff. Parsing runs under one class-wide lock. An OutOfMemoryError during parsing
 * becomes a ParseError, so the error listener receives it.
 */
package com.tallavik.android.nabu.api.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrRequest extends Request<NetworkResponse>
{
    private static final float IMAGE_BACKOFF_MULT = 2f;
    private static final int IMAGE_MAX_RETRIES = 2;
    private static final int IMAGE_TIMEOUT_MS = 1000;

    private final Response.Listener<NetworkResponse> mListener;
    private static final Object sDecodeLock = new Object();
    /**
     * Returned as-is by getHeaders, so any entries put into this map are sent with the request; it
     * starts empty.
     */
    Map<String, String> headers = new HashMap<>();

    public ByteArrRequest(Context context, String url,
                          Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // DefaultRetryPolicy grows the timeout by current times multiplier on each retry: 1000 ms,
        // then 1000 + 2000 = 3000 ms, then 3000 + 6000 = 9000 ms.
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        mListener = listener;
    }

    @Override
    public Priority getPriority()
    {
        return Priority.LOW;
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.headers;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response)
    {
        // The lock is static, so at most one response across all instances is parsed at a time.
        synchronized (sDecodeLock) {
            try
            {
                return doParse(response);
            }
            catch (OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private Response<NetworkResponse> doParse(NetworkResponse response)
    {
        // The response passes through unchanged; only the cache entry is derived from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }
}

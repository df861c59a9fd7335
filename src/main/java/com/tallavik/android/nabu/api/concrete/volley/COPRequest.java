/*
 * Volley request that POSTs an XML string as UTF-8 and turns the XML reply into an object of
 * clazz, using a shared Simple XML Persister. Volley calls getBody, getBodyContentType and
 * getHeaders to send the request. It then calls parseNetworkResponse on its worker thread and
 * passes a success to deliverResponse and the listener, or an error to the error listener.
 */
package com.tallavik.android.nabu.api.concrete.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * POSTs a COP XML document to the account server and reads the XML reply into `clazz`.
 */
public class COPRequest<T> extends Request<T> {

    /** Default timeout for this volley in milliseconds. */
    private static final int TIMEOUT = 1000 * 30;
    /** Default number of retries of this volley. */
    private static final int MAX_RETRIES = 3;
    /** Default back off multiplier */
    private static final float BACKOFF_MULT = 2;
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Static, so every COPRequest uses this one Persister.
     */
    private static final Serializer serializer = new Persister();  //Initialize Xml Serializer
    private final Response.Listener<T> listener;
    private final Class<T> clazz;
    private final String requestBody;
    /**
     * Held weakly so that a queued request does not keep an activity alive; get() returns null
     * once the context has been collected.
     */
    protected WeakReference<Context> mContext;

    public COPRequest(Context context, String url, String requestBody,
                      Class<T> clazz,
                      Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        mContext = new WeakReference<>(context);
        this.requestBody = requestBody;
        this.clazz = clazz;
        this.listener = listener;
        // Each retry adds timeout times the multiplier to the timeout, so the waits are 30 s, then
        // 90 s, 270 s and 810 s over the 3 retries.
        super.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, MAX_RETRIES, BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "application/xml; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // Encoded in the same charset that getBodyContentType announces.
            return requestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the user agent; the content type comes from getBodyContentType.
        return APIUtils.getEmptyHeaders(mContext.get());
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header of the reply; Volley falls back to
            // ISO-8859-1 when the header names none.
            String xmlString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Non-strict reading lets the XML contain elements that `clazz` does not map.
            return Response.success(serializer.read(clazz, xmlString, false), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other failure, such as XML that does not fit clazz, becomes a VolleyError that
            // holds only the message.
            return Response.error(new VolleyError(e.getMessage()));
        }
    }
}

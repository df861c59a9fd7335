/*
 * Uploads one file as a multipart form POST and parses the XML reply into an instance of the given
 * class. The constructor builds the whole body once with OkHttp's MultipartBody. Each entry of the
 * map passed as headers becomes a form field, followed by the file as a part named "file". getBody
 * turns that body into bytes, and getHeaders sends only its Content-Type and a user agent, so the
 * caller's map travels as form data and not as HTTP headers. Replies are read with a Simple XML
 * Persister.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UploadRequest<T> extends Request<T> {

    /** Default timeout for this volley in milliseconds. */
    public static final int FILEUPLOAD_TIMEOUT = 1000 * 60;
    /** Default number of retries of this volley. */
    public static final int MAX_RETRIES = 3;
    /** Default back off multiplier */
    public static final float BACKOFF_MULT = 2;
    private static final String FILE_PART_NAME = "file";
    /**
     * Static, so one Persister is shared by every instance.
     */
    private static final Serializer serializer = new Persister();  //Initialize Xml Serializer
    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    /**
     * Target type that the XML reply is read into.
     */
    private final Class<T> clazz;
    private final File mFilePart;
    protected WeakReference<Context> mContext;
    MultipartBody.Builder builder =  new MultipartBody.Builder();
    RequestBody requestBody = null;
    /**
     * Logging in buildFormBody never runs from the constructor, because this field is still false
     * when the constructor calls it.
     */
    boolean enableLog = false;


    public UploadRequest(Context context, String url, File file,
                         Map<String, String> headers,
                         Class<T> clazz,
                         Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        mContext = new WeakReference<>(context);
        this.headers = headers;
        this.clazz = clazz;
        // Starting at 60 seconds with multiplier 2, the four attempts wait 60, 180, 540 and 1620
        // seconds, and each attempt resends the bytes from getBody.
        super.setRetryPolicy(new DefaultRetryPolicy(FILEUPLOAD_TIMEOUT, MAX_RETRIES, BACKOFF_MULT));
        mFilePart = file;
        this.listener = listener;
        // Form fields are added before the file part, and requestBody is built only after both, so
        // later builder changes would not reach it; headers must be non-null because buildFormBody
        // iterates it.
        buildFormBody();
        buildFileBody();
        requestBody = builder.build();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (enableLog)
            Logger.e("get params");
        // Returns the same map used for the form fields; the overridden getBody does not call this
        // method.
        return headers;
    }

    private void buildFormBody(){
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> listParam : headers.entrySet()){
            builder.addFormDataPart(listParam.getKey(),listParam.getValue());
            if (enableLog)
                Logger.e(listParam.getKey(),listParam.getValue());
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Writes the prebuilt multipart body into an okio Buffer and returns its bytes; because
        // getBody may throw only AuthFailureError, an IOException is rethrown as one.
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("Unable to write upload body", e);
        }

       return buffer.readByteArray();
    }

    private void buildFileBody() {

        // A null media type gives the file part no Content-Type of its own, and its filename is
        // sent as the fixed text "file".
        RequestBody body = RequestBody.create(null, mFilePart);
        builder.addFormDataPart(FILE_PART_NAME,"file", body);

    }
    @Override
    public String getBodyContentType(){
        // The multipart content type carries the boundary the builder generated, so this header
        // must come from the same requestBody as the bytes.
        return requestBody.contentType().toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
       // A fresh map holding only Content-Type is passed to APIUtils.addUserAgentToHeader.
       Map<String,String> headerCopy = new HashMap<>();
        headerCopy.put("Content-Type",getBodyContentType());
        return APIUtils.addUserAgentToHeader(mContext.get(),headerCopy);
    }


    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Bytes are decoded with the charset named in the response headers, and strict is
            // false so XML elements without a matching field do not fail the read.
            String xmlString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(serializer.read(clazz,xmlString,false), HttpHeaderParser.parseCacheHeaders(response));
        }catch (UnsupportedEncodingException e) {
            // An unknown charset gives a ParseError; any other failure, including XML mapping
            // errors, becomes a VolleyError carrying the exception's message.
            return Response.error(new ParseError(e));
        } catch (Exception e) {
           return Response.error( new VolleyError(e.getMessage()));
        }

    }
}

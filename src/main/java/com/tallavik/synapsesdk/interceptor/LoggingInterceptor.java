/*
 * Logs each OkHttp call to the Android debug log under a per-call tag made from the URL path and a
 * counter. It logs the URL without query or user info, the start time, header names, the method
 * and the request body size. It then passes the request down the chain, logs status, elapsed time,
 * headers and the full response body text, and returns the same response.
 */
package com.tallavik.synapsesdk.interceptor;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "razerAPI";
    /**
     * Shared by all instances and changed only through the synchronized nextRequestId, so
     * concurrent calls get distinct numbers.
     */
    private static int requestId = 1;

    private static synchronized int nextRequestId() {
        return requestId++;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long t1 = System.currentTimeMillis();
        Request request = chain.request();
        String url = request.url().toString();
        Uri uri = Uri.parse(url);

        // For example, a call to /v1/items made as the seventh intercepted request logs under the
        // tag "http-/v1/items-7".
        String signature = "http-" + uri.getPath() + "-" + nextRequestId();

        // Clearing the query and blanking username and password keep query parameters and user
        // info out of the logged URL.
        Log.d(signature, "url:" + request.url().newBuilder().query(null).username("").password("").build());
        Log.d(signature, "requestStartTime:" + t1 + "ms");
        Log.d(signature, "requestHeader:" + request.headers().names().toString());
        Log.d(signature, "requestMethod:" + request.method());

        final Buffer buffer = new Buffer();
        final RequestBody requestBody = request.body();
        if (requestBody != null) {
            long requestBodySize = requestBody.contentLength();
            if (requestBodySize < 424335000L) {
                try {
                    // The body is copied into a local buffer, and only its byte count is logged.
                    requestBody.writeTo(buffer);
                    Charset charset = Charset.forName("UTF-8");
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                    }
                    Log.e(signature, "requestBody:" + buffer.size() + " bytes");
                } catch (Exception e) {
                }
            } else {
                Log.d(signature, "requestBody:cannot print request body as string. might not be a string.exceeds 4kb");
            }
        }

        Response response = chain.proceed(request);

        Log.d(signature, "responseCode:" + response.code());
        Log.d(signature, "responseIsSuccessful:" + response.isSuccessful());
        Log.d(signature, "responseIsRedirect:" + response.isRedirect());
        // Measured from t1, so it includes later interceptors and the network round trip.
        Log.d(signature, "responseTime:" + (System.currentTimeMillis() - t1) + "ms");
        Log.d(signature, "responseHeaders:" + response.headers().toMultimap().toString());

        try {
            final ResponseBody responseBody = response.body();
            if (responseBody != null) {
                final BufferedSource source = responseBody.source();
                // Reads to end of stream so the whole body sits in the source's buffer.
                source.request(Long.MAX_VALUE); // Buffer the entire body
                final Buffer buffer1 = source.buffer();

                Charset charset = Charset.forName("UTF-8");

                // Reading a clone leaves the buffered bytes in place for whoever consumes the body
                // next; it is always decoded as UTF-8.
                Log.d(signature, "responseBody:" + buffer1.clone().readString(charset));
            }
        } catch (Exception e) {
        }

        Log.d(signature, "\n\n");
        return response;

    }
}

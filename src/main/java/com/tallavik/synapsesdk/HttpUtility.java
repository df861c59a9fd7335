/*
 * Holds one shared OkHttpClient behind a lazily created singleton and offers GET helpers for
 * bitmaps and bytes plus a string fetch for prebuilt requests. Every call goes through
 * getResponse, which runs the request synchronously on the caller's thread. The bitmap and byte
 * helpers return null on a non-success status or any exception, while getStringResponse turns a
 * non-success status into an XML error document from GetFailResponse, so it returns a string
 * unless the call itself throws.
 */
package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tallavik.synapsesdk.interceptor.LoggingInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtility {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HttpUtility instance = null;
    /**
     * Every request passes through LoggingInterceptor. Connects and reads time out after 30
     * seconds, and writes after 60; OkHttp applies the write timeout to each write operation, not
     * to the whole upload.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new LoggingInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static HttpUtility getInstance() {
        if (instance == null) {
            synchronized (HttpUtility.class) {
                if (instance == null) {
                    instance = new HttpUtility();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * Returns null when the status is not successful (the stream is null and decodeStream returns
     * null for it), or when the call or decoding throws. try-with-resources closes the body stream
     * and skips a null one.
     */
    public Bitmap HttpGetBitmap(String url) {
        try (InputStream stream = getInputStreamResponse(getMethod(url)))
        {
            return BitmapFactory.decodeStream(stream);
        }
        catch (Exception e)
        {
            Logger.e("Utilities", "HttpGetBitmap failed", e);
        }

        return null;
    }

    public byte[] HttpGetBytes(String url) {
        try
        {
            return getByteResponse(getMethod(url));
        }
        catch (Exception e)
        {
            Logger.e("Utilities", "HttpGetBytes failed", e);
        }

        return null;
    }

    /**
     * Builds an error document shaped like a service reply, with Errno -1 in both status blocks,
     * the HTTP code as ErrorCode and the current epoch milliseconds as Timestamp; message is
     * inserted as is, without XML escaping.
     */
    public String GetFailResponse(int errorCode, String message) {
        return "<COP>\n"
                + "  <Status>\n"
                + "    <Errno>-1</Errno>\n"
                + "    <Message>" + message + "</Message>\n"
                + "  </Status>\n"
                + "  <RequestStatus>\n"
                + "    <Errno>-1</Errno>\n"
                + "    <Message>" + message + "</Message>\n"
                + "    <ErrorList>\n"
                + "      <Error>\n"
                + "        <ErrorCode>" + errorCode + "</ErrorCode>\n"
                + "      </Error>\n"
                + "    </ErrorList>\n"
                + "    <Timestamp>" + (System.currentTimeMillis()) + "</Timestamp>\n"
                + "    <Server>111.111.111.111</Server>\n"
                + "  </RequestStatus>\n"
                + "</COP>\n";
    }

    private Request getMethod(String url) {
        return new Request.Builder().url(url).build();
    }

    /**
     * On success the body stream is returned open, and closing it releases the response; on
     * failure the response is closed here and null returned.
     */
    private InputStream getInputStreamResponse(Request request) throws IOException {
        InputStream stream = null;
        Response httpResponse = getResponse(request);
        if (httpResponse.isSuccessful())
        {
            stream = httpResponse.body().byteStream();
        }
        else
        {
            httpResponse.close();
        }

        return stream;
    }

    private byte[] getByteResponse(Request request) throws IOException {
        byte[] buffer = null;
        Response httpResponse = getResponse(request);
        if (httpResponse.isSuccessful())
        {
            // bytes() reads the whole body into memory and closes it.
            buffer = httpResponse.body().bytes();
        }
        else
        {
            httpResponse.close();
        }

        return buffer;
    }

    /**
     * Failure statuses become error documents: 400 gives "Bad Request", 401 "Authorization
     * Failed", anything else "Request Failed", so a 503 yields ErrorCode 503 with "Request
     * Failed". An IOException from the call itself still propagates.
     */
    public String getStringResponse(Request request) throws IOException {
        Response httpResponse = getResponse(request);
        StringBuilder tmpResultBuffer = new StringBuilder();
        if (httpResponse.isSuccessful())
        {
            tmpResultBuffer.append(httpResponse.body().string());
        }
        else
        {
            switch (httpResponse.code()) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    tmpResultBuffer.append(HttpUtility.getInstance().GetFailResponse(httpResponse.code(), "Bad Request"));
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    tmpResultBuffer.append(HttpUtility.getInstance().GetFailResponse(httpResponse.code(), "Authorization Failed"));
                    break;
                default:
                    tmpResultBuffer.append(HttpUtility.getInstance().GetFailResponse(httpResponse.code(), "Request Failed"));
                    break;
            }
            httpResponse.close();
        }

        // The returned text, error documents included, is logged only when logging is enabled.
        Logger.i("HTTP_RESPONSE", tmpResultBuffer.toString());
        return tmpResultBuffer.toString();
    }

    private Response getResponse(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}

/*
 * Downloads raw bytes for a given id with OkHttp instead of Volley and passes them to the
 * callback. request() builds the URL from the base and the id, copies the request headers onto an
 * OkHttp request, and enqueues it on the shared client from HttpUtility. Every failure is reported
 * with the same fixed message, so the callback cannot tell a network error from an error status or
 * a failed read.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.HttpUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class NotificationIconDownloadProcessor extends Processor {
    private static final String URL = "http://localhost.com";

    public void request(Context context, final String id, final RequestCallback<byte[]> callback) {
        // The map stays empty, so getUrlWithParameters receives no parameters to add.
        Map<String, String> params = new HashMap<>();

        String mUrl = URL;
        // An id of "42" gives the base followed by "/42"; the id is not encoded, and a null id
        // makes concat throw.
        mUrl = mUrl.concat("/").concat(id);
        String url = Utility.getUrlWithParameters(mUrl, params);
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1013, "v5");

        OkHttpClient client = HttpUtility.getInstance().getOkHttpClient();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);

        for (String key : headers.keySet()) {
            String value = headers.get(key);
            requestBuilder.addHeader(key, value);
        }

        // No method is set on the builder, so OkHttp sends a GET.
        okhttp3.Request request = requestBuilder.build();

        // enqueue returns at once, and OkHttp calls back on its own worker thread, not the Android
        // main thread, so the callback must not touch views directly.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onRequestFailed("No Response from server");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A successful response is reported with its body bytes; an HTTP error status or a
                // failed body read is reported as a failure.
                if (!response.isSuccessful()) {
                    // Closing the unread response releases its connection back to the client.
                    response.close();
                    callback.onRequestFailed("No Response from server");
                    return;
                }
                byte[] bytes;
                try {
                    bytes = response.body().bytes();
                } catch (IOException e) {
                    callback.onRequestFailed("No Response from server");
                    return;
                }
                callback.onRequestSuccess(bytes);
            }
        });
    }

}

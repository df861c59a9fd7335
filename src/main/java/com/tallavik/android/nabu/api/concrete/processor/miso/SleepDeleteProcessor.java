/*
 * Deletes a user's sleep records in a time range by sending an HTTP DELETE with a form body
 * through OkHttp. request() builds the range parameters, the per-user URL from service.getId, and
 * the headers, then enqueues the call on the shared HttpUtility client. The reply body is read as
 * text and mapped to NabuStatus, and the callback gets true only for status 1.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.synapsesdk.HttpUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SleepDeleteProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/sleep/");

    public void request(Context context, long from, long to, RequestCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        // Milliseconds become whole seconds by integer division, as in the add request, so 2000999
        // ms gives "2000".
        params.put("start_time", Long.toString(from / 1000));
        params.put("end_time", Long.toString(to / 1000));
        params.put("delete_type", "range");

        // The path is the inherited service's id for this context plus .json, so an id of "u7"
        // gives .../api/sleep/u7.json.
        String url = URL.concat(service.getId(context)).concat(".json");
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1010, "v5");

        OkHttpClient client = HttpUtility.getInstance().getOkHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        for (String key : headers.keySet()) {
            String value = headers.get(key);
            requestBuilder.addHeader(key, value);
        }

        // HashMap iteration order is unspecified, so the field order in the form body may vary,
        // but the same three fields are always sent.
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }

        // delete(body) makes this a DELETE request that carries the form-encoded fields as its
        // body.
        requestBuilder.delete(builder.build());
        Request request = requestBuilder.build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not the
        // Android main thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body as text and closes it, so the response needs no
                // separate close afterwards.
                String str = response.body().string();

                try {
                    NabuStatus nabuStatus = mapper.readValue(str, NabuStatus.class);
                    boolean result = nabuStatus.status == 1;
                    callback.onRequestSuccess(result);
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        });
    }
}

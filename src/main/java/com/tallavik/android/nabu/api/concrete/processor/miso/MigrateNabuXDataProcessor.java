/*
 * Triggers a server-side migration with a bodyless POST and hands the first MigrateStatus of the
 * returned JSON array to the callback. request() gets the headers and passes the static URL to
 * getRequest(), which builds the Volley request that goes onto the inherited queue. The raw
 * response and error messages are logged only when enableLog is true.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.MigrateStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class MigrateNabuXDataProcessor extends Processor {
    private static String URL = "https://api.example".concat("/api/band/migrate_nabux");
    /**
     * Instance flag, false by default and never set anywhere in this class; when true, raw
     * response bodies and error messages go to Logger.
     */
    boolean enableLog = false;

    public void request(Context context, RequestCallback<MigrateStatus> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1013, "v5");
        Request request = getRequest(URL, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String url, Map<String, String> headers, final RequestCallback<MigrateStatus> callback) {
        CustomStringRequest customStringRequest = new CustomStringRequest(
                Request.Method.POST,
                url,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (enableLog) {
                            Logger.d("download: response: " + response);
                        }
                        try {
                            // Only the first element is used and any others are ignored. An empty
                            // array [] makes array[0] throw ArrayIndexOutOfBoundsException, which
                            // the catch below turns into a failure.
                            MigrateStatus[] array = mapper.readValue(response, MigrateStatus[].class);
                            // When the parsed array is null, the failure callback is called.
                            if (array != null) {
                                callback.onRequestSuccess(array[0]);
                            } else {
                                throw new IllegalStateException("Response body is null");
                            }
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (enableLog) {
                            Logger.e(error.getMessage());
                        }
                        // Unlike the success path, this passes the raw VolleyError message through
                        // without APIErrorHandler, so the callback may receive null when the error
                        // has no message.
                        callback.onRequestFailed(error.getMessage());
                    }
                }
        );

        return customStringRequest;
    }
}

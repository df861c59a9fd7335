/*
 * Downloads a device's settings as XML with a Volley GET and deserializes them into NabuSettings
 * with Simple XML. request builds the per-device URL and the common headers from APIUtils, then
 * adds the request to the inherited queue. The listeners made in getRequest deliver either the
 * parsed settings or an error message to the callback. The same band_setting path is queried by
 * the HEAD processor, which reads only the last-modified time.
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
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.base.db.models.NabuSettings;

import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DownloadSettingsProcessor extends Processor {

    /**
     * A single Persister is shared by every instance through this static field, and only the
     * response listener uses it.
     */
    private final static Serializer serializer = new Persister();
    private static String URL = "https://api.example".concat("/api/band_setting/");
    /**
     * When true, raw responses and Volley error messages are logged. It is off by default and can
     * be changed only from within the package.
     */
    boolean enableLog = false;

    public void request(Context context, String deviceId, final RequestCallback<NabuSettings> callback) {
        // For deviceId "B7" the URL ends in "/api/band_setting/B7.xml".
        String url = URL.concat(deviceId).concat(".xml");
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service, 1012, "v5");

        Request request = getRequest(url, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String url, Map<String, String> headers, final RequestCallback<NabuSettings> callback) {
        return new CustomStringRequest(Request.Method.GET, url, headers,
                //------------------------
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (enableLog) {
                            Logger.d("download: response: " + response);
                        }
                        try {
                            // Passing false makes the read non-strict, so XML elements and
                            // attributes that NabuSettings does not map are skipped instead of
                            // causing a failure.
                            NabuSettings settings = serializer.read(NabuSettings.class, response, false);
                            callback.onRequestSuccess(settings);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors become failures, so onRequestSuccess is called only
                            // after the read has completed.
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                //--------------------------
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (enableLog) {
                            Logger.e(volleyError.getMessage());
                        }
                        // The raw Volley message is passed on here instead of APIErrorHandler's
                        // text, so it can be null for errors that carry no message.
                        callback.onRequestFailed(volleyError.getMessage());
                    }
                }

        );
    }


}

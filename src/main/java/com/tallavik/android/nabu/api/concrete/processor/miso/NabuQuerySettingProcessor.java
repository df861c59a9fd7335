/*
 * Fetches a user's SnsApplication settings with a GET filtered by OS and country, and delivers
 * them wrapped in an SnsAppList. request() fixes os to android and takes the country from
 * Utility.getCountryISO. getRequest() then builds the query URL and listeners, and the request
 * goes onto the inherited Volley queue. Both failure paths print a stack trace as well as calling
 * onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.SnsAppList;
import com.tallavik.android.nabu.api.models.SnsApplication;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.base.utils.Utility;

import java.util.Arrays;
import java.util.Map;

public class NabuQuerySettingProcessor extends Processor {
    private static final String URL = "https://api.example".concat("/api/setting/");

    public void request(Context context, String userId, RequestCallback<SnsAppList> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service,
                1011, "v5");
        String os = "android";
        String countryCode = Utility.getCountryISO(context);
        Request request = getRequest(os, countryCode, userId, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String os, String countryCode, String userId,
                               Map<String, String> headers, final RequestCallback<SnsAppList> callback) {
        // Values enter the URL by plain + concatenation without encoding; userId "u7" and country
        // "JP" give .../api/setting/u7.json?Os=android&country_code=JP. Any null value appears in
        // the URL as the text null.
        CustomStringRequest customStringRequest = new CustomStringRequest(
                Request.Method.GET,
                URL + userId + ".json?Os=" + os + "&country_code=" + countryCode,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSON null body yields a null array, and Arrays.asList then throws
                            // NullPointerException, which the catch turns into a failure. An empty
                            // array [] succeeds with an empty list.
                            SnsApplication[] snsApplications = mapper.readValue(response, SnsApplication[].class);

                            SnsAppList snsAppList = new SnsAppList();
                            // Arrays.asList returns a fixed-size list backed by the parsed array,
                            // so callers of appList cannot add or remove entries.
                            snsAppList.appList = Arrays.asList(snsApplications);
                            callback.onRequestSuccess(snsAppList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                        error.printStackTrace();
                    }
                }
        );

        return customStringRequest;
    }
}

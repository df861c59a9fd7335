/*
 * Fetches the current user's profile from Google's people endpoint with a given access token and
 * passes the first email address to the callback. request builds a GET through getRequest and adds
 * it to the queue inherited from Processor. Parsing and error mapping both happen in the Volley
 * listeners, so the result arrives asynchronously.
 */
package com.tallavik.android.nabu.api.concrete.processor.oAuth;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleEmailProcessor extends Processor {

    /**
     * The token is appended to this string as given, so the query ends with the raw token value.
     */
    private static final String URL = "https://www.googleapis.com/plus/v1/people/me?access_token=";

    public void request(String googleToken, final RequestCallback<String> callback) {
        // No extra parameters are sent, so null fills the map argument.
        Request request = getRequest(googleToken, null, callback);
        queue.add(request);
    }

    private Request getRequest(String googleToken, Map tokenParams, final RequestCallback<String> callback) {
        return new CustomStringRequest(Request.Method.GET,
                URL.concat(googleToken), tokenParams,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only the first entry of "emails" is used: a missing "emails" array or an
                    // empty one throws JSONException, while a first entry without "value" gives an
                    // empty string from optString.
                    String email = responseJson.getJSONArray("emails").getJSONObject(0).optString("value");
                    callback.onRequestSuccess(email);
                } catch (JSONException e) {
                    // Malformed or unexpected JSON is turned into a failure message rather than
                    // thrown out of the listener.
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and non-2xx statuses arrive here from Volley.
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                });
    }
}

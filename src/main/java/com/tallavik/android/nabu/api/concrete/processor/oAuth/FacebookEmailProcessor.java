/*
 * Looks up the email address tied to a Facebook access token through the Graph API "me" endpoint.
 * request queues a GET whose URL is the fixed prefix followed by the token, with no header map.
 * The listener parses the reply as a JSON object and passes its "email" field to the callback.
 * Parse failures and transport errors both reach onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.oAuth;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEmailProcessor extends Processor {
    private static final String URL = "https://graph.facebook.com/me?access_token=";

    public void request(Context context, String fbToken, RequestCallback<String> callback) {
        Request request = getRequest(fbToken, callback);
        queue.add(request);
    }

    private Request getRequest(String fbToken,
                               final RequestCallback<String> callback) {

        // The token is concatenated as the access_token query value, and null is passed in place
        // of a header map.
        CustomStringRequest request = new CustomStringRequest(Request.Method.GET,
                URL.concat(fbToken), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString returns an empty string when the reply has no email field, so a
                    // missing address arrives as success with "", not as a failure.
                    String result = obj.optString("email");
                    callback.onRequestSuccess(result);
                } catch (JSONException e) {
                    // Both catch branches report the same way. A reply that is not a JSON object
                    // fails in the constructor and ends up here.
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                } catch (Exception e) {
                    callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
            }
        });
        return request;
    }
}

/*
 * Fetches the current user's goals as JSON with a Volley GET and maps them into Goals with the
 * inherited Jackson mapper. request builds the URL from the id that service.getId returns, adds
 * the common headers from APIUtils and queues the request. getRequest's listeners hand the
 * callback either the parsed Goals or an error message. Both mapping errors and network errors are
 * turned into text by APIErrorHandler.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Map;

public class GoalProcessor extends Processor {

    private static final String URL = "https://api.example".concat("/api/goal/");

    public GoalProcessor() {

    }

    public void request(Context context, final RequestCallback<Goals> callback) {
        // For a user id of "42" the URL ends in "/api/goal/42.json". GoalUpdateProcessor sends its
        // PUT to this same path.
        String url = URL.concat(service.getId(context)).concat(".json");
        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service, 1013, "v5");

        Request request = getRequest(url, headers, callback);
        queue.add(request);
    }


    private Request getRequest(String url, Map<String, String> headers, final RequestCallback<Goals> callback) {
        return new CustomStringRequest(Request.Method.GET, url, headers,
                //----------------------------------
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try{
                            // The body is mapped only after Volley reports success, so an HTTP
                            // error never reaches this line.
                            Goals goals = mapper.readValue(response, Goals.class);
                            callback.onRequestSuccess(goals);
                        } catch (Exception e) {
                            // A reply that does not fit Goals is reported as a failure instead of
                            // a partial object.
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                //----------------------------------
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors get their text from APIErrorHandler, the same as
                        // mapping errors.
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                }
        );

    }
}

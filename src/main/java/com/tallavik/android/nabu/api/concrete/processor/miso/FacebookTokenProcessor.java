/*
 * Posts a Facebook user id, access token and token expiry to the server as JSON and reports
 * whether the server accepted them. request gets the common headers from APIUtils, builds the body
 * with getJsonStringBody and queues a Volley POST. The success listener maps the JSON reply into
 * NabuStatus with the inherited mapper. It then reports true only when the reply's status equals
 * 1.
 */
package com.tallavik.android.nabu.api.concrete.processor.miso;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomJsonObjectRequest;
import com.tallavik.android.nabu.api.models.NabuStatus;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class FacebookTokenProcessor extends Processor {

    private static final String URL = "https://api.example".concat("/api/facebook_token.json");

    public void request(Context context, String facebookId, String token, Date expiredDate, final RequestCallback<Boolean> callback) {

        Map<String, String> headers = APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");

        String jSon = getJsonStringBody(facebookId, token, expiredDate);
        Request request = getRequest(URL, jSon, headers, callback);
        queue.add(request);
    }

    private Request getRequest(String url, String jSon, Map<String, String> headers,
                               final RequestCallback<Boolean> callback) {

        return new CustomJsonObjectRequest(Request.Method.POST, url, jSon, headers,
                //----------------------------
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            NabuStatus status = mapper.readValue(response.toString(), NabuStatus.class);
                            // A status other than 1 still arrives through onRequestSuccess, as
                            // false. Only mapping errors and network errors reach onRequestFailed.
                            callback.onRequestSuccess(status.status == 1);
                        } catch (Exception e) {
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                //----------------------------
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }

                });
    }

    /**
     * Builds an object with the three keys uid, access_token and token_expires_at.
     */
    public String getJsonStringBody(String uid, String access_token, Date date) {
        try {
            JSONObject params = new JSONObject();
            params.put("uid", uid);
            params.put("access_token", access_token);
            // The expiry is sent in whole seconds. Integer division truncates, so 1500 ms becomes
            // 1.
            params.put("token_expires_at", date.getTime()/1000);

            return params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

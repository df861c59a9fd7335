/*
 * Fetches sleep records for a time range over HTTP and delivers them to a RequestCallback as a
 * NabuSleep array. getSleepData builds the query and OAuth headers and requires a current user. It
 * then either queues the GET at once or first refreshes and saves the access token, rebuilding the
 * headers from the saved token afterwards. getRequest turns a JSON array body into model objects
 * with the inherited mapper, and parse and network errors reach the caller through
 * onRequestFailed.
 */
package com.tallavik.android.nabu.api.concrete.processor.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.URLConfig;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.OAuthUtils;
import com.tallavik.android.nabu.base.db.models.NabuSleep;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.RazerUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * This retrieves the Sleep from Nabu
 * Use {@link RequestCallback} to process the result of the Sleep
 *  start and end times are in unix format
 */

public class SleepProcessor extends Processor
{
    /**
     * Public path appended to the fixed service host in getRequest.
     */
    public static final String URL = "/api/sleep.json";

    /**
     * Time bounds are unix timestamps sent as decimal text, so 1000 and 2000 become
     * start_time=1000 and end_time=2000; unlike the history lookup, no use_local parameter is
     * sent.
     */
    public void getSleepData(final Context context, final long startTimeUnix, final long endTimeUnix,
                             final String bandID, final String model,
                             final RequestCallback<NabuSleep[]> callback){

        // Validity and the token are both read once here, before the user check, and decide the
        // path for this call only.
        final boolean isValidAccessToken = OAuthUtils.isValidAccessToken(context);
        final String accessToken = OAuthUtils.getAccessToken(context);

        final Map<String, String> urlParams = new HashMap<>();
        urlParams.put("start_time", Long.toString(startTimeUnix));
        urlParams.put("end_time", Long.toString(endTimeUnix));
        // A null or empty band id or model is omitted from the query.
        if(!TextUtils.isEmpty(bandID)) urlParams.put("band_id",bandID);
        if (!TextUtils.isEmpty(model)) urlParams.put("model", model);


        // Headers carry the access token read above; a refresh below reads the new one.
        final Map<String, String> headers =
                APIUtils.getThirdPartyOAuthRequestHeaders(context, accessToken,
                        "v5");
        RazerUser user = this.service.getCurrentUser(context);
        // The callback is used without a null check here and below, so callers must always pass
        // one; with no user nothing is queued and no refresh starts.
        if (user == null)
        {
            callback.onRequestFailed("User is null");
            return;
        }
        String userName = user.GetId();
        String md5 = user.GetToken();
        String client_id = URLConfig.OAUTH_APP_ID;
        String[] scopes = URLConfig.OATH_SCOPES;


        // With a valid token the request goes out with the headers built above.
        if (isValidAccessToken){
            startDownload(urlParams, headers, callback);
        } else {
            RequestCallback<Token> getToken = new RequestCallback<Token>() {
                @Override
                public void onRequestSuccess(Token result) {
                    // The token must be saved first because the next line reads it back through
                    // getAccessToken.
                    OAuthUtils.saveAccessToken(context, result);
                    startDownload(urlParams, APIUtils.getThirdPartyOAuthRequestHeaders(context, OAuthUtils.getAccessToken(context), "v5"), callback);
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    // A refresh failure ends the call: its message goes to the caller and no
                    // download is made.
                    callback.onRequestFailed(errorMessage);
                }
            };
            APIModule.getInstance().provideMisoService().newTokenRefreshProcessor()
                    .request(context, client_id,getToken);
        }
    }

    private void startDownload(Map<String,String> urlParams, Map<String, String>headers,
                               RequestCallback<NabuSleep[]> callback){
        Request request = getRequest(urlParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(final Map<String,String> urlParams, final Map<String, String>headers,
                               final RequestCallback<NabuSleep[]> callback){
        String authUrl  = "https://nabu.razersynapse.com";
        String url = authUrl.concat(URL);
        // Parameters go into the URL through Utility.getUrlWithParameters because this GET carries
        // no body.
        String urlWithParams = Utility.getUrlWithParameters(url,urlParams);

        return new CustomStringRequest(Request.Method.GET, urlWithParams, headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing as a JSONArray first rejects any body that is not a JSON
                            // array and lets "[]" return an empty array without the mapper.
                            JSONArray responseArray = new JSONArray(response);
                            if(responseArray.length() == 0){
                                callback.onRequestSuccess(new NabuSleep[0]);
                                return;
                            }

                            NabuSleep[] sleep = mapper.readValue(response, NabuSleep[].class);
                            callback.onRequestSuccess(sleep);

                        }catch (Exception e){
                            // This also catches exceptions thrown by the caller's own
                            // onRequestSuccess, which are then reported through onRequestFailed.
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures and non-success HTTP statuses arrive here as a
                        // VolleyError.
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                });
    }
}

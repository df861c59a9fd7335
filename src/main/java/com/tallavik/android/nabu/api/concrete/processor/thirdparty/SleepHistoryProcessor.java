/*
 * Fetches sleep history records over HTTP and hands them to a RequestCallback as a
 * NabuSleepHistory array. Each public overload only fills a map of query parameters and passes it
 * to processRequest. processRequest needs a current user and makes sure an access token is in
 * place, refreshing and saving one first when the stored token is not valid. It then queues a GET
 * request on the inherited Volley queue. The response listener turns a JSON array into model
 * objects with the inherited mapper, and a missing user, a refresh failure, a network error or a
 * parse error each reach the caller through onRequestFailed as a message.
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
import com.tallavik.android.nabu.base.db.models.NabuSleepHistory;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.RazerUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * This retrieves the SleepHistory from Nabu
 * Use {@link RequestCallback} to process the result of the SleepHistory
 * start and end times are in unix format
 */

public class SleepHistoryProcessor extends Processor
{
    /**
     * Path appended to the fixed service host in getRequest to form the request URL.
     */
    protected static final String URL = "/api/sleep_history.json";


    /**
     * Asks for the last days of history; for example days 7, an empty bandId and model, and
     * useLocal false give only the parameters days=7 and use_local=false.
     */
    public void getSleepHistoryData(Context context, int days, String bandId, String model,
                                    boolean useLocal,
                                    RequestCallback<NabuSleepHistory[]> callback)
    {
        Map<String,String> urlParams = new HashMap<>();
        urlParams.put("days" , String.valueOf(days));
        // TextUtils.isEmpty is true for both null and "", so a blank band id or model is left out
        // of the query rather than sent empty.
        if(!TextUtils.isEmpty(bandId)) urlParams.put("band_id",bandId);
        if(!TextUtils.isEmpty(model)) urlParams.put("model" , model);
        urlParams.put("use_local" , String.valueOf(useLocal));


        processRequest(context,urlParams,callback);
    }

    /**
     * Asks for history between two unix timestamps, sent as their decimal text in start_time and
     * end_time; callback must be non-null once a request is queued or a token refresh starts.
     */
    public void getSleepHistoryData(Context context, long startTimeUnix, long endTimeUnix,
                                    String bandId, String model,
                                    boolean useLocal,
                                    final RequestCallback<NabuSleepHistory[]> callback){

        Map<String,String> urlParams = new HashMap<>();
        urlParams.put("start_time" , String.valueOf(startTimeUnix));
        urlParams.put("end_time" , String.valueOf(endTimeUnix));
        if(!TextUtils.isEmpty(bandId)) urlParams.put("band_id",bandId);
        if(!TextUtils.isEmpty(model)) urlParams.put("model" , model);
        urlParams.put("use_local" , String.valueOf(useLocal));

        processRequest(context,urlParams,callback);

    }

    /**
     * Passes the caller's map through unchanged, so its keys and values become the query exactly
     * as given, with none of the use_local or range parameters the other overloads add.
     */
    public void getSleepHistoryData(Context context, Map<String, String>urlParams,
                                    RequestCallback<NabuSleepHistory[]> callback){
        processRequest(context,urlParams,callback);
    }


    private void processRequest(final Context context, final Map<String,String> urlParams,
                                final RequestCallback<NabuSleepHistory[]> callback){

        // Validity is read once, before the user check and before any request, so the choice
        // between downloading now and refreshing first is fixed for this call.
        final boolean isValidAccessToken = OAuthUtils.isValidAccessToken(context);
        final Map<String, String> headers =
                APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");
        RazerUser user = this.service.getCurrentUser(context);

        // Only this branch guards against a null callback; without a user, no request and no token
        // refresh are started.
        if(user == null){
            if(callback != null) callback.onRequestFailed("User Data was not found!");
            return;
        }

        String userName = user.GetId();
        String md5 = user.GetToken();
        String client_id = URLConfig.OAUTH_APP_ID;
        String[] scopes = URLConfig.OATH_SCOPES;


        // A valid stored token goes straight to the download; otherwise a refresh runs first and
        // the download starts only from its success callback.
        if(isValidAccessToken){
            startDownload(urlParams,headers,callback);
        }else {
            RequestCallback<Token> getToken = new RequestCallback<Token>() {
                @Override
                public void onRequestSuccess(Token result) {
                    // Saving before startDownload keeps the stored token current for later calls.
                    OAuthUtils.saveAccessToken(context, result);
                    startDownload(urlParams, headers, callback);
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    // A refresh failure ends the call: its message goes to the caller and no
                    // download is made.
                    callback.onRequestFailed(errorMessage);
                }
            };

            APIModule.getInstance().provideMisoService().newTokenRefreshProcessor().request(context, client_id,getToken);

        }

    }

    private void startDownload(Map<String,String> urlParams, Map<String, String>headers,
                               RequestCallback<NabuSleepHistory[]> callback){
        Request request = getRequest(urlParams, headers, callback);
        queue.add(request);
    }


    private Request getRequest(final Map<String,String> urlParams, final Map<String, String>headers,
                              final RequestCallback<NabuSleepHistory[]> callback){

        String authUrl  = "https://nabu.razersynapse.com";
        String url = authUrl.concat(URL);
        // Query parameters from the map are joined onto the URL by Utility.getUrlWithParameters,
        // since this GET sends no body.
        String urlWithParams = Utility.getUrlWithParameters(url,urlParams);

        return new CustomStringRequest(Request.Method.GET, urlWithParams, headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing as a JSONArray first makes any body that is not a JSON array
                            // throw and be reported as a failure, and lets an empty array "[]"
                            // return an empty result without calling the mapper.
                            JSONArray responseArray = new JSONArray(response);
                            if(responseArray.length() == 0){
                                callback.onRequestSuccess(new NabuSleepHistory[0]);
                                return;
                            }

                            NabuSleepHistory[] sleepHistory = mapper.readValue(response, NabuSleepHistory[].class);
                            callback.onRequestSuccess(sleepHistory);
                        }catch (Exception e){
                            // This catch also receives exceptions thrown by the caller's own
                            // onRequestSuccess in the try block, which are then reported through
                            // onRequestFailed.
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for transport failures and for non-success HTTP
                        // statuses; the message text comes from APIErrorHandler.
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                });
    }

}

/*
 * Fetches pulse readings for a time range given in milliseconds, converting the bounds to seconds
 * for the query. getPulseData does all the setup in one method: it checks the access token and
 * requires a current user. It then builds headers from the stored token and either downloads
 * directly or refreshes the token first, building new headers from the saved token. startDownload
 * queues the GET from getRequest, whose listener turns the JSON array into PulseData objects and
 * reports failures as messages.
 */
package com.tallavik.android.nabu.api.concrete.processor.thirdparty;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabu.api.concrete.URLConfig;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.Processor;
import com.tallavik.android.nabu.api.concrete.processor.oAuth.TokenRefreshProcessor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.PulseData;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.OAuthUtils;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.RazerUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PulseDataProcessor extends Processor {

    /**
     * Relative path; getRequest adds the host in front of it.
     */
    public static final String URL = "/api/pulse.json";

    @SuppressWarnings("unchecked")
    public void getPulseData(final Context context, long startTimeMS, long endTimeMS,
                             final RequestCallback<PulseData[]> callback) {
        // Validity is read at entry, before the user check, so it is computed even when the call
        // then fails for a missing user.
        final boolean needsRefresh = !OAuthUtils.isValidAccessToken(context);

        // The server expects times in seconds
        Map urlParams = new HashMap();
        // Integer division truncates, so 90500 ms becomes "90" and the remaining 500 ms are
        // dropped; negative values truncate toward zero.
        urlParams.put("start_time", Long.toString(startTimeMS / 1000L));
        urlParams.put("end_time", Long.toString(endTimeMS / 1000L));
        RazerUser razerUser = service.getCurrentUser(context);

        if (razerUser == null) {
            // A missing user ends the call with a fixed message, and no request is queued.
            callback.onRequestFailed("User is null");
            return;
        }

        String userId = razerUser.GetId();
        String userToken = razerUser.GetToken();

        final String clientId = URLConfig.OAUTH_APP_ID;
        final String[] requiredScopes = URLConfig.OATH_SCOPES;
        // The access token is read into the headers now; after a refresh the download gets new
        // headers with the refreshed token.
        final Map headers = APIUtils.getThirdPartyOAuthRequestHeaders(context, OAuthUtils.getAccessToken(context), "v5");

        if (!needsRefresh) {
            startDownload(urlParams, headers, callback);
        } else {
            APIModule modules = APIModule.getInstance();
            TokenRefreshProcessor tokenRefreshProcessor = modules.provideMisoService().newTokenRefreshProcessor();
            tokenRefreshProcessor.request(context, clientId, new RequestCallback<Token>() {
                @Override
                public void onRequestSuccess(Token result) {
                    // The save runs first so that getAccessToken, called for the new headers, can
                    // return the refreshed token.
                    OAuthUtils.saveAccessToken(context, result);
                    startDownload(urlParams, APIUtils.getThirdPartyOAuthRequestHeaders(context, OAuthUtils.getAccessToken(context), "v5"), callback);
                }

                @Override
                public void onRequestFailed(String message) {
                    // Refresh errors are passed on unchanged, and no download is attempted.
                    callback.onRequestFailed(message);
                }
            });
        }
    }


    private void startDownload(Map urlParams, Map headers, RequestCallback<PulseData[]> callback) {
        Request request = getRequest(urlParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(Map urlParams, Map headers, final RequestCallback<PulseData[]> callback) {

        String theURL = "https://api.fitness.example".concat(URL);

        // The seconds-based parameters are joined onto the base URL through Utility.
        theURL = Utility.getUrlWithParameters(theURL, urlParams);

        return new CustomStringRequest(Request.Method.GET, theURL, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing as a JSONArray first means a non-array body throws into the
                            // catch, and an empty array returns a zero-length result without
                            // running the mapper.
                            JSONArray array = new JSONArray(response);
                            if (array.length() == 0) {
                                callback.onRequestSuccess(new PulseData[0]);
                            } else {
                                PulseData[] pulseData = mapper.readValue(response, PulseData[].class);
                                callback.onRequestSuccess(pulseData);
                            }
                        } catch (Exception e) {
                            // Mapping errors and non-array bodies both end up here as failure
                            // messages.
                            callback.onRequestFailed(APIErrorHandler.getErrorMessage(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and non-2xx statuses are reported through the shared
                        // error handler.
                        callback.onRequestFailed(APIErrorHandler.getErrorMessage(error));
                    }
                });
    }
}

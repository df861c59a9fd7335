/*
 * Downloads fitness records for a single date or for a start/end time range, filtered by band and
 * model. processRequest needs a current user from the service and fails fast without one. It then
 * downloads with headers built from the stored access token, or first refreshes the token through
 * TokenRefreshProcessor, saves it, and builds new headers from the saved token. startDownload
 * queues the GET from getRequest, whose listener maps the JSON array into NabuFitness objects.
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
import com.tallavik.android.nabu.api.concrete.processor.oAuth.TokenRefreshProcessor;
import com.tallavik.android.nabu.api.concrete.volley.CustomStringRequest;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.OAuthUtils;
import com.tallavik.android.nabu.base.db.models.NabuFitness;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.RazerUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FitnessProcessor extends Processor {

    /**
     * Relative path; getRequest adds the host in front of it.
     */
    protected static final String URL = "/api/fitness.json";

    @SuppressWarnings("unchecked")
    public void getFitnessData(final Context context, long date, String bandId, String model,
                               final RequestCallback<NabuFitness[]> callback) {
        Map urlParams = new HashMap();
        // The date is sent as its decimal text, e.g. a long 1700000000 becomes "1700000000".
        urlParams.put("date", String.valueOf(date));
        // In this overload band_id and model are put unconditionally, so null or empty values go
        // to getUrlWithParameters as they are.
        urlParams.put("band_id", bandId);
        urlParams.put("model", model);

        processRequest(context, urlParams, callback);
    }
    public void getFitnessData(final Context context, long startTime, long endTime, String bandId, String model,
                               final RequestCallback<NabuFitness[]> callback) {
        Map urlParams = new HashMap();
        urlParams.put("start_time", String.valueOf(startTime));
        urlParams.put("end_time", String.valueOf(endTime));
        // The range overload leaves out empty or null filters instead, using TextUtils.isEmpty.
        if (!TextUtils.isEmpty(bandId)) {
            urlParams.put("band_id", bandId);
        }
        if (!TextUtils.isEmpty(model)) {
            urlParams.put("model", model);
        }

        processRequest(context, urlParams, callback);
    }

    @SuppressWarnings("unchecked")
    private void processRequest(final Context context, final Map urlParams, final RequestCallback<NabuFitness[]> callback) {

        // Token validity is read before the user check and is computed even when the request then
        // fails for a missing user.
        final boolean needsRefresh = !OAuthUtils.isValidAccessToken(context);

        RazerUser razerUser = service.getCurrentUser(context);

        if (razerUser == null) {
            // Fails with a fixed message before any header building or network work.
            callback.onRequestFailed("User is null");
            return;
        }

        String userId = razerUser.GetId();
        String userToken = razerUser.GetToken();

        final String clientId = URLConfig.OAUTH_APP_ID;
        final String[] requiredScopes = URLConfig.OATH_SCOPES;
        // These headers carry the access token read at this point; after a refresh the download
        // gets new ones with the refreshed token.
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
                    // Refresh errors arrive already mapped by getAuthErrorMessage and are passed
                    // on unchanged.
                    callback.onRequestFailed(message);
                }
            });
        }
    }

    private void startDownload(Map urlParams, Map headers, RequestCallback<NabuFitness[]> callback) {
        Request request = getRequest(urlParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(Map urlParams, Map headers, final RequestCallback<NabuFitness[]> callback) {

        String theURL = "https://api.fitness.example".concat(URL);

        // Parameters are joined onto the base URL through Utility.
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
                                callback.onRequestSuccess(new NabuFitness[0]);
                            } else {
                                // mapper is inherited from Processor.
                                NabuFitness[] fitness = mapper.readValue(response, NabuFitness[].class);
                                callback.onRequestSuccess(fitness);
                            }
                        } catch (Exception e) {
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

/*
 * Downloads fitness history records either for a number of days or for a start/end time range,
 * with optional band and model filters and a use_local flag. Both public overloads build a
 * query-parameter map and pass it to processRequest. processRequest checks the stored access token
 * and either downloads at once or first runs TokenRefreshProcessor, saves the new token, and then
 * downloads. startDownload queues the GET built by getRequest, whose listener maps the JSON array
 * into NabuFitnessHistory objects. Refresh failures reach the same callback as download failures.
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
import com.tallavik.android.nabu.base.db.models.NabuFitnessHistory;
import com.tallavik.android.nabu.base.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FitnessHistoryProcessor extends Processor {

    /**
     * Relative path; getRequest adds the host in front of it.
     */
    protected static final String URL = "/api/fitness_history.json";

    @SuppressWarnings("unchecked")
    public void getFitnessHistoryData(final Context context, int days, String bandId, String model, boolean useLocal,
                                      final RequestCallback<NabuFitnessHistory[]> callback) {
        Map urlParams = new HashMap();
        // Values are stored as strings because they become query parameters, so 7 days becomes
        // "7".
        urlParams.put("days", String.valueOf(days));
        // TextUtils.isEmpty treats null and "" alike, so a missing band id or model leaves that
        // filter out of the query.
        if (!TextUtils.isEmpty(bandId)) {
            urlParams.put("band_id", bandId);
        }
        if (!TextUtils.isEmpty(model)) {
            urlParams.put("model", model);
        }
        // use_local is sent every time, as "true" or "false".
        urlParams.put("use_local", String.valueOf(useLocal));

        processRequest(context, urlParams, callback);
    }
    @SuppressWarnings("unchecked")
    public void getFitnessHistoryData(final Context context, long startTime, long endTime, String bandId, String model, boolean useLocal,
                                      final RequestCallback<NabuFitnessHistory[]> callback) {
        Map urlParams = new HashMap();
        // Times are sent exactly as passed, without the millisecond-to-second division
        // PulseDataProcessor applies.
        urlParams.put("start_time", String.valueOf(startTime));
        urlParams.put("end_time", String.valueOf(endTime));
        if (!TextUtils.isEmpty(bandId)) {
            urlParams.put("band_id", bandId);
        }
        if (!TextUtils.isEmpty(model)) {
            urlParams.put("model", model);
        }
        urlParams.put("use_local", String.valueOf(useLocal));

        processRequest(context, urlParams, callback);
    }

    /**
     * Forwards an already built parameter map to the same token check and download path.
     */
    private void getFitnessHistoryData(Context context, Map urlParams, final RequestCallback<NabuFitnessHistory[]> callback) {
        processRequest(context, urlParams, callback);
    }

    @SuppressWarnings("unchecked")
    private void processRequest(final Context context, final Map urlParams, final RequestCallback<NabuFitnessHistory[]> callback) {
        // Validity is decided once, before any request is queued.
        final boolean needsRefresh = !OAuthUtils.isValidAccessToken(context);

        // The headers are built once here and passed to startDownload on both branches, including
        // after a refresh.
        final Map headers = APIUtils.getEmilyRequestHeaders(context, service, 1011, "v5");
        final String clientId = URLConfig.OAUTH_APP_ID;

        if (!needsRefresh) {
            startDownload(urlParams, headers, callback);
        } else {
            APIModule modules = APIModule.getInstance();
            // The refresh processor comes from the APIModule singleton's service, not from this
            // instance's service.
            TokenRefreshProcessor tokenRefreshProcessor = modules.provideMisoService().newTokenRefreshProcessor();
            tokenRefreshProcessor.request(context, clientId, new RequestCallback<Token>() {
                @Override
                public void onRequestSuccess(Token result) {
                    // The refreshed token is saved before the download is queued, so the stored
                    // token is updated even if the download then fails.
                    OAuthUtils.saveAccessToken(context, result);
                    startDownload(urlParams, headers, callback);
                }

                @Override
                public void onRequestFailed(String message) {
                    // The refresh failure message is passed on unchanged, and no download is
                    // attempted.
                    callback.onRequestFailed(message);
                }
            });
        }
    }

    private void startDownload(Map urlParams, Map headers, RequestCallback<NabuFitnessHistory[]> callback) {
        Request request = getRequest(urlParams, headers, callback);
        queue.add(request);
    }

    private Request getRequest(Map urlParams, Map headers, final RequestCallback<NabuFitnessHistory[]> callback) {

        String theURL = "https://api.fitness.example".concat(URL);

        // The parameter map is joined onto the base URL through Utility before the request is
        // built.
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
                                callback.onRequestSuccess(new NabuFitnessHistory[0]);
                            } else {
                                // mapper is inherited from Processor and maps each array element
                                // to a NabuFitnessHistory.
                                NabuFitnessHistory[] fitnessHistory = mapper.readValue(response, NabuFitnessHistory[].class);
                                callback.onRequestSuccess(fitnessHistory);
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

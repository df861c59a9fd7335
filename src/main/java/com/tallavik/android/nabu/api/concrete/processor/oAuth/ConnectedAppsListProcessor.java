/*
 * Fetches the applications the current user has authorized, using the same token check as
 * ConnectedAppRevokeProcessor. getConnectedApps reads the user id, refresh token and access token.
 * An empty access token or a failed validation triggers a refresh, and the new token is saved
 * before processRequest runs. A valid token goes straight to processRequest. processRequest queues
 * a GET on the user's authorized-apps path, and the listener returns a ConnectedApp array, which
 * is zero-length when the server lists none.
 */
package com.tallavik.android.nabu.api.concrete.processor.oAuth;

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
import com.tallavik.android.nabu.api.models.ConnectedApp;
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.OAuthUtils;

import java.util.Map;

import org.json.JSONArray;

public class ConnectedAppsListProcessor extends Processor {
    protected static final String URL = URLConfig.OAUTH_ENDPOINT.concat("/api/1/authorized_apps/");

    public void getConnectedApps(final Context context, final String clientId, final RequestCallback<ConnectedApp[]> callback) {
        // The user id is read once and captured, because the GET path is built from it later
        // inside an asynchronous callback.
        final String uuid = service.getCurrentUser(context).GetId();
        final String refreshToken = service.getRefreshToken(context);
        final String accessToken = OAuthUtils.getAccessToken(context);
        // The header map is built once, before any refresh, and every path to processRequest
        // reuses this same map.
        final Map<String, String> auth = APIUtils.getOAuthRequestHeaders(context);

        // Both null and "" count as no token, so the validation request is skipped and a refresh
        // runs directly.
        if (TextUtils.isEmpty(accessToken)) {
            // there's no token for first time, refresh it
            refreshAccessToken(context, clientId, uuid, refreshToken, auth, callback);
        } else {
            // there's token, check its validity
            APIModule.getInstance().provideMisoService().newTokenValidationProcessor()
                    .request(context, accessToken, new RequestCallback<Boolean>() {
                // The Boolean result is not inspected; any success callback from the validation
                // processor is taken as a valid token.
                @Override
                public void onRequestSuccess(Boolean result) {
                    // token is valid, continue with the request
                    processRequest(uuid, auth, callback);
                }

                // Any validation failure, including a network error, is treated as an expired
                // token and leads to a refresh.
                @Override
                public void onRequestFailed(String error) {
                    // token is expired/revoked, refresh it
                    refreshAccessToken(context, clientId, uuid, refreshToken, auth, callback);
                }
            });
        }
    }

    /**
     * The caller's callback is carried through so the chain finishes either in processRequest
     * after a successful refresh or in the caller's onRequestFailed.
     */
    private void refreshAccessToken(final Context context,
                                    final String clientId,
                                    final String uuid, final String refreshToken,
                                    final Map<String, String> auth,
                                    final RequestCallback<ConnectedApp[]> callback) {
        APIModule.getInstance().provideMisoService().newTokenRefreshProcessor()
                .request(context, clientId, new RequestCallback<Token>() {
            @Override
            public void onRequestSuccess(final Token result) {
                // save latest access token
                OAuthUtils.saveAccessToken(context, result);
                // The fresh token is stored before the GET is queued.
                processRequest(uuid, auth, callback);
            }

            @Override
            public void onRequestFailed(String error) {
                // The refresh error is forwarded unchanged, and no GET is attempted.
                callback.onRequestFailed(error);
            }
        });
    }

    private void processRequest(String uuid, Map<String, String> auth, RequestCallback<ConnectedApp[]> callback) {
        Request request = getRequest(uuid, auth, callback);
        queue.add(request);
    }

    private Request getRequest(String uuid, Map<String, String> auth,
                               final RequestCallback<ConnectedApp[]> callback) {

        // The path is the base URL followed by the user id, so user "u1" gives a path ending in
        // "authorized_apps/u1".
        CustomStringRequest request = new CustomStringRequest(Request.Method.GET, URL.concat(uuid) , auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ConnectedApp[] result;
                try {
                    // an empty array means no connected apps, nothing to map
                    JSONArray array = new JSONArray(response);
                    if (array.length() == 0) {
                        // Callers get a zero-length array rather than null, so they can iterate
                        // the result without a null check.
                        callback.onRequestSuccess(new ConnectedApp[0]);
                        return;
                    } else {
                        // A non-empty array goes through the inherited mapper, and an element that
                        // does not fit ConnectedApp raises into the catch below.
                        result = mapper.readValue(response, ConnectedApp[].class);
                        callback.onRequestSuccess(result);
                    }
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

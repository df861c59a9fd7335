/*
 * Revokes one connected application's authorization for the current user. revokeToken reads the
 * user id and stored access token, then takes one of three paths. With no token it refreshes
 * first. With a token it asks the validation processor, and if validation fails it refreshes as
 * well. Each path that ends with a usable token calls processRequest, which queues a DELETE for
 * the user id and client id. A refreshed token is saved through OAuthUtils before the DELETE is
 * queued, and any refresh failure is passed straight to the caller's callback.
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
import com.tallavik.android.nabu.api.models.Token;
import com.tallavik.android.nabu.api.utils.APIErrorHandler;
import com.tallavik.android.nabu.api.utils.APIUtils;
import com.tallavik.android.nabu.api.utils.OAuthUtils;

import java.util.Map;

public class ConnectedAppRevokeProcessor extends Processor {
    protected static final String URL = URLConfig.OAUTH_ENDPOINT
            .concat("/api/1/authorized_apps/");

    public void revokeToken(final Context context, final String clientId, final RequestCallback<Boolean> callback) {
        // getCurrentUser must return a user here. Its id is read at once and captured for the
        // later DELETE path.
        final String uuid = service.getCurrentUser(context).GetId();
        service.getRefreshToken(context);
        final String accessToken = OAuthUtils.getAccessToken(context);
        // The header map is built once, before any refresh, and the same map is reused by
        // whichever path reaches processRequest.
        final Map<String, String> auth = APIUtils.getOAuthRequestHeaders(context);

        // TextUtils.isEmpty treats both null and "" as missing, so either one goes straight to a
        // refresh without a validation round trip.
        if (TextUtils.isEmpty(accessToken)) {
            // there's no token for first time, refresh it
            refreshAccessToken(context, uuid, clientId, auth, callback);
        } else {
            // there's token, check its validity
            APIModule.getInstance().provideMisoService().newTokenValidationProcessor()
                    .request(context, accessToken, new RequestCallback<Boolean>() {
                        // The Boolean result is not inspected; any success callback from the
                        // validation processor is taken as a valid token.
                        @Override
                        public void onRequestSuccess(Boolean result) {
                            // token is valid, continue with the request
                            processRequest(uuid, clientId, auth, callback);
                        }

                        // Any validation failure, including a transport error, leads to a refresh
                        // instead of an error for the caller.
                        @Override
                        public void onRequestFailed(String error) {
                            // token is expired/revoked, refresh it
                            refreshAccessToken(context, uuid, clientId, auth, callback);
                        }
                    });
        }
    }

    /**
     * The caller's callback is threaded through so the chain ends either in processRequest after a
     * successful refresh or in onRequestFailed.
     */
    private void refreshAccessToken(final Context context,
                                    final String uuid,
                                    final String clientId,
                                    final Map<String, String> auth,
                                    final RequestCallback<Boolean> callback) {
        APIModule.getInstance().provideMisoService().newTokenRefreshProcessor()
                .request(context, clientId, new RequestCallback<Token>() {
            @Override
            public void onRequestSuccess(final Token result) {
                // save latest access token
                OAuthUtils.saveAccessToken(context, result);
                // The DELETE is queued only after the new token has been saved.
                processRequest(uuid, clientId, auth, callback);
            }

            @Override
            public void onRequestFailed(String error) {
                // The refresh error text reaches the caller unchanged, and no DELETE is attempted.
                callback.onRequestFailed(error);
            }
        });
    }

    private void processRequest(String uuid, String clientId, Map<String,
            String> auth, RequestCallback<Boolean> callback) {
        Request request = getRequest(uuid, clientId, auth, callback);
        queue.add(request);
    }

    private Request getRequest(String uuid, String clientId, Map<String, String> auth,
                               final RequestCallback<Boolean> callback) {

        // The path is the base URL, the user id, a slash, then the client id. User "u1" and client
        // "c9" give a path ending in "authorized_apps/u1/c9".
        CustomStringRequest request = new CustomStringRequest(Request.Method.DELETE, URL.concat(uuid).concat("/").concat(clientId), auth, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any successful response counts as revoked; the body is not read.
                callback.onRequestSuccess(true);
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

/*
 * Builds the header maps sent with API requests, with each builder creating a new HashMap per
 * call. Most builders add a User-Agent read from shared preferences through addUserAgentToHeader.
 * Authorization takes one of three forms: a uuid and token pair from the service's current user, a
 * Bearer token from the access token stored by OAuthUtils, or an OAuth token passed in by the
 * caller.
 */
package com.tallavik.android.nabu.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.synapsesdk.RazerUser;

import java.util.HashMap;
import java.util.Map;

public class APIUtils {

    /**
     * Selectors for the Content-Type set by the user-token builder; CONTENT_TYPE_NONE, or any
     * other value, adds no Content-Type header.
     */
    public static final int CONTENT_TYPE_URLENCODED = 1010;
    public static final int CONTENT_TYPE_JSON = 1011;
    public static final int CONTENT_TYPE_XML = 1012;

    public static final int CONTENT_TYPE_NONE = 1013;

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final String HEADER_ACCEPT_VERSION = "Accept-Version";
    private static final String USER_AGENT = "User-Agent";

    public static final String ACCEPT_VERSION_V5 = "v5";


    public static Map<String, String> getEmptyHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers = addUserAgentToHeader(context, headers);
        return headers;
    }

    public static Map<String, String> getFormHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
        headers = addUserAgentToHeader(context, headers);
        return headers;
    }

    /**
     * When the service reports no current user, the map returns early with only Content-Type and
     * Accept-Version, carrying neither Authorization nor User-Agent. With a user,
     * CONTENT_TYPE_JSON and v5 give four headers: Content-Type application/json, Accept-Version
     * v5, the uuid/token Authorization and User-Agent.
     */
    public static Map<String, String> getEmilyRequestHeaders(Context context, SynapseService service, int contentType, String acceptVersion) {
        Map<String, String> headers = new HashMap<>();
        if (contentType == CONTENT_TYPE_URLENCODED) {
            headers.put(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
        } else if (contentType == CONTENT_TYPE_JSON) {
            headers.put(HEADER_CONTENT_TYPE, "application/json");
        } else if (contentType == CONTENT_TYPE_XML) {
            headers.put(HEADER_CONTENT_TYPE, "application/xml");
        }
        if (!TextUtils.isEmpty(acceptVersion)) {
            headers.put(HEADER_ACCEPT_VERSION, acceptVersion);
        }
        RazerUser user = service.getCurrentUser(context);
        if (user == null) {
            return headers;
        }
        headers.put(HEADER_AUTHORIZATION, Utility.buildString("Emily uuid=\"", user.GetId(), "\" token=\"", user.GetToken(), "\""));
        headers = addUserAgentToHeader(context, headers);
        return headers;
    }

    /**
     * Reads the stored token without checking its expiry; when nothing is stored, getAccessToken
     * returns an empty string and the header becomes just Bearer followed by a space.
     */
    public static Map<String, String> getOAuthRequestHeaders(Context context) {
        // Read the stored access token
        String accessToken = OAuthUtils.getAccessToken(context);
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT_VERSION, ACCEPT_VERSION_V5);
        headers.put(HEADER_AUTHORIZATION, Utility.buildString("Bearer ", accessToken));
        headers = addUserAgentToHeader(context, headers);
        return headers;
    }

    /**
     * Sets only Accept-Version and Authorization, with no User-Agent; the version is stored as
     * given, even null, since HashMap accepts null values.
     */
    public static Map<String, String> getThirdPartyOAuthRequestHeaders(Context context, String token, String version) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_ACCEPT_VERSION, version);
        headers.put(HEADER_AUTHORIZATION, Utility.buildString("OAuth token=\"", token, "\""));
        return headers;
    }

    /**
     * Creates a map when given null, otherwise fills and returns the same map, replacing any
     * User-Agent already present.
     */
    public static Map<String, String> addUserAgentToHeader(Context context, Map<String, String> headers) {
        if (headers == null)
            headers = new HashMap<>();
        headers.put(USER_AGENT, APIUtils.getUserAgent(context));
        return headers;
    }


    private static String getUserAgent(Context context) {
        return SharedPrefUtility.getUserAgent(context);
    }
}

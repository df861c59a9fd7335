/*
 * Maps a failed network request to one of a fixed set of short status strings that callers compare
 * against the constants below. getErrorMessage looks at the server's response body first: a
 * heavy-load phrase in the raw text, then a JSON array of error objects, then a single auth error
 * object, turning known OAuth-style codes into a token, scope or server status. Only when that
 * yields nothing does it fall back to the exception's Volley subtype. getAuthErrorMessage reverses
 * that order, and both use the shared ObjectMapper from UtilityModule and end in UNKNOWN ERROR
 * when nothing matches.
 */
package com.tallavik.android.nabu.api.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.error.AuthError;
import com.tallavik.android.nabu.base.di.UtilityModule;

/**
 * Every value either method returns is one of these constants, so callers can compare results
 * against them with equals.
 */
public final class APIErrorHandler {
    public static final String NETWORK_ERROR = "NETWORK ERROR";
    private static final String SERVER_ERROR = "SERVER ERROR";
    private static final String CONNECTION_ERROR = "CONNECTION ERROR";
    private static final String REQUEST_TIMEDOUT = "REQUEST TIMEDOUT";
    private static final String AUTHENTICATION_FAILED = "AUTHENTICATION FAILED";
    private static final String PARSING_FAILED = "PARSING FAILED";
    private static final String UNKNOWN_ERROR = "UNKNOWN ERROR";
    private static final String INVALID_TOKEN = "INVALID TOKEN";
    protected static final String INVALID_SCOPE = "INVALID SCOPE";
    public static final String SERVER_UNDER_HIGH_LOAD_ERROR = "SERVER UNDER HIGH LOAD";

    /**
     * Returns UNKNOWN ERROR for null input. A VolleyError with no networkResponse returns NETWORK
     * ERROR before any subtype check, so a TimeoutError or NoConnectionError raised without a
     * response yields NETWORK ERROR rather than REQUEST TIMEDOUT or CONNECTION ERROR.
     */
    public static String getErrorMessage(Exception ex) {
        try {
            if (ex != null) {
                if (ex instanceof VolleyError) {
                    VolleyError error = (VolleyError) ex;
                    if (error.networkResponse == null)
                        return NETWORK_ERROR;
                    // Decodes the raw body bytes with the platform default charset.
                    final String response = new String(error.networkResponse.data);
                    ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
                    // Starts empty so that when parsing fails the code matches none of the
                    // comparisons below and control falls through to the subtype checks.
                    String errorCode = "";
                    try {
                        try {
                            // Tested on the raw text before any JSON parsing, so a body containing
                            // this phrase returns immediately whatever its status code.
                            if (!TextUtils.isEmpty(response)
                                    && response.contains("This website is under heavy load")) {
                                return SERVER_UNDER_HIGH_LOAD_ERROR;
                            }
                            Logger.e(response);
                            // Reads the body as a JSON array of Error objects and takes the first
                            // element's message as the code; a first message of invalid_token, for
                            // instance, ends up as INVALID TOKEN.
                            com.tallavik.android.nabu.api.models.error.Error[] errorResponse = mapper.readValue(response,
                                    com.tallavik.android.nabu.api.models.error.Error[].class);
                            if (errorResponse != null) {
                                errorCode = errorResponse[0].errorMessage;
                            }
                        } catch (JsonMappingException e1) {
                            // A body that does not map onto the array type raises
                            // JsonMappingException and is reread as a single AuthError object.
                            // Malformed JSON raises a different exception, skips this retry and
                            // lands in the outer catch, as does a failure of this second read,
                            // leaving errorCode empty.
                            AuthError authError = mapper.readValue(response, AuthError.class);
                            errorCode = authError.errorCode;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Matching ignores case: access_denied and invalid_token give INVALID TOKEN,
                    // invalid_scope gives INVALID SCOPE and the other listed codes give SERVER
                    // ERROR. A null code from either parsed object throws here and is caught,
                    // which, like an unlisted code, sends control on to the subtype checks.
                    try {
                        Logger.e("error: " + errorCode);
                        if (errorCode.equalsIgnoreCase("access_denied")) {
                            return INVALID_TOKEN;
                        } else if (errorCode.equalsIgnoreCase("invalid_token")) {
                            return INVALID_TOKEN;
                        } else if (errorCode.equalsIgnoreCase("invalid_scope")) {
                            return INVALID_SCOPE;
                        } else if (errorCode.equalsIgnoreCase("invalid_request")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("unauthorized_client")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("unsupported_response_type")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("access_denied")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("unsupported_response_type")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("server_error")) {
                            return SERVER_ERROR;
                        } else if (errorCode.equalsIgnoreCase("temporarily_unavailable")) {
                            return SERVER_ERROR;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested first or it would report NETWORK ERROR.
                if (ex instanceof NoConnectionError) {
                    return CONNECTION_ERROR;
                } else if (ex instanceof ServerError) {
                    return SERVER_ERROR;
                } else if (ex instanceof NetworkError) {
                    return NETWORK_ERROR;
                } else if (ex instanceof TimeoutError) {
                    return REQUEST_TIMEDOUT;
                } else if (ex instanceof AuthFailureError) {
                    return AUTHENTICATION_FAILED;
                } else if (ex instanceof ParseError) {
                    return PARSING_FAILED;
                }
            }
        } catch (Exception e) {
            // Anything unexpected above, such as a null data array in the response, ends in
            // UNKNOWN ERROR instead of propagating.
            e.printStackTrace();
        }
        return UNKNOWN_ERROR;
    }

    /**
     * Unlike getErrorMessage, the exception subtype wins here, and the body is parsed only for a
     * VolleyError outside the six listed subtypes. That body is read as an array of AuthError
     * objects and the first element's errorDesc is compared. An unlisted code, an empty array, a
     * null errorDesc or a parse failure all give UNKNOWN ERROR.
     */
    public static String getAuthErrorMessage(Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
            if (ex instanceof NoConnectionError) {
                return CONNECTION_ERROR;
            } else if (ex instanceof ServerError) {
                return SERVER_ERROR;
            } else if (ex instanceof NetworkError) {
                return NETWORK_ERROR;
            } else if (ex instanceof TimeoutError) {
                return REQUEST_TIMEDOUT;
            } else if (ex instanceof AuthFailureError) {
                return AUTHENTICATION_FAILED;
            } else if (ex instanceof ParseError) {
                return PARSING_FAILED;
            } else if (ex instanceof VolleyError) {
                VolleyError error = (VolleyError) ex;
                if (error.networkResponse == null)
                    return NETWORK_ERROR;
                final String response = new String(error.networkResponse.data);
                ObjectMapper mapper = UtilityModule.getInstance().provideObjectMapper();
                try {
                    AuthError[] errorResponse = mapper.readValue(response, AuthError[].class);
                    String errorCode = errorResponse[0].errorDesc;
                    if (errorCode.equalsIgnoreCase("access_denied")) {
                        return INVALID_TOKEN;
                    } else if (errorCode.equalsIgnoreCase("invalid_token")) {
                        return INVALID_TOKEN;
                    } else if (errorCode.equalsIgnoreCase("invalid_scope")) {
                        return INVALID_SCOPE;
                    } else if (errorCode.equalsIgnoreCase("invalid_request")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("unauthorized_client")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("unsupported_response_type")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("access_denied")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("unsupported_response_type")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("server_error")) {
                        return SERVER_ERROR;
                    } else if (errorCode.equalsIgnoreCase("temporarily_unavailable")) {
                        return SERVER_ERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return UNKNOWN_ERROR;
    }
}

package com.tallavik.synapsesdk.cop;

/**
 * Base of the requests to the OAuth server. URL is set by SynapseSDK.SetoAuthAddress.
 */
public abstract class OAuthRequest {
    public static String URL = null;
}

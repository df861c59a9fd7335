/*
 * Holds the endpoint addresses, the oAuth app id and a scope list. The DEBUG flag picks test or
 * production values for each endpoint.
 */
package com.tallavik.android.nabu.api.concrete;

public class URLConfig {

    private static final boolean DEBUG = false;

    public static final String MISO_TEST_ENDPOINT = "http://203.0.113.10";
    public static final String MISO_PROD_ENDPOINT = "https://api.example";

    /**
     * A compile-time constant, because every part of it is final. With DEBUG false it resolves to
     * the production address.
     */
    public static final String MISO_ENDPOINT = DEBUG ? MISO_TEST_ENDPOINT : MISO_PROD_ENDPOINT;

    /**
     * These fields are not final. SYNAPSE_ENDPOINT and OAUTH_ENDPOINT below are computed once at
     * class initialization, so reassigning a test or production field later does not change them.
     */
    public static String OAUTH_TEST_ENDPOINT = "http://203.0.113.11";
    public static String OAUTH_PROD_ENDPOINT = "https://auth.example";
    public static String OAUTH_APP_ID = "YOUR_OAUTH_APP_ID";

    public static String SYNAPSE_TEST_ENDPOINT = "http://203.0.113.12";
    public static String SYNAPSE_PROD_ENDPOINT = "https://account.example";
    /**
     * Lists COMPLETE before COP, the reverse of SynapseServiceImpl.SCOPES. The Scope values are
     * constant strings, so reading them does not initialize SynapseServiceImpl.
     */
    public static String[] OATH_SCOPES = new String[]
            {
                    SynapseServiceImpl.Scope.COMPLETE,
                    SynapseServiceImpl.Scope.COP
            };
    public static String SYNAPSE_ENDPOINT = DEBUG ? SYNAPSE_TEST_ENDPOINT : SYNAPSE_PROD_ENDPOINT;
    public static String OAUTH_ENDPOINT = DEBUG ? OAUTH_TEST_ENDPOINT : OAUTH_PROD_ENDPOINT;

}

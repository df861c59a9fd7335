package com.tallavik.synapsesdk;

/**
 * NONE leaves the SDK without an authenticator; COMMS uses the account authenticator of the
 * device (see CommsAuthenticator).
 */
public enum AuthenticatorType
{
    NONE,
    COMMS
}

/*
 * Outcome of an OAuth token refresh: SUCCESS once new credentials are stored, otherwise FAILED.
 */
package com.tallavik.synapsesdk;

public enum RefreshTokenResponse
{
    SUCCESS,
    FAILED
}

package com.tallavik.synapsesdk;

/**
 * Kind of login ID. OAUTH marks a login kept by OAuth tokens alone.
 */
public enum LoginType
{
    Email,
    Phone,
    OAUTH
}

package com.tallavik.synapsesdk;

/**
 * Thrown when the OAuth refresh token is missing or is refused.
 */
public class InvalidRefreshTokenException extends Exception
{
}

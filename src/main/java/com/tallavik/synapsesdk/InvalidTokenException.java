package com.tallavik.synapsesdk;

/**
 * Thrown when the COP token of the current user is no longer accepted.
 */
public class InvalidTokenException extends Exception
{
}

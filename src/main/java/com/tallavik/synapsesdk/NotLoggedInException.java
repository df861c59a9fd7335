package com.tallavik.synapsesdk;

/**
 * Thrown when no user could be logged in.
 */
public class NotLoggedInException extends Exception
{
}

package com.tallavik.synapsesdk;

/**
 * Thrown when a user data value is out of range. The field names the value that was refused.
 */
public class RazerArgumentException extends IllegalArgumentException
{
    public RazerArgumentException(String field, String message)
    {
        super(field + ": " + message);
    }
}

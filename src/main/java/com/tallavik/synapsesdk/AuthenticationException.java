package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.CopResponse;

/**
 * Thrown when a login, registration or token exchange is refused.
 */
public class AuthenticationException extends CopException
{
    public AuthenticationException(CopResponse response)
    {
        super(response);
    }
}

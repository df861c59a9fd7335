/*
 * Hands out one shared authenticator, built from the type given on first use.
 */
package com.tallavik.synapsesdk;

import android.content.Context;

public class AuthenticatorFactory
{
    private static IAuthenticator instance = null;

    private AuthenticatorFactory()
    {
    }

    public static synchronized IAuthenticator getInstance(Context context, int appId, AuthenticatorType type)
    {
        // Later calls get the same instance and ignore their arguments; any type but COMMS leaves
        // it null.
        if (instance == null && type!=null)
        {
            switch (type)
            {
                case COMMS:
                    instance = new CommsAuthenticator(context,appId);
                    break;
                default:
                    instance = null;
                    break;
            }
        }

        return instance;
    }
}

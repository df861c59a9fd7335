/*
 * Bundles a failure message with the registration key and email it concerns, each read back
 * through its own getter.
 */
package com.tallavik.android.nabu.controller.system.events;

public class TryAutoLoginFailedEvent
{
    String mMessage;
    String mEmail;
    String mRegistrationKey;


    /**
     * The key comes before the email here, the reverse of the field order, so callers must pass
     * arguments in this order.
     */
    public TryAutoLoginFailedEvent(String message, String registrationKey, String email)
    {
        this.mMessage = message;
        this.mEmail = email;
        this.mRegistrationKey = registrationKey;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getRegistrationKey()
    {
        return mRegistrationKey;
    }
}

/*
 * Carries whether a sign-in succeeded, fixed by the constructor and read through isLoginSuccess().
 */
package com.tallavik.android.nabu.controller.system.events;

public class NabuOpenSDKSignInEvent
{
    boolean mSuccess;


    public NabuOpenSDKSignInEvent(boolean success)
    {
        this.mSuccess = success;
    }

    public boolean isLoginSuccess()
    {
        return mSuccess;
    }
}

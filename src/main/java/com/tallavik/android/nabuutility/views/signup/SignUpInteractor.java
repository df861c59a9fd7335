/*
 * Runs a sign-up for the given credentials and user data, then reports the result to the listener.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.content.Context;

import com.tallavik.synapsesdk.UserDataV7;

public interface SignUpInteractor
{
    void signUp(Context context, String email, String password, UserDataV7 user, OnSignUpFinishedListener onSignUpFinishedListener);
}

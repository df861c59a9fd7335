/*
 * Starts account creation for the given credentials and user data.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.content.Context;

import com.tallavik.synapsesdk.UserDataV7;

public interface SignUpPresenter
{

    void createAccount(Context context, String email, String password, UserDataV7 user);
}

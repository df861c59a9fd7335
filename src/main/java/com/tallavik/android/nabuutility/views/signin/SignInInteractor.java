/*
 * Contract for running one sign-in attempt and reporting its outcome to a listener.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.content.Context;

public interface SignInInteractor {
    void signIn(Context context, String email, String password, OnSignInFinishedListener onSignInFinishedListener);
}

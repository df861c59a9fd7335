/*
 * Entry point the sign-in screen calls to check and submit credentials.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.content.Context;

public interface SignInPresenter {
    void validateCredentials(Context context, String email, String password);
}

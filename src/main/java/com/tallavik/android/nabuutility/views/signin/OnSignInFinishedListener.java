/*
 * Callbacks through which sign-in reports field errors, an overall failure, or success.
 */
package com.tallavik.android.nabuutility.views.signin;

public interface OnSignInFinishedListener{
    void onEmailError(String message);
    void onPasswordError(String message);
    void onFailure(String message);
    void onSuccess();
}

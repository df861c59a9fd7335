/*
 * Receives the outcome of a sign-up attempt: success, or failure with a message.
 */
package com.tallavik.android.nabuutility.views.signup;

public interface OnSignUpFinishedListener
{
    void onSuccess();
    void onFailure(String message);
}

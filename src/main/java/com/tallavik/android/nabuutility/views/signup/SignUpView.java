/*
 * Screen-side calls for progress display and the sign-up outcome.
 */
package com.tallavik.android.nabuutility.views.signup;

public interface SignUpView
{
    void hideProgress();
    void showProgress();
    void onSignUpSuccessful();
    void showErrorMessage(String message);
}

/*
 * Operations the sign-in presenter drives on the screen: progress, field errors, messages and
 * success.
 */
package com.tallavik.android.nabuutility.views.signin;

public interface SignInView {
    void showProgress();

    void hideProgress();

    void setEmailError(String error);

    void setPasswordError(String error);

    void showErrorMessage(String message);

    void onSignInSuccessful();
}

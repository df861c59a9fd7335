/*
 * Links a SignInView to a SignInInteractorImpl. validateCredentials shows progress and passes this
 * presenter as the interactor's listener, and each callback then updates the view.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.content.Context;

public class SignInPresenterImpl implements SignInPresenter, OnSignInFinishedListener {

    private SignInView signinView;
    private SignInInteractor signinInteractor;

    public SignInPresenterImpl(SignInView signInView) {
        this.signinView = signInView;
        signinInteractor = new SignInInteractorImpl();
    }

    @Override
    public void validateCredentials(Context context, String email, String password) {
        // Progress is shown before the call because validation failures call back synchronously
        // and hide it again.
        signinView.showProgress();
        signinInteractor.signIn(context, email, password, this);
    }


    @Override
    public void onEmailError(String message) {
        signinView.setEmailError(message);
        signinView.hideProgress();
    }

    @Override
    public void onPasswordError(String message) {
        signinView.setPasswordError(message);
        signinView.hideProgress();
    }

    @Override
    public void onFailure(String message) {
        signinView.hideProgress();
        signinView.showErrorMessage(message);
    }

    /**
     * Success does not hide progress here; closing it is left to the view's onSignInSuccessful.
     */
    @Override
    public void onSuccess() {
        signinView.onSignInSuccessful();
    }
}
